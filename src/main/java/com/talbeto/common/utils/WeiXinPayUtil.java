/*
 * Generates random lowercase hex strings of a requested length from SecureRandom.
 */
package com.talbeto.common.utils;

import java.security.SecureRandom;

public class WeiXinPayUtil {
    public static String getNonce(int len) {
        SecureRandom random = new SecureRandom();
        // Each byte gives two hex digits, so the byte count is rounded up: len 5 draws 3 bytes,
        // makes 6 digits, and the substring trims them to 5.
        byte[] bytes = new byte[(len + 1)/2];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.substring(0, len);
    }
}
