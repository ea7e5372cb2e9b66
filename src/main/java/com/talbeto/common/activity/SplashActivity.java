/*
 * Runs the launch screen, which decides whether the user goes to the main web page or to the login
 * page. On the first launch of a given app version it shows a privacy dialog first; accepting it,
 * or any later launch, starts init(). init() checks a stored uid and token with EchoApi, and on
 * failure falls into doLogin(), which logs in by device ID and retries every 500 ms until it
 * succeeds. Both success paths post gotoMain(), which waits until the application is initialized
 * and then opens the web view class with the chosen URL. All delayed steps share one Handler, and
 * onDestroy clears it.
 */
package com.talbeto.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talbeto.brain.R;
import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.apis.AppVerApi;
import com.talbeto.common.apis.EchoApi;
import com.talbeto.common.apis.LoginApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.AppVerResult;
import com.talbeto.common.apis.entity.RegistResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.dialog.PermissionDialog;
import com.talbeto.common.manager.TrainManager;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.SysconfigHelper;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.common.utils.TrackingHelper;
import com.talbeto.common.web.FakeWebServer;

/**
 * 启动页
 */
public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";

    /**
     * When true, the screen only shows for stay_time milliseconds and then finishes, with no login
     * and no navigation.
     */
    public static final String EXTRA_ONLY_SHOW = "EXTRA_ONLY_SHOW";

    /**
     * Display time in milliseconds for the show-only case.
     */
    private static final int stay_time = 1800;
    private Handler handler = new Handler();
    private boolean onlyShow = false;
    private String gift = null;
    private boolean adFinish = false;
    /**
     * Set true once EchoApi or LoginApi reports success; onResume uses it to resume navigation.
     */
    private boolean mTokenValid = false;
    private Long expireTime = null;
    private AppVerResult appVerResult = null;
    private FrameLayout container = null;
    private Pos pos = null;
    private AdParams ad = null;
    private Context mContext;
    private String current_request_permission;

    /**
     * Static and volatile so other threads can read it; set only after the launch flow has been
     * started.
     */
    public static volatile boolean splashShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("STARTRACE","splash");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        mContext = this;

        // 适配刘海屏（全面屏）
        fitAndroidP();

        // 判断下进入的是否是拉活场景，即短暂显示一下就可以了
        onlyShow = getIntent().getBooleanExtra(EXTRA_ONLY_SHOW, false);

        // The check is keyed by the current version name, so a new version shows the dialog again
        // until the user accepts.
        boolean firstEnter = AppConfig.isFirstEnterApp(CommonUtils.getSoftwareVersionName(mContext));
        if (firstEnter) {
            privacyDialog();
        } else {
            requestAllPermission();
        }

        splashShowed = true;
    }

    /**
     * 适配Android P刘海屏
     */
    private void fitAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }


    /**
     * 直接进入初始化和登录流程
     */
    private void requestAllPermission() {
        init();
    }

    /**
     * 只有第一次安装or更新时会进入此方法
     */
    private void privacyDialog() {
        // The custom layout is placed on the dialog's window after show(), so it replaces the
        // default alert content.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Not cancelable, so the user must press one of the two buttons.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_privacy);
            window.setGravity(Gravity.CENTER);
            TextView contentTextView = window.findViewById(R.id.tv_content);
            TextView noButton = window.findViewById(R.id.tv_cancel);
            TextView yesButton = window.findViewById(R.id.tv_agree);
            SpannableStringBuilder text = new SpannableStringBuilder();
            text.append("请您务必审慎阅读、充分理解此内容中“用户协议”和“隐私政策”各项条款，包括但不限于我们对您提供的服务内容和对您的个人信息的收集/保存/使用/保护等规则条款，以及您的用户权利等条款，我们深知个人信息对您的重要性，仅用于向您推荐个性化内容，我们会尽全力保护您个人信息安全。\n" + "您可以阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。\n");
            // Span ranges are character offsets into the text above (start inclusive, end
            // exclusive); 140–146 and 147–153 must cover the two link titles, so any change to the
            // wording needs new offsets.
            text.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    CommonUtils.newUrl(mContext, AppApplication.runtimeConfig.getProtocolUrl(), "", false, false, true, false);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_1));
                    ds.setUnderlineText(false);
                }
            }, 140, 146, 0);
            text.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    CommonUtils.newUrl(mContext, AppApplication.runtimeConfig.getPolicyUrl(), "", false, false, true, false);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_1));
                    ds.setUnderlineText(false);
                }
            }, 147, 153, 0);
            // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            contentTextView.setText(text, TextView.BufferType.SPANNABLE);
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Declining ends the process, so the app cannot be used without consent.
                    dialog.cancel();
                    finish();
                    System.exit(0);
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The version is saved before init starts, so this dialog is not shown again
                    // for it.
                    AppConfig.saveFirstEnterApp(CommonUtils.getSoftwareVersionName(mContext));
                    requestAllPermission();

                    dialog.cancel();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // If the token was already confirmed, returning to this screen goes straight on to
        // navigation.
        if (mTokenValid) {
            gotoMain();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending gotoMain and doLogin callbacks so none of them runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void gotoMain() {
        Logger.trace(TAG, "gotoMain");

        // Show-only launches end here, without touching the user's session.
        if(onlyShow){
            finish();
            return;
        }

        // If the application has not finished initializing, this method polls itself every 500 ms
        // until it has.
        if (AppApplication.initiated) {
            // 获取用户设备ID
            CommonUtils.getDeviceId(mContext);

            // Clears any other queued retries so that a second navigation or login cannot start
            // after this one.
            handler.removeCallbacksAndMessages(null);

            Intent intent = new Intent(SplashActivity.this, CommonConsts.WebViewClass);

            // 是否自动登录 不是自动登录且没有uid则进入登录页
            boolean hasMuid = true;
            // hasMuid is false only when auto-login is off and no uid is stored; doLogin empties
            // the uid, so in that mode the login page is used.
            if (!AppApplication.runtimeConfig.getAutoLogin() && TextUtils.isEmpty(AppConfig.getUid())) {
                hasMuid = false;
            }

            // The gift value, if a login set it, is passed into whichever URL is built.
            intent.putExtra(BootActivity.MAIN_URL, hasMuid ? ApiUtils.getMainUrl(gift, this) : ApiUtils.getLoginUrl(gift, this));

            // Per-user services (websocket, database, file directory mapping, pending uploads,
            // config) start only when a uid is expected.
            if(hasMuid) {
                // 建立websocket连接
                WSManager.getInstance().init(ApiUtils.getWssUrl());

                // 初始化数据库
                DbHelper.initDb(AppConfig.getUid(), null);

                // 映射用户的文件服务目录
                FakeWebServer.putInnerDirMap("/fileserver", CommonUtils.getFileServerForUser(AppApplication.getInstance()));

                TrainManager.getInstance().checkUploadFail(AppConfig.getUid());

                SysconfigHelper.fetchSysConfig(null);
                SysconfigHelper.fetchSeq();
            }

            Logger.trace(TAG, "goto main page");

            startActivity(intent);
            finish();
            // The transition is applied right after finish so the splash exit animates.
            overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoMain();
                }
            }, 500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so PermissionDialog can handle its own requests.
        PermissionDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 调登录认证接口
     */
    private void doLogin() {
        // The stored uid is cleared first, so no stale id survives a failed or pending login. With
        // auto-login off, nothing is requested and gotoMain runs after 2500 ms.
        AppConfig.setUid("");
        if (!AppApplication.runtimeConfig.getAutoLogin()) {
            handler.postDelayed(() -> gotoMain(), 2500);
        } else {
            String deviceId = CommonUtils.getDeviceId(mContext);
            String muid = CommonUtils.getMuid(mContext);
            LoginApi api = new LoginApi(deviceId, muid);
            api.sendRequest(new Response() {
                @Override
                public void onSuccess(ResponseResult result) {
                    // The register time is recorded on any 200 reply, but the token counts as
                    // valid only when the data is non-null.
                    if (result.getCode() == 200) {
                        RegistResult registResult = (RegistResult) result.getData();
                        AppConfig.setRegisterTime(String.valueOf(System.currentTimeMillis()));
                        if (registResult != null) {
                            mTokenValid = true;
                            AppConfig.setUid(registResult.getId());
                            AppConfig.setToken(registResult.getAtoken());

                            RedLimitHelper.fetchRedLimit();

                            // The gift amount is kept both in config and in the gift field used
                            // for the next URL.
                            if (registResult.getGift() != null && registResult.getGift().getMoney() != null) {
                                gift = registResult.getGift().getMoney() + "";
                                AppConfig.setRegGift(gift);
                            }
                            // 版本信息
                            fetchAppVer();
                        }
                    }

                    // Failed logins retry every 500 ms with no limit; success moves on to
                    // navigation after the same delay.
                    if(!mTokenValid) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doLogin();
                            }
                        }, 500);
                    }
                    else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gotoMain();
                            }
                        }, 500);
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    // Code 337 shows a blocking warning with the server message and ends the
                    // process when confirmed; any other error retries after 500 ms.
                    if (code != null && code == 337) {
                        new AlertDialog.Builder(mContext).setTitle("警告")
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                        System.exit(0);
                                    }
                                }).show();
                    } else {
                        // 认证失败延时500毫秒后重发
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doLogin();
                            }
                        }, 500);
                    }
                }
            });
        }
    }


    private void init() {
        AppApplication.getInstance().tryGetOaid();
        expireTime = System.currentTimeMillis() + stay_time;
        // Show-only launches just schedule gotoMain after stay_time and skip everything below.
        if (this.onlyShow) handler.postDelayed(this::gotoMain, stay_time);

        if (!this.onlyShow) {
            RedLimitHelper.init();

            // 初始化第三方SDK
            ThirdPartySDKHelper.init(AppApplication.getInstance());

            // The flag is reset so that only a confirmation from this run can trigger navigation.
            mTokenValid = false;

            TrackingHelper.checkSdkInit(getApplication(), RedLimitHelper.redLimitResult, AppConfig.getVideoCount());

            // A session is checked only when both uid and token are stored; otherwise a fresh
            // login starts at once.
            if (!TextUtils.isEmpty(AppConfig.getUid())
                    && !TextUtils.isEmpty(AppConfig.getToken())) {

                EchoApi echoApi = new EchoApi();
                echoApi.sendRequest(new Response() {
                    @Override
                    public void onSuccess(ResponseResult result) {
                        // A 200 reply confirms the session. Any other code, or any error, falls
                        // back to doLogin after 500 ms, which clears the uid.
                        if (result.getCode() == 200) {
                            mTokenValid = true;
                            RedLimitHelper.fetchRedLimit();
                            // 版本信息
                            fetchAppVer();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gotoMain();
                                }
                            }, 500);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doLogin();
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onError(Integer code, String message) {

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doLogin();
                            }
                        }, 500);

                    }
                });
            } else {
                doLogin();
            }

        }

    }

    private void fetchAppVer(){
        AppVerApi appVerApi = new AppVerApi(CommonUtils.getChannel());
        appVerApi.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                // Only a 200 reply updates appVerResult; errors leave it unchanged and do not
                // block navigation.
                if(result.getCode() == 200) {
                    appVerResult = (AppVerResult) result.getData();
                }
            }

            @Override
            public void onError(Integer code, String message) {

            }
        });
    }

}
