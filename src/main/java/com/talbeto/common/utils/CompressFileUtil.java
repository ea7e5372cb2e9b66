/*
 * Packs files into tar archives and unpacks them, and gzips or gunzips a whole stream. A tar
 * archive is made of 512-byte blocks. Each entry is a header block followed by its data,
 * zero-padded to a block boundary, and two zero blocks end the archive. The writer emits only
 * regular-file headers. The reader walks the headers in order and carries a long name from a GNU
 * 'L' or pax 'x' entry over to the entry that follows it. The private helpers pack and read header
 * fields, skip bytes and copy a bounded number of bytes for both directions.
 */
package com.talbeto.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 用 java.util.zip；tar 为手写的 ustar 读写（支持普通文件、目录、GNU长文件名和pax path）
 */
public class CompressFileUtil {
    /**
     * Headers, data padding and the end marker are all sized in multiples of this block.
     */
    private static final int BLOCK = 512;

    public static void gzipCompression(InputStream in, OutputStream out) throws IOException {
        GZIPOutputStream gz = new GZIPOutputStream(out);
        copy(in, gz, -1);
        // Closing the GZIPOutputStream writes the gzip trailer and also closes out.
        gz.close();
    }

    public static void gzipDecompression(InputStream in, OutputStream out) throws IOException {
        try (InputStream gz = new GZIPInputStream(in)) {
            copy(gz, out, -1);
        }
        // Closing the gzip stream above also closes in, while out is only flushed and is left open
        // for the caller.
        out.flush();
    }

    /**
     * 把若干文件（只取文件名）打进一个tar
     */
    public static void tarCompression(String[] srcPaths, String destTar) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(destTar))) {
            for (String src : srcPaths) {
                File file = new File(src);
                // Only the base name is stored, without its folder, and the modification time goes
                // in as whole seconds.
                out.write(header(file.getName(), file.length(), file.lastModified() / 1000));
                try (InputStream in = new FileInputStream(file)) {
                    // Copies exactly length bytes and throws EOFException if the file delivers
                    // fewer.
                    copy(in, out, file.length());
                }
                // Zero padding to the next block boundary: a 1000-byte file gets (512 - 1000 %
                // 512) % 512 = 24 bytes, and a 1024-byte file gets none.
                out.write(new byte[(int) ((BLOCK - file.length() % BLOCK) % BLOCK)]);
            }
            // Two zero blocks mark the end of the archive.
            out.write(new byte[BLOCK * 2]);
        }
    }

    public static void tarDecompression(String tar, String destDir) throws IOException {
        // The trailing separator stops a sibling such as /data/outX from passing the prefix test
        // for /data/out.
        String root = new File(destDir).getCanonicalPath() + File.separator;
        byte[] h = new byte[BLOCK];
        String longName = null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(tar)))) {
            while (true) {
                try {
                    in.readFully(h);
                } catch (EOFException e) {
                    // Input that runs out between entries ends the archive, even without an end
                    // marker.
                    return;
                }
                // A header whose first byte is zero is an end-of-archive block.
                if (h[0] == 0) {
                    return;
                }
                long size = octal(h, 124, 12);
                char type = (char) h[156];
                String name = str(h, 0, 100);
                if ("ustar".equals(str(h, 257, 6)) && h[345] != 0) { // POSIX ustar only, not old GNU
                    name = str(h, 345, 155) + "/" + name;
                }
                // A long name left by the previous 'L' or 'x' entry replaces this header's name
                // and is used only once.
                if (longName != null) {
                    name = longName;
                    longName = null;
                }
                long padding = (BLOCK - size % BLOCK) % BLOCK;
                // These entries only carry the next entry's path, so their data is read whole,
                // parsed and padded past. A pax header with no path record leaves longName null.
                if (type == 'L' || type == 'x') {
                    byte[] data = new byte[(int) size];
                    in.readFully(data);
                    longName = type == 'L' ? str(data, 0, data.length) : paxPath(data);
                    skip(in, padding);
                    continue;
                }
                File out = new File(destDir, name);
                // Rejects any entry whose resolved path falls outside destDir, such as ../x,
                // before anything is written.
                if (!(out.getCanonicalPath() + File.separator).startsWith(root)) {
                    throw new IOException("bad tar entry: " + name);
                }
                if (type == '5') {
                    out.mkdirs();
                } else if (type == '0' || type == 0) {
                    // Parent folders are created because an archive may list a file before its
                    // directory entry, or without one.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                        copy(in, os, size);
                    }
                } else {
                    // Other entry types, such as links, are not extracted. Their data is skipped
                    // so the stream stays aligned on the next header.
                    skip(in, size);
                }
                skip(in, padding);
            }
        }
    }

    /**
     * Builds a ustar header with NUL-terminated octal fields: mode 644, owner and group 0, size
     * and mtime, type '0', magic "ustar" and version "00". Names longer than 100 UTF-8 bytes are
     * cut.
     */
    private static byte[] header(String name, long size, long mtime) {
        byte[] h = new byte[BLOCK];
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, h, 0, Math.min(n.length, 100));
        put(h, 100, "0000644");
        put(h, 108, "0000000");
        put(h, 116, "0000000");
        put(h, 124, String.format("%011o", size));
        put(h, 136, String.format("%011o", mtime));
        h[156] = '0';
        put(h, 257, "ustar");
        put(h, 263, "00");
        // The checksum is the byte sum of the header with its own 8-byte field counted as spaces.
        // It is written as six octal digits, then a NUL, then the remaining space.
        for (int i = 148; i < 156; i++) {
            h[i] = ' ';
        }
        long sum = 0;
        for (byte b : h) {
            sum += b & 0xff;
        }
        put(h, 148, String.format("%06o", sum));
        h[154] = 0;
        return h;
    }

    private static void put(byte[] h, int off, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, off, b.length);
    }

    private static String str(byte[] b, int off, int len) {
        int end = off;
        // Stops at the first NUL or at the end of the field, since a field is NUL-padded but may
        // fill its whole width.
        while (end < off + len && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, StandardCharsets.UTF_8);
    }

    private static long octal(byte[] b, int off, int len) {
        // Numeric fields may be space-padded or all NULs, and an empty field reads as 0. For
        // example, "00000001750" gives 1000.
        String s = str(b, off, len).trim();
        return s.isEmpty() ? 0 : Long.parseLong(s, 8);
    }

    /** pax 扩展头的记录格式为 "长度 key=value\n" */
    private static String paxPath(byte[] data) {
        // Returns the text after " path=" in the first record that has it, for example docs/a.txt
        // from the record "19 path=docs/a.txt". Returns null when no record names a path.
        for (String rec : new String(data, StandardCharsets.UTF_8).split("\n")) {
            int eq = rec.indexOf(" path=");
            if (eq > 0) {
                return rec.substring(eq + 6);
            }
        }
        return null;
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            // skipBytes may skip fewer bytes than asked, hence the loop. A count of zero means the
            // stream ended early.
            int s = in.skipBytes((int) Math.min(n, Integer.MAX_VALUE));
            if (s <= 0) {
                throw new EOFException();
            }
            n -= s;
        }
    }

    /** limit < 0: until EOF */
    private static void copy(InputStream in, OutputStream out, long limit) throws IOException {
        // With a limit, each read asks for at most the bytes still owed, so 10000 bytes go as 8192
        // then 1808 and the next header stays unread.
        byte[] buf = new byte[8192];
        long left = limit < 0 ? Long.MAX_VALUE : limit;
        int n;
        while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
            out.write(buf, 0, n);
            left -= n;
        }
        if (limit >= 0 && left > 0) {
            throw new EOFException("truncated tar entry");
        }
    }
}
