/*
 * Joins raw PCM files byte for byte into one output file.
 */
package com.talbeto.common.utils.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class PcmHelper {

    /**
     * 顺序拼接裸PCM文件（不存在的跳过），返回总字节数
     */
    public static long mergePCMFiles(List<String> src, String dest) throws IOException {
        long total = 0;
        byte[] buf = new byte[8192];
        // dest is created or overwritten, and nothing is inserted between inputs. The result plays
        // as one stream only if all inputs share sample rate, width and channels.
        try (OutputStream out = new FileOutputStream(dest)) {
            for (String path : src) {
                // Missing paths and folders are skipped without an error.
                if (!new File(path).isFile()) {
                    continue;
                }
                try (InputStream in = new FileInputStream(path)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        total += n;
                    }
                }
            }
        }
        return total;
    }
}
