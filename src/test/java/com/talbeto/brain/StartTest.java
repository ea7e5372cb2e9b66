/*
 * Drives the app's launch path under Robolectric: the splash screen, its privacy dialog, login
 * against the stub backend, and the hand-off to the main web page. Robolectric only records
 * started activities, so each test takes the intent the splash started and builds that activity
 * itself before inspecting it. Tests that need a second launch first run a full start and end the
 * process, so the stored uid and token carry over into the next start.
 */
package com.talbeto.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.talbeto.common.activity.SplashActivity;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.apis.HttpUtils;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.BaseReq;
import com.talbeto.common.config.AppConfig;
import com.talbeto.stub.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartTest extends BrainTestBase {
    /**
     * Login path on the stub server; counting hits on it shows whether a start logged in again.
     */
    private static final String LOGIN = "/api/v1/sessions/create_oauth2";

    @Test
    public void firstStartShowsPrivacyThenLogsInAndOpensMainPage() {
        // On a fresh install no uid is stored, so the splash shows the privacy dialog and nothing
        // logs in until agree is clicked.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TextView text = privacy.getWindow().findViewById(R.id.tv_content);
        assertTrue(text.getText().toString().contains("《用户协议》和《隐私政策》"));
        privacy.getWindow().findViewById(R.id.tv_agree).performClick();

        // The intent the splash started becomes a real activity here, and the URL check then needs
        // the uid and token the server gave out.
        WebViewActivity main = Robolectric.buildActivity(WebViewActivity.class, waitForStarted(WebViewActivity.class)).setup().get();
        BackendServer.User user = server.users.get(AppConfig.getUid());
        String url = new Page(main).url();
        // The main URL carries uid and then token, followed by more parameters, hence the trailing
        // "&".
        assertTrue(url, url.startsWith(server.url() + "/web/?uid=" + user.uid + "&token=" + user.token + "&"));
    }

    @Test
    public void laterStartChecksStoredTokenWithEcho() {
        startApp();
        endProcess();
        String uid = AppConfig.getUid(), token = AppConfig.getToken();
        int logins = server.count(LOGIN);

        // Comparing the count of shown dialogs before and after proves that a stored login skips
        // the privacy dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("no privacy dialog", dialogs, ShadowDialog.getShownDialogs().size());
        WebViewActivity main = Robolectric.buildActivity(WebViewActivity.class, waitForStarted(WebViewActivity.class)).setup().get();
        // An unchanged login count means the stored token was accepted without a new oauth login.
        assertEquals(logins, server.count(LOGIN));
        assertTrue(new Page(main).url().contains("uid=" + uid + "&token=" + token + "&"));
    }

    @Test
    public void refusedTokenLeadsToNewLogin() {
        startApp();
        endProcess();
        String uid = AppConfig.getUid();
        // A token the server never issued; the next start must replace it and keep the same uid.
        AppConfig.setToken("stale");

        WebViewActivity main = startApp();
        assertEquals(uid, AppConfig.getUid());
        assertEquals(server.users.get(uid).token, AppConfig.getToken());
        assertTrue(new Page(main).url().contains("token=" + AppConfig.getToken() + "&"));
    }

    @Test
    public void leavingSplashAfterLoginOpensNoMainPage() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_agree).performClick();
        waitFor("logged in", () -> !TextUtils.isEmpty(AppConfig.getUid()));
        // The splash is finished and torn down after login but before it moves on, and the 3 s
        // idle below gives any delayed start time to fire.
        splash.get().finish(); // back, before the main page opens
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Drains every recorded start, so that none of them may be the main page.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertNotEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void getRequestAnswersWhenReplyHasNoResult() {
        startApp();
        BaseReq req = new BaseReq();
        req.setUid(AppConfig.getUid());
        // One slot holds either the Integer code from onSuccess or a "code msg" String from
        // onError, so an error answer shows up in the failure text.
        Object[] got = new Object[1];
        HttpUtils.get(req, null, ApiUtils.getEchoUrl(), new Response() {
            @Override public void onSuccess(ResponseResult r) { got[0] = r.getCode(); }
            @Override public void onError(Integer code, String msg) { got[0] = code + " " + msg; }
        });
        waitFor("echo answered", () -> got[0] != null);
        // Compares against Integer 200, which an onError String can never equal.
        assertEquals(200, got[0]);
    }

    @Test
    public void refusingPrivacyEndsTheApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Cancelling the privacy dialog must end the app, seen here as AppExit thrown out of the
        // click.
        assertThrows(AppExit.class, () -> privacy.getWindow().findViewById(R.id.tv_cancel).performClick());
        assertTrue(splash.get().isFinishing());
        // No login happened, so no uid was ever stored.
        assertEquals(null, AppConfig.getUid());
    }
}
