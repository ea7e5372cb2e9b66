/*
 * Hosts a bridged WebView and carries out its native requests. onCreate sets up the window,
 * orientation and status bar from runtime config. initWeb builds a JSApi whose callbacks let page
 * script start permission checks, camera, gallery, crop and file pickers, talk, voice recognition
 * and OCR, and it loads the page into the x5 or system DWebView that WEBVIEW_X5 selects. Results
 * come back through onActivityResult, which routes each request code to photo, file or upload
 * handling and answers the page through a CompletionHandler or callHandler. Subclasses must set
 * WEBVIEW_X5, the matching WebView field and url before calling init, because initWeb configures
 * that view and loads url into it.
 */
package com.talbeto.common.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.brain.PhoneReceiver;
import com.talbeto.brain.R;
import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.dialog.PermissionDialog;
import com.talbeto.common.dialog.WaittingDialog;
import com.talbeto.common.manager.MessageManager;
import com.talbeto.common.manager.ThreadPoolManager;
import com.talbeto.common.manager.TrainManager;
import com.talbeto.common.manager.dsbridge.JSApi;
import com.talbeto.common.servertunnel.BrainEnumType.SupportedMimeType;
import com.talbeto.common.servertunnel.GeeputaoEnumType;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.utils.BitmapInfo;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.FileUtils;
import com.talbeto.common.utils.ForegroundCallbacks;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.MyAndroidBug5497Workaround;
import com.talbeto.common.utils.PhotoParam;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.SaveUtils;
import com.talbeto.common.utils.ScreenUtil;
import com.talbeto.common.utils.StatusBarUtil;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.common.utils.TrackingHelper;
import com.talbeto.common.utils.UriFileUtils;
import com.talbeto.common.utils.XunfeiHelper;
import com.talbeto.common.utils.baidu.BaiduHelper;
import com.talbeto.common.view.HddWebView;
import com.talbeto.common.web.FakeWebServer;
import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Implements LifecycleOwner by hand. mLifecycleRegistry is created and marked CREATED in onCreate,
 * then marked STARTED in onStart; no other state is marked in this class.
 */
@SuppressLint("Registered")
public class BaseActivity extends Activity implements LifecycleOwner {
    private final static String TAG = BaseActivity.class.getSimpleName();
    /**
     * 标记权限请求code
     */
    public final static int REQUEST_PERMISSON_CODE = 2222;
    /**
     * Request codes 1, 2, 6, 7, 8, 9 and 10 each select one branch of onActivityResult. Keeping
     * them distinct is what lets one handler tell apart the camera, gallery, crop, file, upload
     * and child-page returns.
     */
    public final static int CAMERA_REQUEST_CODE = 7;                   // 启动系统相机请求码
    protected final static int FILECHOOSER_RESULTCODE = 1;             // Activity请求码
    protected final static int CHILDWEBVIEW_RESULTCODE = 2;            // Activity请求码
    public final static int DICM_REQUEST_CODE = 6;                     // 从相册/内存选择照片请求码
    public final static int FILE_REQUEST_CODE = 10;                     // 选择文件请求码
    public final static int CROP_SELECT_PHOTO_REQUEST_CODE = 8;       // 选择照片并栽剪请求码
    public final static int CROP_TAKE_PHOTO_REQUEST_CODE = 9;         // 拍照并栽剪请求码
    /**
     * Non-null exactly while the waiting dialog is up. showWaittingDialog creates a dialog only
     * when this is null, so repeated calls show a single dialog until hiddenWaittingDialog cancels
     * it.
     */
    private WaittingDialog mWaiting = null;                            //请求等待
    protected Context mContext;
    /**
     * Created and registered on demand by registerWeixinReceiver, unregistered and nulled in
     * onDestroy.
     */
    private WxBroadcastReceiver mWxReceiver;                           //微信回调回来的授权码广播
    private LifecycleRegistry mLifecycleRegistry;
    // 标识主web窗口页面
    protected HddWebView mWebView;                                     //新版本网页视图
    // x5及非x5变量
    protected com.tencent.smtt.sdk.ValueCallback<Uri> mUploadMessage_x5;
    protected com.tencent.smtt.sdk.ValueCallback<Uri[]> mUploadCallbackAboveL_x5;
    protected ValueCallback<Uri> mUploadMessage;
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ForegroundCallbacks.Listener foregroundCallbacksListener;
    protected JSApi jsApi;
    /**
     * initWeb configures only the view that WEBVIEW_X5 selects, so only that one has to be
     * assigned by the subclass.
     */
    protected DWebView mWebView_nox5;
    protected wendu.x5dsbridge.DWebView mWebView_x5;
    protected boolean isDarkStatusBar = false;  //是否是黑色状态图标
    /**
     * Address loaded by doLoadUrl. Both chrome clients overwrite it with the WebView's current URL
     * on every progress change, so a later doLoadUrl (for example after onRealAuthFinish) reloads
     * the last page seen rather than the first one.
     */
    protected String url;  //网址
    protected boolean needAd = false;   //是否需要穿山甲视频广告
    /**
     * Recorded by the older-signature onReceivedError just before the local 404 page replaces the
     * failed one; onRefresh loads it again.
     */
    protected String failUrl; //网页加载失败的地址，用于重试

    /**
     * Read by init, initWeb, onActivityResult and onActivityResultAboveL to pick the WebView kind
     * and its upload callbacks, so it must be set before init and keep that value afterwards.
     */
    protected boolean WEBVIEW_X5 = true;
    protected Handler handler = new Handler();
    /**
     * True only after initX5Web finds a non-null x5 extension on mWebView_x5; intiNoneX5Web forces
     * it to false. The page reads it through the JSApi isUsingX5 callback.
     */
    protected boolean isUsingX5 = false;
    /**
     * Time in milliseconds of the last "press again to exit" toast; 0 means no toast has been
     * shown yet.
     */
    protected Long lastBackQuitAlert = 0L;
    private Map<String, Object> localMap = new HashMap<>();
    /**
     * Set by doSelectFile and invoked by callSelectFileHandler once the FILE_REQUEST_CODE result
     * has been copied.
     */
    private DbHelper.OpComplete<JSONObject> selectFileHandler = null;
    /**
     * One-shot receiver of the decoded Bitmap. doTakePhoto and doSelectPhoto set it;
     * callPhotoHandler(Bitmap) calls it and clears it, so a later result with no new request
     * reaches nobody.
     */
    private DbHelper.OpComplete<Bitmap> photoHandler = null;
    /**
     * Options of the latest photo request. The crop flag is read in onActivityResult, the compress
     * size, quality and format in getOutputByte, and the output mode in callWebPhotoHandler.
     */
    private PhotoParam photoParam;
    /**
     * Name and byte size reported to the page with an OCR result. The name is set in the camera
     * and gallery branches of onActivityResult; the size is set while decoding and reset to null
     * when no image came back.
     */
    private String selectPhotoName = null;
    private Long photoSize = null;   //照片大小
    /**
     * Current temp image: the camera's output target, the crop output, or the gallery copy. The
     * crop branches of onActivityResult read it back.
     */
    private File tempFile = null;
    /**
     * Temp paths collected during one photo flow; clearFile deletes them all once the result has
     * been delivered.
     */
    private List<String> toDelete = new ArrayList<String>();      //需要删除的临时文件
    /**
     * Registered only after a talk has started and unregistered in onDestroy.
     */
    private PhoneReceiver phoneReceiver = null;

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycleRegistry.markState(Lifecycle.State.STARTED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initWindows();
        super.onCreate(savedInstanceState);
        mContext = this;
        if (!SplashActivity.splashShowed)
            showSplash(false);
        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);

        // SDKs that need no privacy consent start on every create. The full
        // ThirdPartySDKHelper.init runs only when AppConfig reports that this version has been
        // launched before.
        ThirdPartySDKHelper.initNoPrivacy(AppApplication.getInstance());
        TrackingHelper.checkSdkInit(this, RedLimitHelper.redLimitResult, AppConfig.getVideoCount());
        if (!AppConfig.isFirstEnterApp(CommonUtils.getSoftwareVersionName(this)))
            ThirdPartySDKHelper.init(AppApplication.getInstance());

        //按配置设置横竖屏
        int screenPortrait = AppApplication.runtimeConfig.getScreenPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(screenPortrait);
        fitAndroidP();
        StatusBarUtil.transparencyBar(this);
        changeStatusBarColor(true);

        // Built here, but installed app-wide only in onResume. When the app returns after more
        // than 10000 ms in the background it sends "playBackAd" to the page. For example,
        // returning 5 s after going to the background sends nothing, while returning after 12 s
        // sends it.
        foregroundCallbacksListener = new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                Logger.trace(TAG, "onBecameForeground");
                if ((ForegroundCallbacks.lastBackgroupd != null) && (System.currentTimeMillis() - ForegroundCallbacks.lastBackgroupd > 10000)) {
                    Logger.trace(TAG, "notification:playBackAd");
                    if (mWebView != null)
                        mWebView.callHandler("notification", new Object[]{"playBackAd"});
                }
            }

            @Override
            public void onBecameBackground() {
                Logger.trace(TAG, "onBecameBackground");
            }

        };

    }

    private void initWindows() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen hides the status bar only when the runtime config asks for it; the title bar
        // is removed in every case.
        if (AppApplication.runtimeConfig.getFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.trace(TAG, "notification:DidBecomeActive");
        // The page gets "DidBecomeActive" on every resume and "WillResignActive" on every pause,
        // so script can follow this screen's active state.
        if (mWebView != null) {
            mWebView.callHandler("notification", new Object[]{"DidBecomeActive"});
        }
        // Each resumed activity takes over the single app-wide listener slot. onDestroy clears the
        // slot only if it still holds this activity's own listener, so a newer activity's listener
        // is kept.
        AppApplication.foregroundCallbacksListener = foregroundCallbacksListener;
        TrackingHelper.tenjinOnResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.trace(TAG, "notification:WillResignActive");
        if (mWebView != null) {
            mWebView.callHandler("notification", new Object[]{"WillResignActive"});
        }
    }


    @Override
    protected void onDestroy() {
        Logger.error(TAG, "onDestry()");
        super.onDestroy();
        if (jsApi != null)
            jsApi.setClose();
        unRegisterPhoneReceiver();
        if (AppApplication.foregroundCallbacksListener == foregroundCallbacksListener)
            AppApplication.foregroundCallbacksListener = null;

        if (mWebView_nox5 != null) {
            mWebView_nox5.destroy();
        }

        // Nulled after unregistering so that a later registerWeixinReceiver call would create and
        // register a fresh receiver.
        if (mWxReceiver != null) {
            unregisterReceiver(mWxReceiver);
            mWxReceiver = null;
        }

    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit, leaving the other window flags as they
     * were.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * On API 28 and up, makes the status bar translucent and lets the layout extend into
     * short-edge display cutouts. Older versions are left unchanged, since
     * layoutInDisplayCutoutMode only exists from P on.
     */
    private void fitAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES属性支持短边对齐
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 显示系统信息
     *
     * @param resId
     */
    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToase(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示等待框
     *
     */

    protected void showWaittingDialog() {
        if (mWaiting == null) {
            this.mWaiting = new WaittingDialog(mContext, true);
            mWaiting.show();
        }
    }

    /**
     * 关闭等待框
     */
    protected void hiddenWaittingDialog() {
        if (mWaiting != null) {
            mWaiting.cancel();
            mWaiting = null;
        }
    }

    /**
     * 主webview显示后提示消息
     */
    @Override
    public void onBackPressed() {

        Logger.trace(TAG, "onBack, " + jsApi.isCanBack() + " lastBackQuitAlert:" + lastBackQuitAlert);
        // Only the activity whose simple class name is "WebViewActivity" gets the double-press
        // exit, and only while the page reports it cannot go back. A second press within 2000 ms
        // finishes the activity; otherwise a toast appears and the time is stored. For example,
        // presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms each show the toast. jsApi
        // must already exist, since the log line above dereferences it.
        if (this.getClass().getSimpleName().equals("WebViewActivity") && !jsApi.isCanBack()) {
            if (System.currentTimeMillis() - lastBackQuitAlert < 2000) {
                super.onBackPressed();
                return;
            }
            lastBackQuitAlert = System.currentTimeMillis();
            Toast.makeText(mContext, "2秒内再操作一次退出", Toast.LENGTH_SHORT).show();
        }

        // Whenever the activity did not exit, the page gets "onBack", so the page itself handles
        // in-app back navigation.
        if (mWebView != null) {
            mWebView.callHandler("onBack", new Object[]{});
        }
    }


    /**
     * Idempotent; it is triggered from the page through onRegisterWeixinReceiver. The receiver
     * listens only for the CommonConsts.WX_CODE action.
     */
    private void registerWeixinReceiver() {
        if (mWxReceiver == null) {
            mWxReceiver = new WxBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            //接收以下CommonConsts.WX_CODE，微信授权得码
            intentFilter.addAction(CommonConsts.WX_CODE);
            Logger.trace(TAG, "registerWeixinReceiver");
            registerReceiver(mWxReceiver, intentFilter);
        }
    }

    /**
     * 初始化本界面
     *
     * @param needAd 是否需要穿山甲广告
     */
    protected void init(Boolean needAd) {
        // Sets a translucent pixel format and soft-input adjust-resize with the keyboard hidden at
        // start. It then applies the resize workaround to the chosen view before initWeb builds
        // the bridge and loads url.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (WEBVIEW_X5) {
            MyAndroidBug5497Workaround.assistActivity(mWebView_x5);
        } else {
            MyAndroidBug5497Workaround.assistActivity(mWebView_nox5);
        }

/* 网页视图 */
        initWeb();
    }

    /**
     * Stores isDark so that refreshStatusBarColor can apply the same choice again later.
     */
    public void changeStatusBarColor(boolean isDark) {
        StatusBarUtil.setLightStatusBar(this, isDark);
        isDarkStatusBar = isDark;
    }

    /**
     * 不使用x5的界面
     *
     */
    protected void intiNoneX5Web(JSApi jsApi) {
        // Remote debugging of web contents is turned on only when the runtime config has debug
        // set.
        if (AppApplication.runtimeConfig.getDebug())
            DWebView.setWebContentsDebuggingEnabled(true);

        android.webkit.WebSettings webseting = mWebView_nox5.getSettings();
        // Text zoom is fixed at 100 so the system font scale does not resize the page, and media
        // may play without a user tap.
        webseting.setTextZoom(100);
        String uagent = webseting.getUserAgentString();
        webseting.setMediaPlaybackRequiresUserGesture(false);
        // Appends "; <gtype>/android v<versionName>" to the default user agent. For example, gtype
        // "g" and version "1.0" add "; g/android v1.0".
        mWebView_nox5.getSettings().setUserAgentString(uagent + "; " + AppApplication.runtimeConfig.getGtype() + "/android v" + CommonUtils.getSoftwareVersionName(this));
        // 添加js
        mWebView_nox5.addJavascriptObject(jsApi, null);
        //去掉滚动条
        mWebView_nox5.setHorizontalScrollBarEnabled(false);
        mWebView_nox5.setVerticalScrollBarEnabled(false);
        mWebView_nox5.setScrollContainer(false);
        // Any URL that does not start with "http" (which also covers https) goes to another app
        // through ACTION_VIEW and is consumed; if no app can open it, the exception is swallowed.
        // URLs ending in ".apk" are also handed to ACTION_VIEW. All other URLs fall through to the
        // default handling and load in this view.
        mWebView_nox5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果页面中链接，如果希望点击链接继续在当前browser中响应，调用view.loadUrl(url);
                // 如果不是http或者https链接，交给别的app处理
                if (url != null && !url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }

                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            // Every request passes through FakeWebServer.filterWithFakeWeb, with false marking the
            // system WebView. Under the WebViewClient contract, a null response lets the request
            // load normally.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 对老版本的NoneX5进行拦截
                return (WebResourceResponse) FakeWebServer.filterWithFakeWeb(mContext, url, false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.error(TAG, "onReceivedError1:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                failUrl = failingUrl;
                mWebView_nox5.loadUrl("file:///android_asset/go404.html");
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                Logger.error(TAG, "onReceivedError2:" + request.getUrl());
                super.onReceivedError(webView, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                Logger.error(TAG, "onReceivedHttpError:" + request.getUrl());
                super.onReceivedHttpError(webView, request, errorResponse);
            }
        });

        mWebView_nox5.setWebChromeClient(new MyChromeViewClient());
        this.isUsingX5 = false;
        Logger.trace(TAG, "force use system webview");
    }

    /**
     * Mirrors intiNoneX5Web using the x5 classes. The differences are that true is passed to
     * filterWithFakeWeb and that isUsingX5 comes from the x5 extension instead of being forced
     * false.
     */
    public void initX5Web(JSApi jsApi) {
        if (AppApplication.runtimeConfig.getDebug())
            wendu.x5dsbridge.DWebView.setWebContentsDebuggingEnabled(true);

        //webseting设置
        com.tencent.smtt.sdk.WebSettings webseting = mWebView_x5.getSettings();
        webseting.setTextZoom(100);
        String uagent = webseting.getUserAgentString();
        webseting.setMediaPlaybackRequiresUserGesture(false);
        mWebView_x5.getSettings().setUserAgentString(uagent + "; " + AppApplication.runtimeConfig.getGtype() + "/android v" + CommonUtils.getSoftwareVersionName(this));
        // 加入js
        mWebView_x5.addJavascriptObject(jsApi, null);
        //去掉滚动条
        mWebView_x5.setHorizontalScrollBarEnabled(false);
        mWebView_x5.setVerticalScrollBarEnabled(false);
        mWebView_x5.setScrollContainer(false);
        // 为webView设置webViewClient
        mWebView_x5.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webview, String url) {
                // 如果页面中链接，如果希望点击链接继续在当前browser中响应，调用view.loadUrl(url);
                // 如果不是http或者https链接，交给别的app处理
                if (url != null && !url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }

                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webview, url);
            }

            @Override
            public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView webView, String url) {
                // 对X5进行拦截
                return (com.tencent.smtt.export.external.interfaces.WebResourceResponse) FakeWebServer.filterWithFakeWeb(mContext, url, true);
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
                Logger.error(TAG, "onReceivedError1:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                failUrl = failingUrl;
                mWebView_x5.loadUrl("file:///android_asset/go404.html");
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request, com.tencent.smtt.export.external.interfaces.WebResourceError error) {
                Logger.error(TAG, "onReceivedError2:" + request.getUrl());
                super.onReceivedError(webView, request, error);
            }

            @Override
            public void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request, com.tencent.smtt.export.external.interfaces.WebResourceResponse errorResponse) {
                Logger.error(TAG, "onReceivedHttpError:" + request.getUrl());
                super.onReceivedHttpError(webView, request, errorResponse);
            }
        });
        mWebView_x5.setWebChromeClient(new MyX5ChromeViewClient());
        isUsingX5 = mWebView_x5.getX5WebViewExtension() != null;
        if (isUsingX5) Logger.trace(TAG, "using x5 kernel");
    }

    /**
     * 初始化浏览器
     */
    @SuppressLint("JavascriptInterface")
    protected void initWeb() {
        // 加入js
        jsApi = new JSApi(mContext, new JSApi.DWebCallback() {
            @Override
            public void onUidToken(String uid, String token, Runnable cb) {
                //设置本地变量

                AppConfig.setToken(token);
                AppConfig.setUid(uid);
                WSManager.getInstance().init(ApiUtils.getWssUrl());
                DbHelper.initDb(uid, cb);
                FakeWebServer.putInnerDirMap("/fileserver", CommonUtils.getFileServerForUser(AppApplication.getInstance()));
                TrainManager.getInstance().checkUploadFail(AppConfig.getUid());

                handler.postDelayed(() -> {
                    RedLimitHelper.fetchRedLimit();
                }, 0);
            }

            @Override
            public void onRefresh() {
                // Reloads the URL that onReceivedError recorded before it switched to the 404
                // page.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(failUrl);
                    }
                }, 1);
            }

            @Override
            public void onRealAuthFinish() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doLoadUrl();
                    }
                }, 1);
            }

            @Override
            public void onQuit(CompletionHandler jshandler) {
                    handler.postDelayed(() -> doQuit(o->{
                        if (jshandler != null) {
                            jshandler.complete();
                        }
                    }), 1);
            }

            @Override
            public void onGoMainWeb() {
                // Replaces this activity with CommonConsts.WebViewClass, passing
                // ApiUtils.getMainUrl as MAIN_URL. overridePendingTransition follows startActivity
                // and finish so that the custom animation applies to this switch.
                Intent intent = new Intent(mContext, CommonConsts.WebViewClass);
                intent.putExtra("MAIN_URL", ApiUtils.getMainUrl(null, (Activity) mContext ));
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
            }

            @Override
            public void onClose() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doClose();
                    }
                }, 1);
            }

            @Override
            public void onExitApp() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitApp();
                    }
                }, 1);
            }

            @Override
            public void onLoadOk() {
                doLoadOk();
            }

            @Override
            public void onShowSplash() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSplash(true);
                    }
                }, 1);

            }
            @Override
            public JSONObject getScreenParam() {
                JSONObject object = new JSONObject();
                object.put("screenHeight", ScreenUtil.getScreenHeight(mContext));
                object.put("infoAdHeight", 0);
                return object;
            }
            @Override
            public void onSetLightStatusBar(boolean isDark) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeStatusBarColor(isDark);
                    }
                }, 1);
            }

            @Override
            // 其实就是Activity Start以及ActivityForResult处理
            public void onNewUrl(String url, String title, Boolean ad, Boolean needWeixin, Boolean bar, Boolean x5) {
                Intent intent = new Intent(mContext, CommonConsts.NewWebClass);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                if (ad != null)
                    intent.putExtra("needad", ad);
                if (needWeixin != null)
                    intent.putExtra("need_weixin", needWeixin);
                if (bar != null)
                    intent.putExtra("bar", bar);
                if (x5 != null)
                    intent.putExtra("x5", x5);
                startActivityForResult(intent, CHILDWEBVIEW_RESULTCODE);
                overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
            }

            @Override
            public boolean isUsingX5() {
                return isUsingX5;
            }

            @Override
            public void onRegisterWeixinReceiver() {
                registerWeixinReceiver();
            }

            @Override   /*开始通话*/
            public void onStartTalk(Long aid) {
                handler.postDelayed(() -> goWithPermission(() -> {
                            MessageManager.getInstance().startTalking(aid, BaseActivity.this, () -> {
                                registerPhonseReceiver();
                            }, () -> {
                            });
                        } , () -> {
                            MessageManager.getInstance().startTalking(aid, BaseActivity.this, () -> {
                                registerPhonseReceiver();
                            }, () -> {
                            });
                        },
                        () -> {
                            MessageManager.getInstance().notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(), "缺少权限");
                        }
                ), 1);
            }

            public void onStopTalk() { /*停止通话*/
                handler.postDelayed(() -> {MessageManager.getInstance().stopTalking(null);}, 1);
            }

            @Override
            public void onStartVoiceRecognize() {   //开始录音转为文字
                handler.postDelayed(() -> {
                    XunfeiHelper.InitRecognize(BaseActivity.this);   // xunfei先初始化，防止权限弹出异常
                    goWithPermission(() -> MessageManager.getInstance().startVoiceRecognize(), () -> MessageManager.getInstance().notifyRecognizeResult(true, null, ""), () -> MessageManager.getInstance().notifyRecognizeResult(true, "缺少权限", ""));
                }, 1);
            }

            @Override
            public void onStopVoiceRecognize() {   //停止录音转为文字
                handler.postDelayed(() -> MessageManager.getInstance().stopVoiceRecognize(), 1);
            }

            @Override
            public void onSaveChatNotify() { //保存会话的通知
                // Forwards the notice to the page as "saveChatNotify" on the main thread.
                handler.post(()->{
                    if (mWebView != null) {
                        mWebView.callHandler("saveChatNotify", new Object[]{});
                    }
                });
            }
            @Override
            public void save2Album(String rpath) {
                // Below API 29 it asks for WRITE_EXTERNAL_STORAGE but calls doSave2Album in all
                // three outcomes, so a refusal still attempts the save and reports the result by
                // toast. From Q on, no permission is requested.
                handler.post(()->{
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        PermissionDialog.goWithPermission(BaseActivity.this, () -> {doSave2Album(rpath);}
                        , () -> {doSave2Album(rpath);}
                        ,() -> {doSave2Album(rpath);}
                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    } else {
                        doSave2Album(rpath);
                    }
                });
            }

            @Override
            public void onOcr(Boolean camera, CompletionHandler<JSONObject> webhandler) {
                DbHelper.OpComplete<Bitmap> _photoHandler = (bitmap)-> {
                    callWebOcrHandler(bitmap, webhandler);
                };
                PhotoParam photoParam = new PhotoParam();
                photoParam.setCrop(false);
                photoParam.setCompressSize(1024);
                handler.post(() -> {
                    if (camera) {
                        PermissionDialog.goWithPermission(BaseActivity.this, () -> {doTakePhoto(photoParam, _photoHandler);}
                                , () -> {doTakePhoto(photoParam, _photoHandler);}
                                ,() -> {webhandler.complete(null);}
                                , new String[]{Manifest.permission.CAMERA});
                    } else {
                        doSelectPhoto(photoParam, _photoHandler);
                    }
                });
            }

            @Override  // 拍照
            public void onTakePhoto(PhotoParam param, CompletionHandler<String> webhandler) {
                DbHelper.OpComplete<Bitmap> _photoHandler = (bitmap)-> {
                    callWebPhotoHandler(bitmap, webhandler);
                };
                handler.post(() -> PermissionDialog.goWithPermission(BaseActivity.this, () -> {
                    doTakePhoto(param, _photoHandler);
                }, () -> {
                    doTakePhoto(param, _photoHandler);
                }, () -> {webhandler.complete(null);}, new String[]{Manifest.permission.CAMERA}));
            }

            @Override // 选择照片
            public void onSelectPhoto(PhotoParam param, CompletionHandler<String> webhandler) {
                DbHelper.OpComplete<Bitmap> _photoHandler = (bitmap)-> {
                    callWebPhotoHandler(bitmap, webhandler);
                };
                handler.post(() -> {
                    doSelectPhoto(param, _photoHandler);
                });
            }

            @Override
            public void onSelectFile(CompletionHandler<JSONObject> webhandler) {
                handler.post(() -> {
                    Runnable cb = () -> { doSelectFile((jsonObject) -> webhandler.complete(jsonObject)); };
                    PermissionDialog.goWithPermission(BaseActivity.this, cb, cb, () -> {webhandler.complete(null);}, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                });
            }

        });

        // mWebView is assigned before the init call and before jsApi.setWebView, so the bridge and
        // the lifecycle notifications target the same view that doLoadUrl then loads.
        if (WEBVIEW_X5) {
            mWebView = mWebView_x5;
            initX5Web(jsApi);
        } else {
            mWebView = mWebView_nox5;
            intiNoneX5Web(jsApi);
        }
        Logger.trace(TAG, "loading url:" + url);
        jsApi.setWebView(mWebView);
        doLoadUrl();
    }

    /**
     * mWebView must already be set by initWeb.
     */
    public void doLoadUrl() {
        mWebView.loadUrl(url);
    }

    public void doQuit(DbHelper.OpComplete jshandler) {
        CommonUtils.logout(jshandler);

    }

    protected void exitApp() {
        // finish runs first, then System.exit(0) ends the whole process, including every other
        // activity.
        finish();
        System.exit(0);
    }

    /**
     * 显示启动画面，由调用者确定什么时候，以及如何释放
     *
     */
    protected void showSplash(boolean onlyShow) {
        Intent intent = new Intent(this, SplashActivity.class);
        Logger.trace(TAG, "show splash");
        if (onlyShow) {
            intent.putExtra("EXTRA_ONLY_SHOW", true);
        }
        this.startActivity(intent);
        overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
    }

    public void refreshStatusBarColor() {
        StatusBarUtil.setLightStatusBar(this, isDarkStatusBar);
    }


    /**
     * 剪裁图片
     *
     * @param uri
     */
    private void cropPhoto(Uri uri) {
        toDelete.add(uri.getPath());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (photoParam != null && photoParam.getCropSize() != null && photoParam.getCropSize() > 0) {
            String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER.toLowerCase() : null;
            if (manufacturer != null && (manufacturer.contains("huawei") || manufacturer.contains("honor"))) {
                intent.putExtra("aspectX", 9999);
                intent.putExtra("aspectY", 9998);
            } else {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            }
            intent.putExtra("outputX", photoParam.getCropSize());
            intent.putExtra("outputY", photoParam.getCropSize());
        }

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        // With return-data false, the cropped image is read back from tempFile instead of from the
        // result Intent.
        intent.putExtra("return-data", false);

        //创建a存放照片的文件
        File dir = this.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        tempFile = new File(dir, System.currentTimeMillis() + "_crop_temp" + ".png");
        toDelete.add(tempFile.getAbsolutePath());
        Uri outputUri = FileProvider.getUriForFile(this,"com.talbeto.brain.fileprovider", tempFile); // 通过FileProvider创建一个content类型的Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        grantPermissionFix(intent, outputUri);

        try {
            startActivityForResult(intent, CROP_TAKE_PHOTO_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {   // 没有可裁剪的应用
            callPhotoHandler((Bitmap) null);
        }
    }

    /**
     * Grants read and write on outputUri to the first activity that resolves the intent, clears
     * the action and pins the intent to that component, so the launched app is the one holding the
     * grant. When nothing resolves, the action is only cleared.
     */
    private void grantPermissionFix(Intent intent, Uri outputUri) {
        // 下面这句话，可以保证在所有的机型中，对文件授权
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo: resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setAction(null); // 清空，防止重复
            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            return;
        }
        grantUriPermission("com.android.camera.action.CROP", outputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(null); // 清空，防止重复
    }

    /**
     * Deletes each collected path as a best effort; failures are ignored and the list is emptied
     * anyway, so a file that could not be deleted is not tried again.
     */
    private void clearFile() {
        if (toDelete != null && (toDelete.size() != 0)) {
            try{
                //删除缓存
                for (int i=0; i<toDelete.size(); i++){
                    if (!TextUtils.isEmpty(toDelete.get(i))) {
                        try {
                            File file = new File(toDelete.get(i));
                            file.delete();
                        }catch (Exception ex1){}
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            toDelete.clear();
        }
    }

    /**
     * After recycle the bitmap's pixels cannot be used, so callers must finish encoding before
     * calling this.
     */
    private void releaseBitMap(Bitmap bitmap){
        if (bitmap != null){
            bitmap.recycle();
        }
    }

    /**
     * Writes the encoded bitmap to msc/ocr.png, replacing any previous file, and passes that path
     * to BaiduHelper.ocr. A non-empty result maps "/fileserver/ocr.png" to the file and completes
     * with path, name, result, and also size and dimensions when known; an empty result completes
     * null. Recycling right after starting OCR is possible because only the written bytes are
     * needed afterwards.
     */
    private void callWebOcrHandler(Bitmap bitmap, CompletionHandler<JSONObject> _handler) {
        if (bitmap != null) {
            final String ocrPath = mContext.getExternalFilesDir("msc").getAbsolutePath() + "/ocr.png" ;
            File file = new File(ocrPath);
            try {
                if  (file.exists())
                    file.delete();
            } catch (Exception ex) {
                Logger.trace(TAG, "remove old ocr file error");
            }

            BitmapInfo bitmapInfo = getOutputByte(bitmap);
            if (bitmapInfo != null) {
                CommonUtils.saveStream2File(bitmapInfo.getByteArray(), ocrPath);
            }
            BaiduHelper.ocr(ocrPath, (result)->{
                if (_handler != null) {
                    if (!TextUtils.isEmpty(result)) {
                        FakeWebServer.putInnerFileMap("/fileserver" +  "/ocr.png" ,  ocrPath);
                        JSONObject obj = new JSONObject();
                        obj.put("path", ocrPath);
                        obj.put("name", selectPhotoName);
                        obj.put("result", result);
                        if (photoSize != null) {
                            obj.put("size", photoSize);
                        }

                        if (bitmapInfo != null) {
                            obj.put("height", bitmapInfo.getHeight());
                            obj.put("width", bitmapInfo.getWidth());
                        }
                        _handler.complete(obj);
                    } else {
                        _handler.complete(null);
                    }
                }
            });

            releaseBitMap(bitmap);
        } else {
            _handler.complete(null);
        }
        // ocr.png is never added to toDelete, so it stays in place for the pending OCR call and
        // the fileserver mapping.
        clearFile();
    }

    /**
     * Scales the bitmap with bitmapThumbnail when compressSize is set. It encodes as JPEG only
     * when the format is "jpg" and as PNG otherwise, at compressQuality or 100 (PNG ignores
     * quality). Width and height are those of the scaled bitmap. Returns null for a null bitmap or
     * on any exception. photoParam must have been set by doTakePhoto or doSelectPhoto.
     */
    private BitmapInfo getOutputByte(Bitmap bitmap) {
        if (bitmap != null) {
            BitmapInfo info = new BitmapInfo();
            try(ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                if (photoParam.getCompressSize() != null) {
                    bitmap = CommonUtils.bitmapThumbnail(bitmap, photoParam.getCompressSize());
                }
                int quatity = 100;
                if (photoParam.getCompressQuality() != null) {
                    quatity = photoParam.getCompressQuality();
                }
                Bitmap.CompressFormat fmt = Bitmap.CompressFormat.PNG;
                if ("jpg".equals(photoParam.getFormat())) {
                    fmt = Bitmap.CompressFormat.JPEG;
                }
                bitmap.compress(fmt, quatity, outputStream);
                info.setByteArray(outputStream.toByteArray());
                info.setWidth(bitmap.getWidth());
                info.setHeight(bitmap.getHeight());
            } catch (Exception e) {
                Logger.trace(TAG, "getOutputByte error:" + e.getMessage());
                return null;
            }
            return info;
        }
        return null;
    }

    /**
     * Runs on the thread pool. It returns Base64 text when output is "base64"; otherwise it writes
     * msc/select.png or select.jpg and returns that path, so each call overwrites the previous
     * file. A null bitmap or an encoding failure yields null. The source bitmap is recycled and
     * temp files are cleared after the handler is answered.
     */
    private void callWebPhotoHandler(Bitmap bitmap, CompletionHandler<String> _handler) {
        ThreadPoolManager.submit(()-> {
            String resultPath = null;
            if (bitmap != null) {
                BitmapInfo info = getOutputByte(bitmap);
                if (info != null) {
                    String postfix = "png" ;
                    if ("jpg".equals(photoParam.getFormat())) {
                        postfix = "jpg";
                    }
                    if ("base64".equals(photoParam.getOutput())) {
                        resultPath = new String(Base64.encode(info.getByteArray()));
                    } else {
                        resultPath = mContext.getExternalFilesDir("msc").getAbsolutePath() + "/select." + postfix;
                        CommonUtils.saveStream2File(info.getByteArray(), resultPath);
                    }
                }
            }
            releaseBitMap(bitmap);
            if (_handler != null)
                _handler.complete(resultPath);

            clearFile();
        });
    }

    /**
     * Final step of every photo flow. Temp files are removed first, and photoSize is reset when
     * there is no image so that an old size is not reported. photoHandler is invoked and then
     * cleared.
     */
    private void callPhotoHandler(Bitmap bitmap) {
        clearFile();
        if (bitmap == null) {
            photoSize = null;
        }
        if (photoHandler != null) {
            photoHandler.complete(bitmap);
            photoHandler = null;
        }
    }

    private void callPhotoHandler(Uri uri) {
        // On the thread pool, queues the uri path for deletion, takes available() as the size
        // estimate, decodes the stream, and passes the result on to callPhotoHandler(Bitmap), with
        // null on any failure.
        ThreadPoolManager.submit(()-> {
            Bitmap bitmap = null;
            if (uri != null) {
                toDelete.add(uri.getPath());
                try (InputStream inputStream = mContext.getContentResolver().openInputStream(uri)) {
                    photoSize = Long.valueOf(inputStream.available());
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception ex) {
                    Logger.trace(TAG, "callPhotoHandler by uri error:" + ex.getMessage());
                }
            }
            callPhotoHandler(bitmap);
        });
    }

    private void callPhotoHandler(String path) {
        // Same as the Uri variant but reads a file path; an empty path goes straight to a null
        // bitmap.
        ThreadPoolManager.submit(()-> {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(path)) {
                toDelete.add(path);
                try (FileInputStream inputStream = new FileInputStream(path)) {
                    photoSize = Long.valueOf(inputStream.available());
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception ex) {
                    Logger.trace(TAG, "callPhotoHandler by path error:" + ex.getMessage());
                }
            }
            callPhotoHandler(bitmap);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result first clears PermissionDialog's go-to-settings state and is offered to
        // UMShareAPI; after that, the request code selects one branch.
        super.onActivityResult(requestCode, resultCode, data);
        PermissionDialog.removeGoSetting();
        if (requestCode == REQUEST_PERMISSON_CODE)
            PermissionDialog.onActivityResult();
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (WEBVIEW_X5) {
                if (null == mUploadMessage_x5 && null == mUploadCallbackAboveL_x5) {
                    return;
                }
                // Null when the picker was cancelled or returned no Intent, which still releases
                // the page's pending file input.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                // The array callback from onShowFileChooser takes priority over the single-Uri
                // one, and onActivityResultAboveL builds its value from the full result Intent.
                if (mUploadCallbackAboveL_x5 != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (mUploadMessage_x5 != null) {

                    mUploadMessage_x5.onReceiveValue(result);
                    mUploadMessage_x5 = null;
                }
            } else {
                if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                    return;
                }
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        } else if (requestCode == CHILDWEBVIEW_RESULTCODE) {
            // The page is told the child closed, whatever result code came back.
            Logger.trace(TAG, "childViewClose:");
            if (mWebView != null) {
                mWebView.callHandler("childViewClose", new Object[]{});
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            Logger.trace(TAG, "CAMERA_REQUEST_CODE:");
            if (resultCode == RESULT_OK) {

                // The camera has written into tempFile. The reported name follows the
                // "yyyyMMddHHmmss" pattern plus ".jpg".
                selectPhotoName = String.format("%s.jpg", CommonUtils.formatDate(new Date(), "yyyyMMddHHmmss"));

                Uri mOutPutFileUri = null;
                try {
                    // The file is wrapped again as a FileProvider uri on API 24 and up, or as a
                    // file uri before that. Depending on photoParam.getCrop, it then goes to the
                    // cropper or is decoded directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    //如果在Android7.0以上,使用FileProvider获取Uri
                        mOutPutFileUri = FileProvider.getUriForFile(this, "com.talbeto.brain.fileprovider", tempFile);
                    } else {    //否则使用Uri.fromFile(file)方法获取Uri
                        mOutPutFileUri = Uri.fromFile(tempFile);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error(TAG, "activity result CAMERA_REQUEST_CODE error" + ex.getMessage());
                }

                if (mOutPutFileUri == null) {
                    callPhotoHandler((Bitmap) null);
                } else {
                    if (Boolean.TRUE.equals(photoParam.getCrop())) {
                        cropPhoto(mOutPutFileUri);
                    } else {
                        callPhotoHandler(mOutPutFileUri);
                    }
                }
            } else {
                callPhotoHandler((Bitmap) null);
            }
        } else if (requestCode == DICM_REQUEST_CODE) {
            Logger.trace(TAG, "DICM_REQUEST_CODE:");
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                String path = UriFileUtils.getPath(mContext, uri);
                // The name is the last path segment, so "/a/b/IMG_1.png" gives "IMG_1.png"; when
                // no path can be resolved, a timestamp name is used.
                if (StringUtils.isEmpty(path)) {
                    selectPhotoName = String.format("%s.jpg", CommonUtils.formatDate(new Date(), "yyyyMMddHHmmss"));
                } else {
                    int pos = path.lastIndexOf("/");
                    selectPhotoName = path.substring(pos >= 0 ? pos + 1 : 0);
                }


                // The picked image is copied on the thread pool to msc/<millis>.png, so the crop
                // or decode step works on a file the app owns. The copy becomes tempFile and is
                // queued for deletion.
                ThreadPoolManager.submit(() -> {
                    File file = new File(getExternalFilesDir("msc"), System.currentTimeMillis() + ".png");
                    tempFile = file;
                    FileUtils.copyStream(uri, file);
                    toDelete.add(file.getAbsolutePath());
                    Uri mOutPutFileUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    //如果在Android7.0以上,使用FileProvider获取Uri
                        mOutPutFileUri = FileProvider.getUriForFile(this, "com.talbeto.brain.fileprovider", file);
                    } else {    //否则使用Uri.fromFile(file)方法获取Uri
                        mOutPutFileUri = Uri.fromFile(file);
                    }
                    if (Boolean.TRUE.equals(photoParam.getCrop())) {
                        cropPhoto(mOutPutFileUri);
                    } else {
                        callPhotoHandler(mOutPutFileUri);
                    }
                });
            } else {
                callPhotoHandler((Bitmap) null);
            }
        } else if (requestCode == CROP_SELECT_PHOTO_REQUEST_CODE) {
            Logger.trace(TAG, "CROP_SELECT_PHOTO_REQUEST_CODE:");
            if (resultCode == RESULT_OK && tempFile != null) {
                Logger.trace(TAG, "-----------try to read:" + tempFile.getAbsolutePath());
                callPhotoHandler(tempFile.getAbsolutePath());
            } else {
                callPhotoHandler((Bitmap) null);
            }
        } else if (requestCode == CROP_TAKE_PHOTO_REQUEST_CODE) {
            Logger.trace(TAG, "CROP_TAKE_PHOTO_REQUEST_CODE:");
            // cropPhoto uses this code for both camera and gallery crops; the cropped image is in
            // tempFile.
            if (resultCode == RESULT_OK && tempFile != null) {
                Logger.trace(TAG, "-----------try to read:" + tempFile.getAbsolutePath());
                callPhotoHandler(tempFile.getAbsolutePath());
            } else {
                callPhotoHandler((Bitmap) null);
            }

        } else if (requestCode == FILE_REQUEST_CODE) {
            Logger.trace(TAG, "FILE_REQUEST_CODE:");
            // A cancelled or failed pick answers the page with an empty JSON object.
            if (resultCode == RESULT_OK) {
                callFileHanler(data == null ? null : data.getData());
            } else {
                callFileHanler(null);
            }
        }
    }

    /**
     * An empty object means nothing was chosen; path and size are added only when present. The
     * handler is left set, so the next call reuses it until doSelectFile replaces it.
     */
    private void callSelectFileHandler(String path, Long size) {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(path)) {
            jsonObject.put("path", path);
        }

        if (size != null) {
            jsonObject.put("size", size);
        }
        if (selectFileHandler != null) {
            selectFileHandler.complete(jsonObject);
        }
    }

    /**
     * Copies the chosen document into TrainManager's temp store, named after the last segment of
     * its display name or a "yyyyMMdd_HHmmss" fallback. A name without a dot gets the extension
     * that SupportedMimeType.getExtByMime gives for the uri's MIME type, so "report.pdf" is kept
     * while "report" gains one. The copy and the reply run on the thread pool.
     */
    private void callFileHanler(Uri uri) {
        if (uri != null) {

            String path = uri.getPath();
            if (path.lastIndexOf("/") >= 0) {
                String fileName = null;
                DocumentFile documentFile =  DocumentFile.fromSingleUri(mContext, uri);
                if (documentFile != null) {
                    fileName = documentFile.getName();
                }
                if (fileName != null) {
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);  // 只取名字的最后一段，副本留在临时目录内
                }

                if (StringUtils.isEmpty(fileName)) {
                    fileName = CommonUtils.formatDate(new Date(), "yyyyMMdd_HHmmss");
                }

                if (fileName.indexOf(".") < 0) {
                    String ext = SupportedMimeType.getExtByMime(AppApplication.getInstance().getContentResolver().getType(uri));
                    fileName += "." + ext;
                }
                String store = String.format("%s/%s", TrainManager.getInstance().getTempStorePath(), fileName);
                ThreadPoolManager.submit(()-> {
                    FileUtils.copyStream(uri, new File(store));
                    callSelectFileHandler(store, new File(store).length());
                });
                return;
            } else {
                Logger.error(TAG, "can't get filename from uri path:" + path);
            }
        }
        // Reached for a null uri or a path without "/"; the page receives an empty object.
        callSelectFileHandler(null, null);
    }

    @SuppressLint("NewApi")
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHILDWEBVIEW_RESULTCODE) {
            Logger.trace(TAG, "childViewClose:");
            if (mWebView != null) {
                mWebView.callHandler("childViewClose", new Object[]{});
            }
            return;
        }

        // Returns unless this is the file-chooser result and the array callback for the active
        // WebView kind is set.
        if (requestCode != FILECHOOSER_RESULTCODE || (!WEBVIEW_X5 && mUploadCallbackAboveL == null || WEBVIEW_X5 && mUploadCallbackAboveL_x5 == null)) {
            return;
        }
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // A multi-select ClipData fills one entry per item, but a non-null data string
                // then replaces the array with that single Uri. For example, a three-item clip
                // with no data string yields three Uris, while any pick with a data string yields
                // one.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // The callback is cleared after one delivery; results stay null on cancel.
        if (WEBVIEW_X5) {
            mUploadCallbackAboveL_x5.onReceiveValue(results);
            mUploadCallbackAboveL_x5 = null;
        } else {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * 微信授权码广播接收
     */
    public class WxBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.trace(TAG, "onReceive:" + intent.getAction());
            if (TextUtils.equals(action, CommonConsts.WX_CODE)) {
                String result = intent.getStringExtra(CommonConsts.WX_CODE);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                Logger.trace(TAG, "weixinAuthCode::" + result);
                if (mWebView != null) {
                    mWebView.callHandler("weixinAuthCode", new Object[]{result});
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionDialog receives every permission result, so it can run the callbacks it was
        // given in goWithPermission.
        PermissionDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Requests microphone, phone state and Bluetooth: BLUETOOTH_CONNECT on API 31 and up, and
     * BLUETOOTH plus BLUETOOTH_ADMIN before that. The three Runnables are passed to
     * PermissionDialog unchanged.
     */
    public void goWithPermission(Runnable cb, Runnable gotCb, Runnable failCb) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= 31) {
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            permissionList.add(Manifest.permission.BLUETOOTH);
            permissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        PermissionDialog.goWithPermission((Activity) mContext, cb,
                gotCb , failCb
                , permissionList.toArray(new String[]{}));
    }


    private void doSave2Album(String rpath) {
        boolean ret = false;
        try {
            // The file URL is the user's file server base, then "/", then rpath. The toast reports
            // success only when SaveUtils returns true; an exception leaves ret false and reports
            // failure.
            String fileUrl = CommonUtils.getFileServerForUser(mContext) + "/" + rpath;
            ret = SaveUtils.saveImgFileToAlbum(mContext, fileUrl);
        } catch(Exception ex) {
            ex.printStackTrace();
            Logger.error(TAG, "save2Album:" + ex.getStackTrace());
        }
        Toast.makeText(mContext, ret ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
    }

    private void doSelectFile(DbHelper.OpComplete<JSONObject> webhandler) {
        this.selectFileHandler = webhandler;

        String[] mineTypes = {SupportedMimeType.Pdf.getMime(),
                SupportedMimeType.Txt.getMime(),
                SupportedMimeType.Docx.getMime(),
                SupportedMimeType.Pptx.getMime(),
                SupportedMimeType.Epub.getMime()};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mineTypes);
        startActivityForResult(
                Intent.createChooser(intent, "选择文件"),
                FILE_REQUEST_CODE);
    }

    /**
     * Stores the handler and params for onActivityResult, marks the request as non-camera, and
     * opens the image picker under DICM_REQUEST_CODE.
     */
    private void doSelectPhoto(PhotoParam param, DbHelper.OpComplete<Bitmap> webhandler) {
        this.photoHandler = webhandler;
        this.photoParam = param;
        photoParam.setCamera(false);
        // 从相册/内存画像Intent
        Intent intent1 = new Intent(Intent.ACTION_PICK);
        intent1.setType("image/*");
        startActivityForResult(intent1, DICM_REQUEST_CODE);
    }

    private void doTakePhoto(PhotoParam param, DbHelper.OpComplete<Bitmap> webhandler) {
        this.photoHandler = webhandler;
        this.photoParam = param;
        param.setCamera(true);
        //创建a存放照片的文件
        File dir = this.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        tempFile = new File(dir, System.currentTimeMillis() + ".png");
        toDelete.add(tempFile.getAbsolutePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this,"com.talbeto.brain.fileprovider", tempFile); // 通过FileProvider创建一个content类型的Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private void registerPhonseReceiver() {
        // Registers only once; the receiver listens for outgoing calls and phone-state changes.
        if (phoneReceiver != null) return;

        phoneReceiver = new PhoneReceiver();
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        receiverFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneReceiver, receiverFilter);
    }
    private void unRegisterPhoneReceiver() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
        }
    }
    /**
     * Empty hooks for subclasses: doClose runs when the page calls onClose (posted to handler),
     * and doLoadOk runs on onLoadOk.
     */
    protected void doClose() {
    }

    protected void doLoadOk() {

    }

    /**
     * Shows each JS alert() as a toast and confirms it right away, so script continues without a
     * blocking dialog; it also copies the current URL into url.
     */
    class MyChromeViewClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            url = webView.getUrl();

        }

        /**
         * This one-argument form accepts any file type; the other forms and onShowFileChooser
         * always request images, whatever acceptType or chooser params say.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        //For Android  >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that filePathCallback will be invoked, which
            // onActivityResultAboveL does once the picker returns.
            mUploadCallbackAboveL = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            return true;
        }
    }

    /**
     * Same behaviour as MyChromeViewClient, using the x5 classes and the x5 upload-callback fields
     * that onActivityResult reads when WEBVIEW_X5 is true.
     */
    class MyX5ChromeViewClient extends com.tencent.smtt.sdk.WebChromeClient
    {

        @Override
        public boolean onJsAlert(com.tencent.smtt.sdk.WebView view, String url, String message, com.tencent.smtt.export.external.interfaces.JsResult result)
        {

            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress)
        {
            url = webView.getUrl();

        }

        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg)
        {

            mUploadMessage_x5 = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback uploadMsg, String acceptType)
        {
            mUploadMessage_x5 = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

        }

        //For Android 4.1
        @Override
        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType, String capture)
        {
            mUploadMessage_x5 = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

        }

        //For Android  >= 5.0
        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView,
                                         com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback,
                                         com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams)
        {
            mUploadCallbackAboveL_x5 = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

            return true;
        }
    }
}
