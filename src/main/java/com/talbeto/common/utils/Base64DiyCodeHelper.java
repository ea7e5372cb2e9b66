/*
 * Converts strings to and from a Base64-style text using its own 64-character table. encode turns
 * UTF-8 bytes into 6-bit symbols, and decode rebuilds the bytes bit by bit and reads them back as
 * UTF-8. Both rely on ALPHABET and its reverse table INDEX, which the static block fills when the
 * class loads.
 */
package com.talbeto.common.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 与服务端共用的编码：UTF-8 字节按 Base64 分组，使用打乱的 URL 安全字母表，不补 '='
 */
public class Base64DiyCodeHelper {
    private static final char[] ALPHABET =
            "FA0MbnsRg7KYXwez9WadZD5rQJUx_E4ot2G1N-iTC86cplqBSuIVvLOykPmHfhj3".toCharArray();
    /**
     * Reverse lookup from an ASCII character to its 6-bit value; -1 marks characters outside the
     * table.
     */
    private static final int[] INDEX = new int[128];

    static {
        java.util.Arrays.fill(INDEX, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            INDEX[ALPHABET[i]] = i;
        }
    }

    public static String encode(String str) {
        byte[] data = str.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int n = Math.min(3, data.length - i);
            int bits = (data[i] & 0xff) << 16;
            if (n > 1) bits |= (data[i + 1] & 0xff) << 8;
            if (n > 2) bits |= data[i + 2] & 0xff;
            // A group of n bytes writes n+1 symbols. For example, "ab" is 2 bytes, or 16 bits, and
            // comes out as 3 symbols whose last 2 bits are zero.
            for (int j = 0; j <= n; j++) {
                sb.append(ALPHABET[(bits >> (18 - 6 * j)) & 0x3f]);
            }
        }
        return sb.toString();
    }

    /**
     * 字母表以外的字符（空白、'='等）被忽略
     */
    public static String decode(String str) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length() * 3 / 4);
        int bits = 0;
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            int v = c < 128 ? INDEX[c] : -1;
            if (v < 0) {
                continue;
            }
            bits = (bits << 6) | v;
            count += 6;
            // Fewer than 8 leftover bits at the end are dropped, which discards the zero fill that
            // encode adds to a short last group.
            if (count >= 8) {
                count -= 8;
                out.write((bits >> count) & 0xff);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
