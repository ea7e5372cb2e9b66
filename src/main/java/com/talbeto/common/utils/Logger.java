/*
 * Writes tagged messages both to Android logcat and to an append-mode text file under external
 * storage, filtered by a numeric level and rotated into one backup file at 5 MB. init opens the
 * shared static writers, first rotating an oversized file; appendLog calls init lazily when no
 * writer is open and again after a write pushes the file past the limit, and destroy closes the
 * writers. The level comes from openLog or closeLog, or, until one of them is called, from the
 * runtime config's debug flag. compiressAndTarLog bundles the current and backup files into one
 * archive for upload.
 */
package com.talbeto.common.utils;

import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.talbeto.common.AppApplication;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Logger {
    public final static String TAG = "Logger";

    public final static String DATE_FORMAT = "MM-dd HH:mm:ss SSS";

    /**
     * Lower values log more: a message passes when the current level is at most its threshold, so
     * trace needs 0, warn up to 1 and error up to 2; at LEVEL_KEYPATH (3) none of these three
     * methods output anything.
     */
    public final static int LEVEL_TRACE = 0;

    public final static int LEVEL_WARNING = 1;

    public final static int LEVEL_ERROR = 2;

    public final static int LEVEL_KEYPATH = 3;

    public final static int LEVEL_NO_LOG = 4;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the size at which the log file is rotated.
     */
    public final static int MAX_SIZE = 5 * 1024 * 1024;

    /**
     * Null means no level was set explicitly, and getLogLevel then falls back to the debug flag.
     */
    private static Integer logLevel = null;

    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized appendLog.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat(DATE_FORMAT);

    private static FileWriter mFileWriter;

    private static BufferedWriter mBufferedWriter;

    private static File mFile;

    private static String mZipFileName;

    private static final String LOG_UPLOAD_NAME = "upload";

    public static int getLogLevel(){
        if (logLevel == null) {
            return AppApplication.runtimeConfig.getDebug() ? LEVEL_TRACE : LEVEL_WARNING;
        }
        return logLevel;
    }

    private static String getLogName() {
        return AppApplication.runtimeConfig.getGtype() + ".txt";
    }

    private static String getLogBakName() {
        return AppApplication.runtimeConfig.getGtype() + "-bak.txt";
    }

    /**
     * Builds <external storage>/Hdd_<gtype>/Log; the empty string returned when storage is
     * unusable is how init and compiressAndTarLog detect failure.
     */
    private static String getLogPath() {
        String storagePath = CommonUtils.isExternalStorageWriteable() ? CommonUtils.getExternalStoragePath() : null;
        if (TextUtils.isEmpty(storagePath)) {
            Log.e(TAG, "storagePath is invalid!");
            return "";
        }
        return storagePath + File.separator + "Hdd_" + AppApplication.runtimeConfig.getGtype() + File.separator + "Log";
    }

    public static synchronized void init() {
        String logPath = getLogPath();
        if (TextUtils.isEmpty(logPath)) {
            Log.e(TAG, "init failed!");
            return;
        }
        CommonUtils.checkDirectory(logPath);
        String logFileName = logPath + File.separator + getLogName();
        String logBakFileName = logPath + File.separator + getLogBakName();

        // Any previously open writer is closed before the file may be renamed or reopened.
        destroy();

        Boolean isNewFile = false;
        try {
            //new file
            mFile = new File(logFileName);
            if (!mFile.exists()) {
                mFile.createNewFile();
                isNewFile = true;
            } else {
                //backup and expand
                if (mFile.length() >= MAX_SIZE) {
                    File bakFile = new File(logBakFileName);
                    if (bakFile.exists()) {
                        bakFile.delete();
                    }

                    mFile.renameTo(bakFile);//backup

                    mFile = null;
                    mFile = new File(logFileName);
                    mFile.createNewFile();
                    isNewFile = true;
                }
            }

            // Append mode keeps earlier content when the app restarts with a file below the limit.
            mFileWriter = new FileWriter(mFile, true);
            mBufferedWriter = new BufferedWriter(mFileWriter);
            if (isNewFile) {
                // trace re-enters appendLog on the same thread; the lock is reentrant and the
                // writer is already set, so this does not call init again, and the header appears
                // only when the trace level is active.
                trace(TAG, getHeaderInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroy() {
        try {
            mFile = null;

            if (mFileWriter != null) {
                mFileWriter.close();
                mFileWriter = null;
            }

            if (mBufferedWriter != null) {
                mBufferedWriter.close();
                mBufferedWriter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getExceptionStactTrace(Exception e) {
        if (e == null) {
            return null;
        }

        String result = e.toString();
        StackTraceElement[] traces = e.getStackTrace();
        for (int i = 0; traces != null && i < traces.length; i++) {
            result += "\n" + traces[i].toString();
        }
        return result;
    }

    /**
     * Each frame goes out as a separate error call, so every frame gets its own timestamped line.
     */
    public static void printExceptionStackTrace(Exception e) {
        if (e == null) {
            return;
        }

        error("Exception", "Exception: " + e.toString());
        StackTraceElement[] traces = e.getStackTrace();
        for (int i = 0; traces != null && i < traces.length; i++) {
            error("Exception", traces[i].toString());
        }
    }

    private static synchronized void appendLog(String text, String level) {
        if (mBufferedWriter == null) {
            Log.e(TAG, "mBufferedWriter is null");
            init();
            if (mBufferedWriter == null) {
                Log.e(TAG, "mBufferedWriter is null, init fail");
                return;
            }
        }

        // Line layout: time as MM-dd HH:mm:ss SSS, tab, space, level letter, tab, process id, tab,
        // thread id, tab, then tag, tab, message, ending in CRLF.
        StringBuffer buffer = new StringBuffer();
        buffer.append(SDF.format(new Date())).append("\t")
                .append(" ").append(level).append("\t")
                .append(Process.myPid()).append("\t")
                .append(Thread.currentThread().getId()).append("\t")
                .append(text).append("\r\n");

        try {
            mBufferedWriter.write(buffer.toString());
            // Flushing after each line keeps the file current, so a crash does not lose lines
            // already logged.
            mBufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Checked after every write, so the file that crosses 5 MB is rotated by the next
            // init.
            if (mFile != null && mFile.length() >= MAX_SIZE) {
                init();
            }
        }
    }

    public static void error(String tag, String msg) {
        if (getLogLevel() > LEVEL_ERROR) {
            return;
        }
        Log.e(tag, Thread.currentThread().getId() + "  " + msg);
        appendLog(tag + "\t" + msg, "e");
    }

    public static void warn(String tag, String msg) {
        if (getLogLevel() > LEVEL_WARNING) {
            return;
        }
        Log.w(tag, Thread.currentThread().getId() + "  " + msg);
        appendLog(tag + "\t" + msg, "w");
    }

    public static void trace(String tag, String msg) {
        if (getLogLevel() > LEVEL_TRACE) {
            return;
        }

        Log.i(tag, Thread.currentThread().getId() + "  " + msg);
        appendLog(tag + "\t" + msg, "i");
    }

    /**
     * pathEnable false suppresses the message whatever the level is.
     */
    public static void trace(String tag, String msg, boolean pathEnable) {
        if (!pathEnable) {
            return;
        }

        if (getLogLevel() > LEVEL_TRACE) {
            return;
        }

        Log.i(tag, Thread.currentThread().getId() + "  " + msg);
        appendLog(tag + "\t" + msg, "i");
    }

    private static void setPriority(int level) {
        logLevel = level;
    }

    public static int getPriority() {
        return getLogLevel();
    }

    public static boolean openLog(int level) {
        // Only 0 to 3 are accepted; 4 or a negative value returns false and leaves the level
        // unchanged.
        if (level >= LEVEL_NO_LOG || level < LEVEL_TRACE) {
            return false;
        }
        setPriority(level);
        return true;
    }

    public static void closeLog() {
        // Drops logging to errors only; the file stays open.
        setPriority(LEVEL_ERROR);
    }

    private static String getHeaderInfo() {
        return Build.MODEL + "-" + Build.VERSION.RELEASE + "-" + CommonUtils.getSoftwareVersionName(AppApplication.getInstance());
    }

    /**
     * Returns the path of upload.tgz, or null when the log path is empty, neither log file exists
     * or any step fails. Stale outputs are deleted, tarCompression writes the existing log files
     * into the intermediate upload.gz, and that file is then gzip-compressed into upload.tgz.
     */
    public static String compiressAndTarLog() {
        String logPath = getLogPath();
        if (TextUtils.isEmpty(logPath)) return null;
        try {
            String[] logNames = {
                    logPath + File.separator + getLogName(),
                    logPath + File.separator + getLogBakName()
            };

            List<String> names = new ArrayList<>();
            for (String name : logNames) {
                File logFile = new File(name);
                if (logFile.exists()) {
                    names.add(name);
                }
            }

            if (names.size() <= 0) return null;

            String gzFileName = logPath + File.separator + LOG_UPLOAD_NAME + ".gz";
            String tarFileName = logPath + File.separator + LOG_UPLOAD_NAME + ".tgz";

            File gz = new File(gzFileName);
            if (gz.exists()) {
                gz.delete();
            }

            File tar = new File(tarFileName);
            if (tar.exists()) {
                tar.delete();
            }

            CompressFileUtil.tarCompression(names.toArray(new String[0]), gzFileName);

            try(InputStream in = new BufferedInputStream(new FileInputStream(gzFileName));
                OutputStream out = new FileOutputStream(tarFileName);) {
                CompressFileUtil.gzipCompression(in, out);
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return tarFileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
