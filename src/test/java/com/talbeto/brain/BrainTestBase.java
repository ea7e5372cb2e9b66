package com.talbeto.brain;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.activity.SplashActivity;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Runs the app on Robolectric against the backend stand-in; the test plays the web page's side of the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrainTestBase.PageWebView.class)
public abstract class BrainTestBase {
    protected static BackendServer server;

    /** Thrown instead of letting the app's System.exit end the test JVM. */
    public static class AppExit extends SecurityException {
        AppExit(int status) { super("System.exit(" + status + ")"); }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new BackendServer();
            server.start();
            // one per JVM: a test in another sandbox (native graphics) keeps the first sandbox's AppExit
            if (System.getSecurityManager() == null) System.setSecurityManager(new SecurityManager() {
                @Override public void checkPermission(Permission perm) { }
                @Override public void checkExit(int status) {
                    for (StackTraceElement e : Thread.currentThread().getStackTrace())
                        if (e.getClassName().startsWith("com.talbeto.common")) throw new AppExit(status);
                }
            });
        }
        System.setProperty(BrainRuntimeConfig.API_HOST_PROPERTY, server.url());
    }

    @Before
    public void setUpDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a1b2c3d")};
    }

    @After
    public void endProcess() {
        String uid = AppConfig.getUid();
        WSManager.getInstance().shutdown();
        waitFor("database work done", BrainTestBase::dbIdle); // Room deadlocks closing a database another thread opens
        DbHelper.shutdownDb(null);
        if (!TextUtils.isEmpty(uid) && server.users.containsKey(uid))
            waitFor("socket closed", () -> server.users.get(uid).sockets.isEmpty());
        // a red-limit fetch cut off mid-way leaves RedLimitHelper.updating set, and the next process would fetch none
        waitFor("red limit fetched", BrainTestBase::redLimitIdle);
    }

    protected static boolean redLimitIdle() {
        return !(boolean) readStatic(RedLimitHelper.class, "updating");
    }

    protected static boolean dbIdle() {
        ThreadPoolExecutor ex = (ThreadPoolExecutor) readStatic(DbHelper.class, "executorService");
        return ex == null || ex.getActiveCount() == 0;
    }

    private static Object readStatic(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper (advancing its clock) until cond holds. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Launches the app as the launcher does, agrees to the privacy dialog if shown, and returns the main screen. */
    protected WebViewActivity startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) privacy.getWindow().findViewById(R.id.tv_agree).performClick();
        Intent main = waitForStarted(WebViewActivity.class);
        return Robolectric.buildActivity(WebViewActivity.class, main).setup().get();
    }

    /** Waits until the app starts an activity of the given class and returns its intent. */
    protected static Intent waitForStarted(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Records every script a web view evaluates, i.e. what the page receives. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** The web page's side of the DSBridge in a screen. */
    public static class Page {
        public final WebView view;
        private final Object bridge;
        private int cbId;

        public Page(Activity activity) {
            View x5 = activity.findViewById(R.id.x5_webview);
            view = x5 != null && x5.getVisibility() == View.VISIBLE
                    ? (WebView) ((com.tencent.smtt.sdk.WebView) x5).getView() : activity.findViewById(R.id.webview);
            bridge = shadowOf(view).getJavascriptInterface("_dsbridge");
        }

        public String url() {
            return shadowOf(view).getLastLoadedUrl();
        }

        private List<String> scripts() {
            return ((PageWebView) Shadow.extract(view)).scripts;
        }

        private JSONObject invoke(String method, JSONObject arg) {
            try {
                return JSON.parseObject((String) bridge.getClass().getMethod("call", String.class, String.class)
                        .invoke(bridge, method, arg.toJSONString()));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
        }

        /** A synchronous call: returns its data. */
        public Object call(String method, Object data) {
            JSONObject arg = new JSONObject();
            arg.put("data", data);
            return invoke(method, arg).get("data");
        }

        /** An asynchronous call: returns the name of the page callback that will get the result. */
        public String callAsync(String method, Object data) {
            JSONObject arg = new JSONObject();
            arg.put("data", data);
            arg.put("_dscbstub", "cb" + (++cbId));
            JSONObject ret = invoke(method, arg);
            if (ret.getIntValue("code") != 0) fail(method + ": " + ret);
            return "cb" + cbId;
        }

        /** Waits for the page callback and returns the data it got. */
        public Object result(String cb) {
            String[] got = new String[1];
            waitFor(cb, () -> {
                for (String s : scripts()) if (s.startsWith(cb + "(")) got[0] = s;
                return got[0] != null;
            });
            return JSON.parseObject(got[0].substring(cb.length() + 1, got[0].length() - 1)).get("data");
        }

        public Object await(String method, Object data) {
            return result(callAsync(method, data));
        }

        /** The arguments of every native → page handler call of that name so far. */
        public List<JSONArray> handled(String name) {
            List<JSONArray> calls = new ArrayList<>();
            String prefix = "window._handleMessageFromNative(";
            for (String s : scripts()) {
                if (!s.startsWith(prefix)) continue;
                JSONObject info = JSON.parseObject(s.substring(prefix.length(), s.length() - 1));
                if (name.equals(info.getString("method"))) calls.add(JSON.parseArray(info.getString("data")));
            }
            return calls;
        }

        /** Waits until the page has got `count` calls of that handler; returns the last. */
        public JSONArray awaitHandled(String name, int count) {
            waitFor(name + " x" + count, () -> handled(name).size() >= count);
            List<JSONArray> calls = handled(name);
            return calls.get(calls.size() - 1);
        }
    }
}
