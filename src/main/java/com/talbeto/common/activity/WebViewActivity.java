/*
 * Hosts the app's web content in a web view and wraps it with native login, payment and age-limit
 * handling. onCreate takes the page URL from the launching intent, falls back to the splash screen
 * when there is none, keeps one of two web view widgets and starts loading. Once the page reports
 * it has loaded, the spinner is hidden and a one-per-process real-name check runs, which may
 * schedule a blocking anti-addiction notice that ends the process. Later intents pass payment
 * results to the page, and the static instance lets other code request a logout on the main
 * thread.
 */
package com.talbeto.common.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talbeto.brain.R;
import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.dialog.RealNameDialog;
import com.talbeto.common.manager.MessageManager;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RealNameHelper;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.TrackingHelper;
import com.talbeto.common.utils.audio.AudioSensorBinder;
import com.talbeto.common.web.FakeWebServer;
import com.wang.avi.AVLoadingIndicatorView;

public class WebViewActivity extends BaseActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();

    public static final String MAIN_URL = "MAIN_URL";
    public static final String WX_CODE = "code";
    public static final String PAY_RESULT = "PAY_RESULT";
    public static final String NEED_LOGIN = "NEED_LOGIN";



    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older activity being destroyed cannot clear a newer one's reference.
     */
    public static WebViewActivity instance;

    private AudioSensorBinder audioSensorBinder;

    private AVLoadingIndicatorView avi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace(TAG, "onCreate");
        setContentView(R.layout.activity_web_view);
        instance = this;



        Intent intent = getIntent();
        url = intent.getStringExtra(MAIN_URL);

        // A null or empty URL sends the user to the splash screen and returns before any web view
        // or listener is set up.
        if (TextUtils.isEmpty(url)) {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            Logger.trace(TAG, "from schema, goto splash first");
            startActivity(splashIntent);
            finish();
            overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
            return;
        }

        mWebView_x5 = this.findViewById(R.id.x5_webview);
        mWebView_nox5 = this.findViewById(R.id.webview);
        // Only the widget matching the WEBVIEW_X5 flag is kept; the other is hidden and its field
        // nulled.
        if (WEBVIEW_X5) {
            mWebView_nox5.setVisibility(View.GONE);
            mWebView_nox5 = null;
        } else {
            mWebView_x5.setVisibility(View.GONE);
            mWebView_x5 = null;
        }

        FakeWebServer.setFileServerUrl(ApiUtils.getWebHostUrl() + "fileserver");
        init(true);
        audioSensorBinder = new AudioSensorBinder(this);

        MessageManager.getInstance().init(this, mWebView, this);

        WSManager.getInstance().registerWSDataListener(MessageManager.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshStatusBarColor();

        // The Unknown key is also the default, so an intent with no PAY_RESULT extra never calls
        // the page; any other result is sent to the page as a string.
        int pay_result = intent.getIntExtra(PAY_RESULT, CommonConsts.PayResult.Unknown.getKey());
        if (pay_result != CommonConsts.PayResult.Unknown.getKey()) {
            Logger.error(TAG, "--------------lalalal pay result:" + pay_result);
            mWebView.callHandler("onPayResult", new Object[]{pay_result + ""});

            if (pay_result == CommonConsts.PayResult.Succeed.getKey()) {
                TrackingHelper.onPaySucceed();
            }
        }
    }



    @Override
    protected void doLoadOk() {
        // Posting with a 1 ms delay runs the work on a later pass of the handler's queue rather
        // than inside the current load callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hiddenLoadingDialog();
                continueWithRealName();
            }
        }, 1);
    }

    @Override
    public void doLoadUrl() {
        // Also assigns avi; if the layout has no such view, avi stays null and the show and hide
        // helpers do nothing.
        if ((avi = findViewById(R.id.avi)) != null) {
            if (AppApplication.runtimeConfig.getShowLoading()) {
                showLoadingDialog();
            } else {
                hiddenLoadingDialog();
            }
        }

        Logger.trace(TAG, "loading url:" + url);
        mWebView.loadUrl(url);
    }

    protected void showLoadingDialog() {
        if (avi != null) {
            avi.setIndicatorColor(Color.RED);
            avi.smoothToShow();
        }
    }

    protected void hiddenLoadingDialog() {
        if (avi != null) {
            avi.hide();
        }
    }

    public void _logout(DbHelper.OpComplete jshandler) {
        super.doQuit(jshandler);
    }

    /**
     * Static entry point for code without an activity reference; the work is posted to the
     * activity's handler so exitApp runs there, and it is skipped while the URL contains "/login"
     * after its first character.
     */
    public static void logout() {
        if (instance != null) {
            instance.handler.post(() -> {
                if (instance.url.indexOf("/login") > 0) {
                    return;
                }

                instance.exitApp();
            });
        }
    }

    /* 防沉迷功能提醒. */
    private static boolean real;
    private void showIndulgeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("应用温馨提示");
        // Uses the server-supplied prompt when RedLimitHelper has one, otherwise the built-in
        // text.
        builder.setMessage((RedLimitHelper.redLimitResult != null && RedLimitHelper.redLimitResult.getYoung_game_prompt() != null) ? RedLimitHelper.redLimitResult.getYoung_game_prompt()
                : "根据国家防沉迷通知的相关要求，由于您是未成年人，仅能在周五、周六、周日以及法定节假日20时至21时进入应用。");
        // Not cancelable, so the only way out is the button, which ends the process.
        builder.setCancelable(false);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                System.exit(0);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Marking real as done here makes any later continueWithRealName call return at once.
     */
    protected void showReal() {
        Logger.trace("RealNameDialog", "onload ok");
        if (!real) {
            real = true;
        }
    }

    /* 对已实名用户，做防沉迷时间检测. */
    private void checkRealAuthTime() {
        if (RealNameHelper.shouldBeLimited()) {
            // The result is treated as seconds left; zero or less shows the notice now, while e.g.
            // 300 schedules it after 300 * 1000 = 300000 ms, five minutes.
            int playTime = RealNameHelper.isPlayTime();
            if (playTime <= 0) {
                showIndulgeDialog();
            } else {
                /* 时间单位毫秒. */
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showIndulgeDialog();
                    }
                }, playTime * 1000);
            }
        }
    }

    /* 检测实名认证，没有认证则弹窗提示需要认证. */
    private void continueWithRealName() {
        if (real) {
            return;
        }
        // Set before the dialog is shown, so a second load callback cannot open another one.
        real = true;

        if (RealNameHelper.shouldRealAuth()) {
            // The time check runs only after a successful authentication through the dialog; users
            // who do not need authentication go straight to it.
            RealNameDialog dialog = new RealNameDialog(mContext, handler, new RealNameDialog.RealNameDialogListener() {
                @Override
                public void onSuccessAuth() {

                    checkRealAuthTime();
                }
            });
            dialog.show();
        } else {
            checkRealAuthTime();
        }
    }

}
