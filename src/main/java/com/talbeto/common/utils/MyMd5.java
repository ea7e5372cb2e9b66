/*
 * Hashes a byte array with MD5 and returns the digest as lowercase hex, two characters per byte,
 * 32 in all.
 */
package com.talbeto.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public final class MyMd5 {

    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest;
        StringBuffer md5StrBuff = new StringBuffer();

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();

            for (int i = 0; i < byteArray.length; i++) {
                // Pads single-digit values, e.g. byte 0x0A gives "a" and becomes "0a", keeping
                // every byte two characters wide.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // The exception is only printed, so the method then returns the still-empty buffer as
            // an empty string.
            e.printStackTrace();
        }

        return md5StrBuff.toString();
    }
}
