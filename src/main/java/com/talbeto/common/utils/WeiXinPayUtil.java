package com.talbeto.common.utils;

import java.security.SecureRandom;

public class WeiXinPayUtil {
    public static String getNonce(int len) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[len/2];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len/2; i++) {
            sb.append(Integer.toHexString(bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
