/*
 * Exercises real-name verification, the play-time limit for minors, red-limit and system-config
 * fetches, signed event reports, and WeChat login and payment callbacks. Before each test the
 * per-process statics are reset by reflection, and after it the time zone and the fake server's
 * settings are restored. startWithLimit puts a red-limit config with real-name checks on the
 * server and starts the app, and verify and submit fill in the RealNameDialog. fromWeixin sends a
 * response over the WeChat SDK channel and runs the entry activity. Timed tests move the main
 * looper's clock forward; inRealTime ties it to the wall clock.
 */
package com.talbeto.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.brain.wxapi.WXEntryActivity;
import com.talbeto.brain.wxapi.WXPayEntryActivity;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.dialog.RealNameDialog;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.SysconfigHelper;
import com.talbeto.stub.BackendServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

public class RealNameEventWeixinTest extends BrainTestBase {
    /**
     * One number the tests below treat as an adult's and one as a minor's.
     */
    private static final String ADULT = "110105199003071239", MINOR = "110105201506111239";
    private static final String EVENT = "/api/v1/multigames/event";
    private static final String PROMPT = "未成年人仅能在规定时间进入应用";
    /**
     * Captured when the test is constructed, so restore() can undo setDefault calls made during
     * the test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The originals are kept because tests replace these server settings and restore() puts them
     * back.
     */
    private final JSONObject redLimit = server.redLimitDefault, sysConfig = server.sysConfig;

    @Before
    public void newProcess() throws Exception { // statics the tested code keeps per process
        setStatic(WebViewActivity.class, "real", false);
        setStatic(RedLimitHelper.class, "redLimitResult", null);
        setStatic(RedLimitHelper.class, "updating", false);
        setStatic(SysconfigHelper.class, "updating", false);
        SysconfigHelper.lastUpdateTime = 0;
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        server.redLimitDefault = redLimit;
        server.sysConfig = sysConfig;
        server.signSecret = "YOUR_SIGN_SECRET";
    }

    @Test
    public void realNameDialog() {
        // An empty holiday list and an evening window; the window should not matter, since the
        // adult gets no limit.
        Page page = startWithLimit("", "20:00-21:00");
        page.call("onLoadOk", null);
        RealNameDialog d = awaitDialog(RealNameDialog.class);
        // Taken now, so the check below shows that neither the empty name nor the close button
        // sent a request.
        int sent = server.count("/api/v1/user/real_auth");
        ((CheckBox) d.findViewById(R.id.checkBox)).setChecked(true);
        submit(d, "", ADULT);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.close_input_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("根据国家防沉迷"));
        assertTrue(d.isShowing());
        assertEquals(sent, server.count("/api/v1/user/real_auth"));

        // The same as ADULT but for the last digit, so it fails on the checksum.
        submit(d, "张三", "110105199003071238");
        waitFor("fail screen", () -> d.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) d.findViewById(R.id.fail_prompt)).getText().toString().contains("身份证号码无效"));
        d.findViewById(R.id.fail_to_update).performClick();

        submit(d, "张三", ADULT);
        waitFor("success screen", () -> d.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        waitFor("dialog closed", () -> !d.isShowing());
        assertEquals(ADULT, server.users.get(AppConfig.getUid()).realCode);
        assertEquals(ADULT, JSON.parseObject(AppConfig.getRealName()).getString("code"));
        assertSame(d, ShadowDialog.getLatestDialog()); // an adult gets no play-time limit
    }

    @Test
    public void minorOnNonPlayDayIsStopped() {
        Page page = startWithLimit(today() + "-0", "00:00-23:59");
        verify(page, MINOR);
        AlertDialog a = awaitDialog(AlertDialog.class);
        assertEquals(PROMPT, ((TextView) a.findViewById(android.R.id.message)).getText().toString());
        a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertThrows(AppExit.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    @Test
    public void closingSuccessScreenEarlyChecksPlayTimeOnce() {
        Page page = startWithLimit(today() + "-0", "00:00-23:59");
        page.call("onLoadOk", null);
        RealNameDialog d = awaitDialog(RealNameDialog.class);
        ((CheckBox) d.findViewById(R.id.checkBox)).setChecked(true);
        submit(d, "李小明", MINOR);
        waitFor("success screen", () -> d.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.close_success_btn).performClick();
        assertFalse(d.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // past the countdown
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(AlertDialog.class::isInstance).count());
    }

    @Test
    public void minorOnPlayableHolidayIsStoppedWhenTimeRunsOut() {
        // Example: at UTC hour 3, (48 - 3) % 24 - 12 = 9, so the zone is GMT+9 and local time is
        // noon; at UTC hour 20 the zone is GMT-8, again noon.
        int h = ZonedDateTime.now(ZoneOffset.UTC).getHour(); // local time near noon: the window cannot wrap midnight
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (48 - h) % 24 - 12)));
        // HH:mm drops the seconds, so the window ends between two and three minutes from now.
        LocalTime end = LocalTime.now().plusMinutes(3);
        Page page = startWithLimit(today() + "-1", "00:00-" + end.format(DateTimeFormatter.ofPattern("HH:mm")));
        verify(page, MINOR);
        // Sixty seconds in, the window is still open, so the latest dialog is still the
        // verification one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        // After 185 seconds in all, the window has closed and the stop dialog must show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertTrue(awaitDialog(AlertDialog.class).isShowing());
    }

    @Test
    public void redLimitIsFetchedOnNextLoginAfterDeviceReportFailed() {
        int reports = server.count("/api/v1/user/device");
        server.failNext("/api/v1/user/device");
        Page page = new Page(startApp());
        waitFor("device report", () -> server.count("/api/v1/user/device") > reports);
        BackendServer.User u = server.users.get(AppConfig.getUid());
        assertNull(u.deviceInfo);
        waitFor("socket", () -> !u.sockets.isEmpty());
        assertNull(page.await("onQuit", null));
        waitFor("socket closed", () -> u.sockets.isEmpty());
        assertNull(page.await("onUidToken", JSON.parseObject("{uid:'" + u.uid + "',token:'" + u.token + "'}")));
        waitFor("red limit", () -> RedLimitHelper.redLimitResult != null);
        assertEquals(AppConfig.getDeviceCode(), JSON.parseObject(u.deviceInfo).getString("id"));
    }

    @Test
    public void sysConfigRefreshesAsConfigured() {
        // config_refresh makes the app fetch the config again on its own timer; the second config
        // drops report_show, which the refresh must pick up.
        server.sysConfig = JSON.parseObject("{\"config_refresh\":1,\"position\":{\"home\":{\"name\":\"home\",\"report_show\":true}}}");
        startApp();
        waitFor("config", () -> AppConfig.getSystemConfig() != null);
        assertTrue(AppConfig.getSystemConfig().getPos("home").isReport_show());
        server.sysConfig = JSON.parseObject("{\"config_refresh\":1,\"position\":{\"home\":{\"name\":\"home\"}}}");
        inRealTime("refresh", () -> !AppConfig.getSystemConfig().getPos("home").isReport_show());
    }

    @Test
    public void eventCarriesSeqAndHash() {
        startApp();
        endProcess();
        server.users.get(AppConfig.getUid()).seq = 41;
        Page page = new Page(startApp());
        waitFor("seq", () -> AppConfig.getSeq() == 41);
        JSONObject ev = JSON.parseObject("{\"pos\":{\"name\":\"home\",\"report_click\":true,\"param\":\"w\"},"
                + "\"adParams\":{\"type\":\"N_INFO\",\"code\":\"c1\"},\"action\":\"C\",\"aparam\":\"a\"}");
        JSONObject got = report(page, ev);
        assertEquals("42", got.getString("seq"));
        assertEquals("C", got.getString("action"));
        assertEquals("home", got.getString("event"));
        assertEquals("N_INFO", got.getString("type"));
        assertEquals("c1", got.getString("code"));
        assertEquals(JSON.parseObject("{\"web\":\"w\",\"app\":\"a\"}"), JSON.parseObject(got.getString("param")));

        server.signSecret = "rotated"; // refused: dropped, and the app's sequence still moves on
        int hits = server.count(EVENT), events = server.events.size();
        page.call("triggerEvent", ev);
        waitFor("refused event", () -> server.count(EVENT) > hits);
        // Swapped under the server's lock.
        synchronized (server) { server.signSecret = "YOUR_SIGN_SECRET"; } // once the server has answered it
        assertEquals("44", report(page, ev).getString("seq"));
        assertEquals(events + 1, server.events.size());
    }

    @Test
    public void weixinLoginCodeReachesPage() {
        Page page = new Page(startApp());
        page.call("onRegisterWeixinReceiver", null);
        assertEquals(false, page.call("isWeixinInstalled", null));
        page.call("startWeixinAuth", null);
        assertNull(shadowOf(app()).getNextStartedActivity()); // no WeChat to hand the request to

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-code";
        fromWeixin(resp, WXEntryActivity.class);
        assertEquals("wx-auth-code", page.awaitHandled("weixinAuthCode", 1).getString(0));
    }

    @Test
    public void payResultReachesPage() {
        WebViewActivity main = startApp();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        fromWeixin(resp, WXPayEntryActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, waitForStarted(WebViewActivity.class));
        assertEquals("0", new Page(main).awaitHandled("onPayResult", 1).getString(0));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * Clones the saved default so restore() can reinstate the original, enables the real-name
     * check with the given holiday list and minor time window, and waits until the app holds a red
     * limit.
     */
    private Page startWithLimit(String holiday, String time) {
        JSONObject cfg = (JSONObject) redLimit.clone();
        cfg.put("person_check", true);
        cfg.put("holiday", holiday);
        cfg.put("young_game_time", time);
        cfg.put("young_game_prompt", PROMPT);
        server.redLimitDefault = cfg;
        Page page = new Page(startApp());
        // Waiting here means that later onLoadOk calls see the limit already loaded.
        waitFor("red limit", () -> AppConfig.getRedLimit() != null);
        return page;
    }

    /**
     * onLoadOk brings up the dialog; the consent box must be ticked before submitting, and the
     * dialog closing marks success.
     */
    private static void verify(Page page, String id) {
        page.call("onLoadOk", null);
        RealNameDialog d = awaitDialog(RealNameDialog.class);
        ((CheckBox) d.findViewById(R.id.checkBox)).setChecked(true);
        submit(d, "李小明", id);
        waitFor("verified", () -> !d.isShowing());
    }

    private static void submit(Dialog d, String name, String id) {
        ((EditText) d.findViewById(R.id.username)).setText(name);
        ((EditText) d.findViewById(R.id.idcode)).setText(id);
        d.findViewById(R.id.real_submit).performClick();
    }

    private static <T extends Dialog> T awaitDialog(Class<T> c) {
        // The check needs both conditions: the latest dialog must be of the asked type and still
        // showing.
        waitFor(c.getSimpleName(), () -> c.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return c.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * Takes the first event recorded after the call, so no other event may reach the server in
     * between.
     */
    private static JSONObject report(Page page, JSONObject ev) {
        int n = server.events.size();
        page.call("triggerEvent", ev);
        waitFor("event", () -> server.events.size() > n);
        return server.events.get(n);
    }

    /** Plays WeChat answering the app on the SDK's own channel, and runs the entry activity it starts. */
    private static void fromWeixin(BaseResp resp, Class<? extends Activity> entry) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The SDK's channel expects this token key in the bundle alongside the response.
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=wx5b7e3c1a9d2f4e60";
        args.bundle = b;
        assertTrue(MMessageActV2.send(app(), args));
        // The entry activity is built from the intent the send started, and it must finish itself
        // once it has handled the response.
        assertTrue(Robolectric.buildActivity(entry, waitForStarted(entry)).setup().get().isFinishing());
    }

    /** Like waitFor, but the main looper's clock keeps pace with the wall clock the app times itself by. */
    private static void inRealTime(String what, BooleanSupplier cond) {
        // t is the last wall-clock time the looper was advanced to; the wait fails after 20
        // seconds.
        long start = System.currentTimeMillis(), t = start;
        while (!cond.getAsBoolean()) {
            assertFalse("timed out waiting for " + what, t - start > 20000);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            long now = System.currentTimeMillis();
            // Moves the looper forward by exactly the wall time that has passed, so timers the app
            // sets against the wall clock fire when they should.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - t));
            t = now;
        }
    }

    /**
     * Works on private static fields too; a wrong name throws NoSuchFieldException.
     */
    private static void setStatic(Class<?> c, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }
}
