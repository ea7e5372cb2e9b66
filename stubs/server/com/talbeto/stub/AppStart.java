/* The app's start for this machine: runs the backend stand-in and launches the app in Robolectric the way the launcher
 * does (AppApplication -> SplashActivity -> privacy dialog -> login -> WebViewActivity), printing what each screen shows,
 * then starts it a second time, when the stored token is checked with echo. Run: see README. */
package com.talbeto.stub;

import android.app.Dialog;
import android.widget.TextView;

import com.talbeto.brain.BrainTestBase;
import com.talbeto.brain.R;
import com.talbeto.common.activity.SplashActivity;
import com.talbeto.common.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppStart extends BrainTestBase {

    @Test
    public void start() {
        System.out.println("backend stand-in at " + server.url());
        for (int run = 1; run <= 2; run++) {
            System.out.println("== start " + run);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("[" + splash.getClass().getSimpleName() + "]");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog: " + ((TextView) dialog.getWindow().findViewById(R.id.tv_content)).getText());
                System.out.println("  buttons: " + ((TextView) dialog.getWindow().findViewById(R.id.tv_cancel)).getText()
                        + " / " + ((TextView) dialog.getWindow().findViewById(R.id.tv_agree)).getText() + "  -> tap 同意");
                dialog.getWindow().findViewById(R.id.tv_agree).performClick();
            }
            WebViewActivity main = Robolectric.buildActivity(WebViewActivity.class, waitForStarted(WebViewActivity.class)).setup().get();
            System.out.println("[" + main.getClass().getSimpleName() + "]");
            System.out.println("  web view loads: " + new Page(main).url());
            System.out.println("  backend requests so far: login " + server.count("/api/v1/sessions/create_oauth2")
                    + ", echo " + server.count("/api/v1/user/echo"));
            endProcess();
        }
    }
}
