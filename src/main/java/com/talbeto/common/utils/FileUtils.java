/*
 * Static helpers for file work: checking external storage, finding the cache directory, moving and
 * deleting files, writing and reading whole files as strings, and copying from a content Uri or
 * from another file. The Xor write and read pair apply the same single-byte mask, so text written
 * by writeFileDataXor reads back with readFileDataXor. Every method that touches files catches its
 * own exceptions and prints or logs them, so callers never see a failure and get no status back.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.talbeto.common.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    public final static String TAG = "FileUtils";
    /**
     * Mask applied to every byte by xor(). It is public and not final, so data written under one
     * value decodes wrongly if it is changed before reading.
     */
    public static byte XOR = (byte)0x53;

    /**
     * XOR with the same byte is its own inverse, so one method both encodes and decodes; it
     * returns a new array, leaving source unchanged, and an empty input gives an empty result.
     */
    private static byte[] xor(byte[] source) {
        byte[] buffer = new byte[source.length];
        for (int i = 0; i < source.length; i ++) {
            buffer[i] = (byte)(source[i] ^ XOR);
        }
        return buffer;
    }

    /**
     * True only when the state is mounted and the storage root itself is writable; any other state
     * returns false without touching the file system.
     */
    public static boolean storageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            return file.canWrite();
        }
        return false;
    }

    public static String getCachePath(Context context) {
        File cacheDir = context.getCacheDir();
        // The trailing slash lets callers append a bare file name directly.
        if (cacheDir == null) return null;
        return cacheDir.getAbsolutePath() + "/";
    }

    public static void moveFile(String from, String to) {
        try {
            File newFile = new File(to);
            // The target's parent is created first so renameTo has a directory to move into; a
            // bare name with no parent makes getParentFile() return null, and the resulting
            // exception lands in the catch.
            if (!newFile.getParentFile().exists()) {
                newFile.getParentFile().mkdirs();
            }

            File oldFile = new File(from);
            oldFile.renameTo(newFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeFile(String fileName) {
        try {
            File file = new File(fileName);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeFileData(String fileName, String dataStr) {
        File file = new File(fileName);
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Opening FileOutputStream without append truncates any existing file, and getBytes()
            // uses the platform default charset while the readers decode UTF-8.
            fos.write(dataStr.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeFileDataXor(String fileName, String dataStr) {
        // Unlike writeFileData, no parent directory is created here, so a missing directory fails
        // inside the catch and nothing is written.
        try (FileOutputStream fos = new FileOutputStream(new File(fileName))) {
            fos.write(xor(dataStr.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readFileData(String fileName) {
        String dataStr = "";
        try (FileInputStream stream = new FileInputStream(new File(fileName))) {
            // The buffer is sized from available() and filled by a single read; a missing or
            // unreadable file leaves the result as the empty string.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            dataStr = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    public static String readFileDataXor(String fileName) {
        String dataStr = "";
        try (FileInputStream stream = new FileInputStream(new File(fileName))) {
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            byte[] data = xor(buffer);
            dataStr = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    /**
     * 复制文件
     *
     * @param sourceFile 源文件
     * @param targetFile 目标文件
     */
    public static void copyStream (Uri sourceFile, File targetFile) {
        InputStream ips = null;
        OutputStream ops = null;
        try {
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }

            // The application singleton's ContentResolver opens the Uri, so this works without a
            // Context argument.
            ips = AppApplication.getInstance().getContentResolver().openInputStream(sourceFile);
            ops = new FileOutputStream(targetFile);
            // Data moves in 100 KB chunks (102,400 bytes); the loop ends when read returns 0 or
            // -1.
            byte[] bufs = new byte[1024 * 100];
            int len;
            while ((len = ips.read(bufs)) > 0) {
                ops.write(bufs, 0, len);
            }
        } catch (Exception e) {
            Logger.error(TAG, "get input stream error:" + e.getMessage());
        } finally {
            try {
                if (ips != null) ips.close();
                if (ops != null) ops.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * 拷贝文件
     *
     * @param sourceFile 源文件路径
     * @param targetFile 目标文件路径
     */
    public static void copyFile(File sourceFile, File targetFile) {
        FileChannel inFc = null;
        FileChannel outFc = null;
        try {
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }

            inFc = new FileInputStream(sourceFile).getChannel();
            outFc = new FileOutputStream(targetFile).getChannel();
            long len = inFc.size();
            // transferFrom writes size() bytes of the source into the target starting at position
            // 0.
            outFc.transferFrom(inFc, 0, len);
        } catch (Exception e) {
            Logger.error(TAG, "file copy error:" + e.getMessage());
        } finally {
            try {
                if (inFc != null) inFc.close();
                if (outFc != null) outFc.close();
            } catch (Exception e) {
                Logger.error(TAG , "file copy close channel error:" + e.getMessage());
            }
        }
    }
}
