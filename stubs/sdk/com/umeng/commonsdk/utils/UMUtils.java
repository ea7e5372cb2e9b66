/* Stand-in for the Umeng common SDK (not served by any registry): the app runs in one process, its main one. */
package com.umeng.commonsdk.utils;

import android.content.Context;

public class UMUtils {
    public static boolean isMainProgress(Context context) {
        return true;
    }
}
