/*
 * Reads the device IMEI where the platform still allows it, and turns strings into MD5 text
 * through MyMd5.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;

public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Android 10起普通应用无法读取IMEI；无权限或读取失败返回null
     */
    public static String getIMEI(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            // This also covers a missing phone-state permission, which getDeviceId reports as a
            // SecurityException. The error is logged and null is returned.
            Logger.error(TAG, "getIMEI error:" + e.getMessage());
        }
        return null;
    }

    /**
     * 32位小写MD5
     */
    public static String toMD5(String str) {
        // The text is encoded as UTF-8 before hashing, so equal strings always give equal input
        // bytes.
        return MyMd5.encryptionMD5(str.getBytes(StandardCharsets.UTF_8));
    }
}
