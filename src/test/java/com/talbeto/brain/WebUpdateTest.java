/*
 * Robolectric tests of WebUpdateService that use the test server, app start-up and waiting helpers
 * from BrainTestBase. Each test creates the root directory, may seed ".webver" version directories
 * in it, and starts the service. It then checks how many times the server saw the version path and
 * the bundle path, which directories exist under root, and what the page's web view serves for
 * index.html. Timed retries and rechecks are tested by advancing the main looper's clock with
 * clockUntil.
 */
package com.talbeto.brain;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebResourceResponse;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.service.WebUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class WebUpdateTest extends BrainTestBase {
    /**
     * Request paths whose hit counts server.count reports; B101 is the bundle for version 1.0.1.
     */
    private static final String VER = "/api/v1/multigames/web_version", B101 = "/bundles/1.0.1.tar.gz";
    private File root;
    private ServiceController<WebUpdateService> service;

    @Before
    public void rootDir() {
        // the root dir ThirdPartySDKHelper.initExternWebPath makes at the process's first start
        root = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".hdd_" + AppApplication.runtimeConfig.getGtype());
        // The directory must exist before the service starts, because some tests write version
        // directories into it first.
        root.mkdirs();
        AppApplication.setRootDir(root.getPath());
    }

    @After
    public void stopService() {
        // A test that destroys the service itself sets the field to null, so this runs at most
        // once per service.
        if (service != null) service.destroy();
    }

    /** Starts WebUpdateService as the system does after ThirdPartySDKHelper's startService. */
    private void startService() {
        service = Robolectric.buildService(WebUpdateService.class).create();
    }

    /** What the main page's web view gets for index.html (BaseActivity's shouldInterceptRequest). */
    private static String served(Page page) throws Exception {
        // Asks the web view client directly, as the web view would, so the result shows which
        // unpacked index.html is being served.
        WebResourceResponse r = shadowOf(page.view).getWebViewClient().shouldInterceptRequest(page.view, ApiUtils.getWebHostUrl() + "index.html");
        try (InputStream in = r.getData()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** Runs the clock in steps until cond holds or max ms passed; returns the time run. */
    private static long clockUntil(long step, long max, BooleanSupplier cond) throws InterruptedException {
        long t0 = SystemClock.uptimeMillis();
        // Each round advances simulated time by step ms, then sleeps 20 ms of real time so work
        // off the main thread can run. With step 500, a condition met on the 40th round returns
        // 20000.
        while (!cond.getAsBoolean() && SystemClock.uptimeMillis() - t0 < max) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(20);
        }
        return SystemClock.uptimeMillis() - t0;
    }

    @Test
    public void newBundleIsFetchedUnpackedAndServed() throws Exception {
        Page page = new Page(startApp());
        assertTrue(served(page).contains("<title>Brain</title>"));
        int n = server.count(B101);

        startService();
        waitFor("bundle unpacked", () -> new File(root, ".webver1.0.1/index.html").isFile());
        // Exactly one more bundle request shows the download ran once and was not repeated.
        assertEquals(n + 1, server.count(B101));
        assertEquals(new String(server.bundles.get("1.0.1").get("index.html"), UTF_8), served(page));
        // Root holding only the new version directory shows nothing else is left beside it after
        // unpacking.
        assertArrayEquals(new String[]{".webver1.0.1"}, root.list());
    }

    @Test
    public void failedDownloadIsRetriedTwentySecondsLater() throws Exception {
        int n = server.count(B101);
        // Only the first 1.0.1 bundle request fails; the retry succeeds.
        server.failNext(B101);
        startService();
        waitFor("first download", () -> server.count(B101) == n + 1);
        long waited = clockUntil(500, 30000, () -> server.count(B101) == n + 2);
        // Clock steps are 500 ms, so 19500 leaves one step of slack below the 20 s retry.
        assertTrue("retried after " + waited, waited >= 19500 && server.count(B101) == n + 2);
        waitFor("bundle unpacked", () -> new File(root, ".webver1.0.1/index.html").isFile());
    }

    @Test
    public void unpackedBundleIsUpToDateSoNothingIsFetchedUntilNextCheck() throws Exception {
        File old = new File(root, ".webver1.0.1");
        old.mkdirs();
        Files.write(new File(old, "index.html").toPath(), "kept".getBytes(UTF_8));
        int v = server.count(VER), n = server.count(B101);

        startService();
        waitFor("version check", () -> server.count(VER) == v + 1);
        // Ten-second steps for up to 40 simulated minutes; the assertion below requires the
        // recheck no sooner than 30 minutes.
        long waited = clockUntil(10000, 40 * 60000, () -> server.count(VER) == v + 2);
        assertTrue("checked again after " + waited, waited >= 30 * 60000 && server.count(VER) == v + 2);
        // 1.0.1 is already unpacked, so no bundle is requested and the seeded file stays
        // untouched.
        assertEquals(n, server.count(B101));
        assertEquals("kept", new String(Files.readAllBytes(new File(old, "index.html").toPath()), UTF_8));
    }

    @Test
    public void versionsPastNineCountAsNumbersAndChecksEndWithService() throws Exception {
        Page page = new Page(startApp());
        // As strings "1.0.10" sorts before "1.0.9", so picking 1.0.11 as newest requires numeric
        // comparison of each part.
        for (String ver : new String[]{"1.0.9", "1.0.10"}) {
            File dir = new File(root, ".webver" + ver);
            dir.mkdirs();
            Files.write(new File(dir, "index.html").toPath(), ver.getBytes(UTF_8));
        }
        // Only this test offers 1.0.11; the finally block removes it so other tests still see
        // 1.0.1 as newest.
        server.bundles.put("1.0.11", Collections.singletonMap("index.html", "1.0.11".getBytes(UTF_8)));
        try {
            int v = server.count(VER);
            startService();
            waitFor("bundle unpacked", () -> new File(root, ".webver1.0.11/index.html").isFile());
            assertEquals("1.0.11", served(page));
            assertEquals(v + 1, server.count(VER));

            service.destroy();
            // Cleared so @After does not destroy the service a second time.
            service = null;
            long waited = clockUntil(10000, 40 * 60000, () -> server.count(VER) > v + 1);
            // No further version request in 40 simulated minutes shows the periodic check stopped
            // with the service.
            assertEquals("checks after destroy, " + waited + " ms on", v + 1, server.count(VER));
        } finally {
            server.bundles.remove("1.0.11");
        }
    }
}
