/*
 * Tests the file logger. Lines reach brain.txt under the app's external files dir, the file
 * rotates into brain-bak.txt after about five 1 MB lines, writers on several threads lose no line
 * across a rotation, and logging keeps working after storage returns. Through the page it checks
 * that the log can be opened and closed at a level. It also checks that a bug report sent to the
 * stub server carries the log packed as a .tar.gz. The logger is re-initialised before each test
 * and set back to trace level after it.
 */
package com.talbeto.brain;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class LogReportTest extends BrainTestBase {
    private static final String T = "LogReportTest";
    private File dir;

    @Before
    public void openLogFile() {
        Logger.init(); // as ThirdPartySDKHelper.init does at start (the files dir changes per test)
        // Directory holding brain.txt and brain-bak.txt, which log() reads.
        dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Hdd_brain/Log");
    }

    @After
    public void resetLevel() {
        // Some tests lower the level or close the log. Setting trace again keeps the next test's
        // lines in the file.
        Logger.openLog(Logger.LEVEL_TRACE);
    }

    private String log(String name) throws IOException {
        // Reads the whole file as UTF-8. A missing file throws.
        return new String(Files.readAllBytes(new File(dir, name).toPath()), UTF_8);
    }

    /** name -> text of each entry of a .tar.gz */
    private static Map<String, String> untgz(byte[] tgz) throws IOException {
        Map<String, String> files = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(tgz)))) {
            // Reads 512-byte tar headers. A header whose first byte is zero is the end-of-archive
            // block, which ends the loop.
            byte[] h = new byte[512];
            while (true) {
                in.readFully(h);
                if (h[0] == 0) return files;
                // The size is 11 octal digits at offset 124. For example, 00000001750 is 1000
                // bytes.
                int size = Integer.parseInt(new String(h, 124, 11, UTF_8), 8);
                // Data is padded to whole 512-byte blocks, so 1000 bytes are read as 1024 and only
                // the first 1000 are kept.
                byte[] d = new byte[(size + 511) / 512 * 512];
                in.readFully(d);
                // The name is the first 100 header bytes. trim removes the trailing NUL padding,
                // since it strips all characters at or below a space.
                files.put(new String(h, 0, 100, UTF_8).trim(), new String(d, 0, size, UTF_8));
            }
        }
    }

    @Test
    public void logGoesToFileAndRotatesAtFiveMegabytes() throws IOException {
        Logger.trace(T, "first line");
        assertTrue(log("brain.txt").contains("first line"));
        // One line of 1,048,576 x characters. Five of them push the file past the rotation limit.
        String mb = new String(new char[1 << 20]).replace('\0', 'x');
        for (int i = 0; i < 5; i++) Logger.trace(T, mb);
        Logger.trace(T, "after rotation");

        assertTrue(log("brain-bak.txt").contains("first line"));
        // The backup holds the old content and is at least MAX_SIZE long.
        assertTrue(new File(dir, "brain-bak.txt").length() >= Logger.MAX_SIZE);
        String now = log("brain.txt");
        assertTrue(now.contains("after rotation"));
        assertFalse(now.contains("first line"));
    }

    @Test
    public void threadsLoggingDuringRotationLoseNoLine() throws Exception {
        String mb = new String(new char[1 << 20]).replace('\0', 'x');
        // Four 1 MB lines first, so that the 1 MB line thread 0 writes halfway through is expected
        // to set off a rotation while the other threads are writing.
        for (int i = 0; i < 4; i++) Logger.trace(T, mb);
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread[] threads = new Thread[4];
        for (int k = 0; k < threads.length; k++) {
            String name = "w" + k + "-";
            boolean rotates = k == 0;
            threads[k] = new Thread(() -> {
                try {
                    for (int i = 0; i < 500; i++) Logger.trace(T, rotates && i == 250 ? mb : name + i);
                } catch (Throwable e) {
                    // Failures are collected in a list safe for several threads, because an
                    // exception thrown inside a worker thread would not fail the test.
                    errors.add(e);
                }
            });
        }
        for (Thread t : threads) t.start();
        for (Thread t : threads) t.join();
        assertEquals(new ArrayList<Throwable>(), errors);

        Set<String> lines = new HashSet<>();
        // Lines end in CRLF, and the text after the last tab is the message, so each value
        // w<k>-<i> can be looked up. Only the backup and the current file are read, so the check
        // holds only if there is at most one rotation during the run.
        for (String line : (log("brain-bak.txt") + log("brain.txt")).split("\r\n")) lines.add(line.substring(line.lastIndexOf('\t') + 1));
        List<String> missing = new ArrayList<>();
        for (int k = 0; k < threads.length; k++)
            for (int i = 0; i < 500; i++) if (!(k == 0 && i == 250) && !lines.contains("w" + k + "-" + i)) missing.add("w" + k + "-" + i);
        assertEquals(new ArrayList<String>(), missing);
    }

    @Test
    public void logStartsWithoutStorage() throws IOException {
        Logger.destroy(); // a process whose log file is not open yet
        // With storage unmounted, init and trace must not throw. After mounting, init has to run
        // again before lines reach the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Logger.init();
        Logger.trace(T, "no storage");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Logger.init();
        Logger.trace(T, "storage back");
        assertTrue(log("brain.txt").contains("storage back"));
    }

    @Test
    public void pageOpensAndClosesLogAtLevel() throws IOException {
        Page page = new Page(startApp());
        // openLog returns true and sets WARNING, so trace lines are dropped from then on.
        assertEquals(true, page.call("openLog", Logger.LEVEL_WARNING));
        assertEquals(Logger.LEVEL_WARNING, page.call("getPriority", null));
        Logger.trace(T, "trace at warning level");
        Logger.warn(T, "warn at warning level");

        // Closing leaves the level at ERROR, not fully off: warn is dropped but error is still
        // written.
        page.call("closeLog", null);
        assertEquals(Logger.LEVEL_ERROR, page.call("getPriority", null));
        Logger.warn(T, "warn when closed");
        Logger.error(T, "error when closed");
        // Opening at LEVEL_NO_LOG is refused with false, and the level stays at ERROR.
        assertEquals(false, page.call("openLog", Logger.LEVEL_NO_LOG));
        assertEquals(Logger.LEVEL_ERROR, page.call("getPriority", null));

        String text = log("brain.txt");
        assertFalse(text.contains("trace at warning level"));
        assertTrue(text.contains("warn at warning level"));
        assertFalse(text.contains("warn when closed"));
        assertTrue(text.contains("error when closed"));
    }

    @Test
    public void bugReportCarriesPackedLog() throws IOException {
        Page page = new Page(startApp());
        Logger.error(T, "something broke");
        // Count before sending, so the new report is the one at index n.
        int n = server.bugReports.size();
        assertEquals(true, page.await("bugReport", JSON.parseObject("{\"report\":\"页面卡住\",\"devinfo\":\"Pixel 8\"}")));

        assertEquals(n + 1, server.bugReports.size());
        JSONObject rep = server.bugReports.get(n);
        assertEquals(AppConfig.getUid(), rep.getString("uid"));
        assertEquals("页面卡住", rep.getString("report"));
        assertEquals("Pixel 8", rep.getString("devinfo"));
        // The report records the uid, the page's text and device info, and the type brain.
        assertEquals("brain", rep.getString("gtype"));
        // The archive bytes unpack to a brain.txt that holds the error logged just before the
        // report.
        Map<String, String> logs = untgz((byte[]) rep.get("archive"));
        assertTrue(logs.get("brain.txt").contains("something broke"));
    }

    @Test
    public void bugReportWithoutStorageGoesWithoutFile() {
        Page page = new Page(startApp());
        // With storage unmounted the report is still sent and returns true, only without an
        // archive.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        int n = server.bugReports.size();
        assertEquals(true, page.await("bugReport", JSON.parseObject("{\"report\":\"无日志\",\"devinfo\":\"Pixel 8\"}")));

        JSONObject rep = server.bugReports.get(n);
        assertEquals("无日志", rep.getString("report"));
        assertEquals(AppConfig.getUid(), rep.getString("uid"));
        assertNull(rep.get("archive"));
    }
}
