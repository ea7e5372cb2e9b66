/*
 * Covers the main web screen's bridge to the page and what surrounds it: logout and web login,
 * load failures and retries, splash and exit, screen and status-bar parameters, back handling,
 * child pages, privacy links, locally served web bundles and files, storage, clipboard and
 * keyboard. Page calls stand in for the page's script, and results are checked on activities,
 * intents, shadows and the stub server. serve() and fail() call the view's WebViewClient directly,
 * so request interception and load errors are tested without a network. Web bundles are written as
 * .webver directories under the app root and removed before and after the test that uses them.
 */
package com.talbeto.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.BootActivity;
import com.talbeto.common.activity.NewWebActivity;
import com.talbeto.common.activity.SplashActivity;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.web.FakeWebServer;
import com.talbeto.stub.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

public class WebScreenTest extends BrainTestBase {
    /**
     * Path of the red limit fetch on the stub server; its hit count shows that the app fetched
     * again after a login.
     */
    private static final String RED = "/api/v1/red/fetch_limit";

    @Test
    public void quitThenWebLoginOpensSessionAndMainPage() throws Exception {
        int red = server.count(RED);
        WebViewActivity main = startApp();
        Page page = new Page(main);
        BackendServer.User u = server.users.get(AppConfig.getUid());
        waitFor("socket", () -> !u.sockets.isEmpty() && server.count(RED) > red && redLimitIdle()); // a fetch in flight takes no other
        // A new user has no chat sessions.
        assertEquals(new JSONArray(), page.await("queryChatSession", null));

        // Quitting answers null, empties the stored uid and closes the user's socket.
        assertNull(page.await("onQuit", null));
        assertEquals("", AppConfig.getUid());
        waitFor("socket closed", () -> u.sockets.isEmpty());

        int red2 = server.count(RED);
        JSONObject login = new JSONObject();
        login.put("uid", u.uid);
        login.put("token", u.token);
        // Logging in from the page with the same uid and token stores the token and reopens the
        // socket, which is followed by a new red limit fetch.
        assertNull(page.await("onUidToken", login));
        assertEquals(u.token, AppConfig.getToken());
        assertEquals(new JSONArray(), page.await("queryChatSession", null));
        waitFor("socket and red limit", () -> !u.sockets.isEmpty() && server.count(RED) > red2);
        File pic = new File(CommonUtils.getFileServerForUser(main), "20240101/a.png");
        pic.getParentFile().mkdirs();
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        // The query string is ignored and the bytes 1, 2, 3 come back as written, typed image/png.
        assertEquals("image/png|\1\2\3", serve(page.view, server.url() + "/web/fileserver/20240101/a.png?t=1"));

        // Going to the main page starts a fresh WebViewActivity with the login in its URL and
        // finishes the current one.
        page.call("onGoMainWeb", null);
        String next = waitForStarted(WebViewActivity.class).getStringExtra(WebViewActivity.MAIN_URL);
        assertTrue(next, next.startsWith(server.url() + "/web/?uid=" + u.uid + "&token=" + u.token + "&"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void loadStatesFailedLoadRetryAndReload() throws Exception {
        WebViewActivity main = startApp();
        Page page = new Page(main);
        String url = page.url();
        View spinner = main.findViewById(R.id.avi);
        // The spinner shows from the start until the page reports onLoadOk.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        page.call("onLoadOk", null);
        waitFor("spinner hidden", () -> spinner.getVisibility() == View.GONE);

        // A failed load of the main URL swaps in the bundled go404 page.
        fail(page.view, url);
        assertEquals("file:///android_asset/go404.html", page.url());
        // From the error page, onRefresh loads the main URL again.
        page.call("onRefresh", null);
        waitFor("retry", () -> url.equals(page.url()));

        fail(page.view, url);
        // onRealAuthFinish also reloads, and the spinner shows again for the new load.
        page.call("onRealAuthFinish", null);
        waitFor("reload", () -> url.equals(page.url()) && spinner.getVisibility() == View.VISIBLE);
    }

    @Test
    public void showSplashAndExit() {
        WebViewActivity main = startApp();
        Page page = new Page(main);
        page.call("onShowSplash", null);
        Intent show = waitForStarted(SplashActivity.class);
        // The splash is only asked to show itself; it then finishes on its own and starts no other
        // screen.
        assertTrue(show.getBooleanExtra(SplashActivity.EXTRA_ONLY_SHOW, false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, show).setup().get();
        waitFor("splash done", splash::isFinishing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        page.call("onExitApp", null);
        // The condition never holds, so the test passes only if the exit ends the app with AppExit
        // during the wait.
        assertThrows(AppExit.class, () -> waitFor("exit", () -> false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void screenParamsStatusBarX5AndEvents() throws Exception {
        WebViewActivity main = startApp();
        Page page = new Page(main);
        JSONObject screen = (JSONObject) page.call("getScreenParam", null);
        // screenHeight matches the display height in pixels, infoAdHeight is 0 and X5 is not in
        // use.
        assertEquals(main.getResources().getDisplayMetrics().heightPixels, screen.getIntValue("screenHeight"));
        assertEquals(0, screen.getIntValue("infoAdHeight"));
        assertEquals(false, page.call("isUsingX5", null));
        View decor = main.getWindow().getDecorView();
        page.call("onSetLightStatusBar", false);
        // false clears the light status bar flag and true sets it.
        waitFor("light icons", () -> (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0);
        page.call("onSetLightStatusBar", true);
        waitFor("dark icons", () -> (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        page.awaitHandled("notification", 3);
        // Startup gives the first DidBecomeActive, and pause and resume add WillResignActive and
        // DidBecomeActive in that order.
        assertEquals("[[\"DidBecomeActive\"], [\"WillResignActive\"], [\"DidBecomeActive\"]]", page.handled("notification").toString());

        // keyBoardOff may already have been sent, so the count is taken first.
        int off = page.handled("keyBoardOff").size();
        // Halving the visible height reads as the keyboard opening, and restoring it reads as
        // closing.
        ime(page.view, decor.getHeight() / 2);
        page.awaitHandled("keyBoardOn", 1);
        ime(page.view, 0);
        page.awaitHandled("keyBoardOff", off + 1);
    }

    @Test
    public void backGoesToPageOrTwiceQuits() {
        WebViewActivity main = startApp();
        Page page = new Page(main);
        // While the page can go back, each back press goes to the page as onBack and the activity
        // stays.
        page.call("setCanBack", true);
        main.onBackPressed();
        main.onBackPressed();
        page.awaitHandled("onBack", 2);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        page.call("setCanBack", false);
        // Without page back, the first press shows the two-second toast and still tells the page.
        main.onBackPressed();
        assertEquals("2秒内再操作一次退出", ShadowToast.getTextOfLatestToast());
        page.awaitHandled("onBack", 3);
        assertFalse(main.isFinishing());
        // A second press right after it finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bootScreenShowsItsPage() {
        Intent boot = new Intent(RuntimeEnvironment.getApplication(), BootActivity.class);
        // The boot screen loads whatever URL it is given.
        boot.putExtra(BootActivity.MAIN_URL, server.url() + "/web/?boot=1");
        Page page = new Page(Robolectric.buildActivity(BootActivity.class, boot).setup().get());
        assertEquals(server.url() + "/web/?boot=1", page.url());
        assertEquals(false, page.call("isUsingX5", null));
    }

    @Test
    public void childPagesWithAndWithoutTitleBar() throws Exception {
        WebViewActivity main = startApp();
        Page page = new Page(main);
        JSONObject arg = new JSONObject();
        arg.put("url", server.url() + "/page/help");
        arg.put("title", "help");
        arg.put("bar", true);
        // With bar true the title bar and title are visible, and the title text comes from the
        // argument.
        page.call("onNewUrl", arg);
        Intent req = waitForStarted(NewWebActivity.class);
        NewWebActivity child = Robolectric.buildActivity(NewWebActivity.class, req).setup().get();
        assertEquals(server.url() + "/page/help", new Page(child).url());
        assertEquals(View.VISIBLE, child.findViewById(R.id.title_bar).getVisibility());
        TextView title = child.findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("help", title.getText().toString());
        // Back finishes the child, and its canceled result then reaches the main page as
        // childViewClose.
        child.findViewById(R.id.bt_back).performClick();
        assertTrue(child.isFinishing());
        shadowOf(main).receiveResult(req, Activity.RESULT_CANCELED, null);
        page.awaitHandled("childViewClose", 1);

        arg.put("bar", false);
        // Without bar and x5, the title bar and the x5 view are hidden.
        arg.put("x5", false);
        page.call("onNewUrl", arg);
        req = waitForStarted(NewWebActivity.class);
        child = Robolectric.buildActivity(NewWebActivity.class, req).setup().get();
        assertEquals(View.GONE, child.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, child.findViewById(R.id.x5_webview).getVisibility());
        Page childPage = new Page(child);
        // The child's client also serves the web index.html locally.
        assertTrue(serve(childPage.view, server.url() + "/web/index.html").startsWith("text/html|<!DOCTYPE html>"));
        childPage.call("onClose", null);
        // child is reassigned above, so it is not effectively final and the lambda needs a final
        // copy.
        NewWebActivity c = child;
        waitFor("child closed", c::isFinishing);
    }

    @Test
    public void privacyLinksOpenAgreements() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        TextView text = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content);
        Spanned s = (Spanned) text.getText();
        // The dialog text holds the two links in this order.
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals("《用户协议》", s.subSequence(s.getSpanStart(links[0]), s.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", s.subSequence(s.getSpanStart(links[1]), s.getSpanEnd(links[1])).toString());
        // Each link opens a child page with its agreement URL and a title bar, and the close
        // button finishes it.
        String[] urls = {AppApplication.runtimeConfig.getProtocolUrl(), AppApplication.runtimeConfig.getPolicyUrl()};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            NewWebActivity child = Robolectric.buildActivity(NewWebActivity.class, waitForStarted(NewWebActivity.class)).setup().get();
            assertEquals(urls[i], new Page(child).url());
            assertEquals(View.VISIBLE, child.findViewById(R.id.title_bar).getVisibility());
            child.findViewById(R.id.bt_close).performClick();
            assertTrue(child.isFinishing());
        }
    }

    @Test
    public void servesWebBundlesAssetsAndFileServer() throws Exception {
        // Removes bundles left from earlier runs, so the first request falls through to the
        // packaged asset.
        dropBundles();
        WebViewActivity main = startApp();
        Page page = new Page(main);
        String web = server.url() + "/web/";
        File root = new File(AppApplication.getRootDir());
        try {
            String asset = new String(main.getAssets().open("web/index.html").readAllBytes(), "UTF-8");
            // With no bundle, the root URL is served from assets/web/index.html.
            assertEquals("text/html|" + asset, serve(page.view, page.url()));

            // Four version directories: index.html from 9.0.2 wins over 9.0.1, a file found only
            // in 9.0.1 is still served, and one found only in 0.9.0 is not.
            bundle(root, "9.0.1", "index.html", "old");
            bundle(root, "9.0.1", "js/app.js", "app");
            bundle(root, "9.0.2", "index.html", "new");
            bundle(root, "0.9.0", "a.css", "stale");
            assertEquals("text/html|new", serve(page.view, web + "?x=1"));
            assertEquals("application/javascript|app", serve(page.view, web + "js/app.js"));
            // null means the client leaves the request to the network, and stale, missing and API
            // paths all get it.
            assertNull(serve(page.view, web + "a.css"));
            assertNull(serve(page.view, web + "missing.png"));
            assertNull(serve(page.view, server.url() + "/api/v1/user/echo"));

            File ocr = new File(main.getExternalFilesDir("msc"), "ocr.png");
            Files.write(ocr.toPath(), new byte[]{7});
            // An explicit map entry serves a file from outside the bundles under fileserver;
            // unmapped names yield null.
            FakeWebServer.putInnerFileMap("/fileserver/ocr.png", ocr.getPath());
            assertEquals("image/png|\7", serve(page.view, web + "fileserver/ocr.png"));
            assertNull(serve(page.view, web + "fileserver/none.png"));
        } finally {
            // Cleanup also runs after a failed assertion.
            dropBundles();
        }
    }

    @Test
    public void h5StorageClipboardAndKeyboard() {
        WebViewActivity main = startApp();
        Page page = new Page(main);
        JSONObject kv = new JSONObject();
        kv.put("key", "level");
        kv.put("val", "{\"n\":3}");
        // Stored under the key level; a removed key reads back as an empty string.
        page.call("storeH5Data", kv);
        assertEquals("{\"n\":3}", page.call("getH5Data", "level"));
        page.call("removeH5Data", "level");
        assertEquals("", page.call("getH5Data", "level"));

        // Copying returns true and puts the text in as the primary clip.
        assertEquals(true, page.call("copyText2Clipboard", "你好"));
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", cm.getPrimaryClip().getItemAt(0).getText().toString());

        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(main).setCurrentFocus(page.view); // the user taps an input in the page
        page.call("showInputState", null);
        // Show and hide act on the focused page view.
        waitFor("keyboard shown", () -> shadowOf(imm).isSoftInputVisible());
        page.call("hideInputState", null);
        waitFor("keyboard hidden", () -> !shadowOf(imm).isSoftInputVisible());
    }

    private static WebResourceRequest req(String url) {
        // A minimal request: a GET for the main frame, with no redirect, gesture or headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** What the web view gets for a request it asks its client about: "mime|body", or null (network). */
    private static String serve(WebView view, String url) throws Exception {
        WebResourceResponse r = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, req(url));
        // The client returned no response, so the request is left to the network.
        if (r == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The body is decoded as UTF-8, so small byte values come back as the same chars, as in
        // "\1\2\3".
        r.getData().transferTo(out);
        return r.getMimeType() + "|" + out.toString("UTF-8");
    }

    private static void fail(WebView view, String url) {
        // Reports error code -2 for the given URL as a failed load of the main frame.
        shadowOf(view).getWebViewClient().onReceivedError(view, req(url), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    /** The soft keyboard showing (h > 0) or hiding: the window's visible display frame shrinks by h. */
    private static void ime(View v, int h) {
        ShadowDisplay d = shadowOf(ShadowDisplay.getDefaultDisplay());
        d.setHeight(v.getRootView().getHeight() - h);
        // The global layout is dispatched by hand so that listeners see the new height.
        v.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private static void bundle(File root, String ver, String path, String body) throws Exception {
        // A new version is built in .tmp<ver> and renamed to .webver<ver>, so the version
        // directory appears with its first file already in place; later files go straight into the
        // existing directory.
        File tmp = new File(root, ".tmp" + ver), dir = new File(root, ".webver" + ver);
        File f = new File(dir.exists() ? dir : tmp, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body.getBytes("UTF-8"));
        if (!dir.exists()) tmp.renameTo(dir);
    }

    private static void dropBundles() {
        // With no root dir there is nothing to remove.
        File[] files = AppApplication.getRootDir() == null ? null : new File(AppApplication.getRootDir()).listFiles();
        // Only .webver directories are removed; other entries under the root stay.
        if (files != null) for (File f : files) if (f.getName().startsWith(".webver")) delete(f);
    }

    private static void delete(File f) {
        File[] kids = f.listFiles();
        // Children go first, since File.delete does not remove a directory that still has entries.
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }
}
