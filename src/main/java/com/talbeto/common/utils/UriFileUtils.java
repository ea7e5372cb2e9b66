/*
 * Turns a file or content Uri into a filesystem path when one can be found.
 */
package com.talbeto.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriFileUtils {
    private static final String TAG = UriFileUtils.class.getSimpleName();

    /**
     * file:// 返回路径；content:// 取MediaStore的_data列；取不到返回null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes, such as http, have no local path.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Asks the provider for the _data column, and the try block closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider does not return the column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Provider errors, such as a SecurityException for a Uri without read permission, are
            // logged and give null.
            Logger.error(TAG, "getPath error:" + e.getMessage());
        }
        return null;
    }
}
