/*
 * Sets up app storage and third-party SDKs at startup in two stages. initNoPrivacy prepares
 * preferences and, when the runtime config enables it, MMKV; it also clears local config when the
 * storage key prefix has changed. init runs once per process and sets up the logger, the root data
 * directory, the X5 web engine, WeixinHelper, XunfeiHelper, BaiduHelper and, in the main process
 * only, Umeng analytics and sharing, the WebView data directory and foreground/background
 * forwarding. Most ids and switches are read from AppApplication.runtimeConfig.
 */
package com.talbeto.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.talbeto.common.AppApplication;
import com.talbeto.common.AppPreferences;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.service.WebUpdateService;
import com.talbeto.common.utils.baidu.BaiduHelper;
import com.talbeto.common.web.FakeWebServer;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.socialize.PlatformConfig;
import com.yanzhenjie.andserver.util.IOUtils;
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ThirdPartySDKHelper {
    private static final String TAG = ThirdPartySDKHelper.class.getSimpleName();
    private static volatile String mmkv_dir;
    /**
     * Set on the first call to init so that later calls return immediately.
     */
    private static boolean inited = false;
    /**
     * Holds the success flag from the X5 view-init callback; it stays false until that callback
     * runs.
     */
    public static volatile boolean isX5Finish = false;
    /**
     * Timestamp taken just before initX5Environment, used to log elapsed time in the X5 callbacks.
     */
    private static Long start;
    public static void initNoPrivacy(Context context) {
        initPref(context);
        initMMKV(context);
        // When the configured prefix differs from the saved one, local config is cleared and the
        // new prefix saved, so settings stored under another prefix are not reused; an empty
        // configured prefix skips this check.
        if (!StringUtils.isEmpty(CommonUtils.getStorageKeyPrefix())) {
            var oldKey = AppConfig.getStoragePrefix();
            var newKey = CommonUtils.getStorageKeyPrefix();
            if (!newKey.equals(oldKey)) {
                AppConfig.clearLocalConfig();
                AppConfig.saveStoragePrefix();
            }
        }
    }

    private static void initPref(Context context) {
        AppPreferences.initPreferences(context);
    }

    public static void init(Context context) {
        if(inited) {
            return;
        }
        inited = true;
        Logger.init();
        initExternWebPath(context);
        initX5(context);
        initWeixin(context);
        // XunfeiHelper is initialized for every channel except "90213".
        if (!"90213".equals(CommonUtils.getChannel())) {
            XunfeiHelper.init(context);
        }
        BaiduHelper.init(AppApplication.getInstance(), null);

        // UMUtils.isMainProgress limits Umeng sharing, the WebView suffix and lifecycle forwarding
        // to the app's main process.
        if (UMUtils.isMainProgress(context)) {
            initUMShare(context);
            initAd(context);
            initActivityLifeCycleCallback();
        }

    }

    public static void initMMKV(Context context) {
        // MMKV is initialized only when the runtime config enables it, and only once, since the
        // returned root directory is cached in mmkv_dir.
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            if (mmkv_dir == null) {
                mmkv_dir = MMKV.initialize(context);
                Log.e(TAG, "mmkv root: " + mmkv_dir);
            }
        }
    }

    /**
     * On API 28 and later, a process other than the package's default one gets a WebView data
     * directory suffix named after the process, because WebView data cannot be shared between
     * processes there; any exception from the call is ignored.
     */
    public static void initAd(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if (!context.getPackageName().equals(processName)) {//判断不等于默认进程名称
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Each platform (Weixin, QQ, Sina) is configured only when its app id is set, and each uses
     * the file provider authority application id + ".fileprovider".
     * Tencent.setIsPermissionGranted(true) runs unconditionally first.
     */
    private static void initUMSharePlatformSDK() {
        Tencent.setIsPermissionGranted(true);
        if (!TextUtils.isEmpty(AppApplication.runtimeConfig.getWeiXin_Appid())) {
            PlatformConfig.setWeixin(
                    AppApplication.runtimeConfig.getWeiXin_Appid(),
                    AppApplication.runtimeConfig.getWeiXin_Appkey());
            PlatformConfig.setWXFileProvider(
                    AppApplication.runtimeConfig.getApplication_id() + ".fileprovider");
        }

        if (!TextUtils.isEmpty(AppApplication.runtimeConfig.getQQ_Appid())) {
            PlatformConfig.setQQZone(
                    AppApplication.runtimeConfig.getQQ_Appid(),
                    AppApplication.runtimeConfig.getQQ_Appkey());
            PlatformConfig.setQQFileProvider(
                    AppApplication.runtimeConfig.getApplication_id() + ".fileprovider");
        }
        if (!TextUtils.isEmpty(AppApplication.runtimeConfig.getSina_Appid())) {
            // 新浪微博
            PlatformConfig.setSinaWeibo(
                    AppApplication.runtimeConfig.getSina_Appid(),
                    AppApplication.runtimeConfig.getSina_Appkey(),
                    "http://sns.whalecloud.com");
            PlatformConfig.setSinaFileProvider(
                    AppApplication.runtimeConfig.getApplication_id() + ".fileprovider");
        }

    }

    /**
     * Umeng init and the platform setup run on a new thread, so the channel save and signature
     * logging below do not wait for them.
     */
    private static void initUMShare(Context context) {
        // 开启U-App 的日志log模式
        if (AppApplication.runtimeConfig.getDebug()) {
            UMConfigure.setLogEnabled(true);
        }

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // 正式初始化
                        UMConfigure.init(
                                context,
                                AppApplication.runtimeConfig.getUmengAppKey(),
                                AnalyticsConfig.getChannel(context),
                                UMConfigure.DEVICE_TYPE_PHONE,
                                AppApplication.runtimeConfig.getUpushMessageSecret());
                        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                        MobclickAgent.setCatchUncaughtExceptions(true);
                        initUMSharePlatformSDK();
                    }
                })
                .start();

        AppConfig.setChannel(CommonUtils.getChannel());

        String p = AppApplication.runtimeConfig.getApplication_id(); // 要获取签名的包名

        Logger.error(TAG, "-=====================================================================");

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;

        // Reads the signing certificates of the configured application id and logs the MD5 of the
        // first one; a missing package is only logged.
        try {
            pi = pm.getPackageInfo(p, PackageManager.GET_SIGNATURES);
            if (pi == null) {
                Logger.error(TAG, "信息为 null, 包名 = " + p);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "包名没有找到...");
        }

        if (pi != null) {
            Signature[] ss = pi.signatures;
            String md5 = MyMd5.encryptionMD5(ss[0].toByteArray());
            Logger.error(TAG, "======包签名3:" + md5);
        }
    }

    public static void initWeixin(Context context) {
        WeixinHelper.initWeixin(context);
    }

    /**
     * Returns at once if the root directory is already set, so repeated calls keep the first
     * result.
     */
    private static void initExternWebPath(Context context) {
        if (AppApplication.getRootDir() != null) return;
        File externDir = context.getExternalFilesDir(null);
        String appExternPath = externDir == null ? null : externDir.getAbsolutePath();
        if (appExternPath == null) {
            AppApplication.setRootDir(context.getFilesDir().getAbsolutePath());
        } else {
            AppApplication.setRootDir(appExternPath);
        }
        AppApplication.setRootDir(context.getFilesDir().getAbsolutePath());
        // The root becomes the internal files directory plus "/.hdd_" and gtype; for example,
        // gtype 3 gives <files>/.hdd_3.
        AppApplication.setRootDir(String.format("%s/.hdd_%s", AppApplication.getRootDir(), AppApplication.runtimeConfig.getGtype()));
        File root = new File(AppApplication.getRootDir());
        // A plain file at the root path is deleted so that the folder can be created there.
        if (root.exists() && root.isFile()) {
            root.delete();
        }
        IOUtils.createFolder(root);
        // FakeWebServer.tryScanFile runs on its own thread so that startup does not wait for the
        // scan.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        FakeWebServer.tryScanFile();
                    }
                })
                .start();

        // 如果设置了远程更新的地址
        if (!TextUtils.isEmpty(ApiUtils.getWebVerUrl())) {
            Intent it = new Intent(context, WebUpdateService.class);
            context.startService(it);
        }
    }

    /**
     * TBS settings enabling the speedy class loader and dex-loader service are passed before X5
     * init starts, and downloads are then allowed without Wi-Fi.
     */
    public static void initX5(Context context) {
        HashMap map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);


        Logger.error(TAG, "x5 version:" + QbSdk.getTbsVersion(context));
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                isX5Finish = b;
                Logger.error(TAG, "x5 view finished cost:" + (System.currentTimeMillis() - start));
            }

            @Override
            public void onCoreInitFinished() {
                Logger.error(TAG, "x5 core finished cost:" + (System.currentTimeMillis() - start));
            }
        };
        // start is set just before initX5Environment so that both callbacks measure from this
        // point.
        start = System.currentTimeMillis();
        QbSdk.initX5Environment(context, callback);
        QbSdk.setDownloadWithoutWifi(true);
    }

    /**
     * Finds this process's name by matching its pid in the running-process list; it returns null
     * when the list is unavailable, nothing matches, or any exception is thrown.
     */
    private static String getProcessName(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (info.pid == android.os.Process.myPid() && info.processName != null) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards foreground and background transitions to
     * AppApplication.foregroundCallbacksListener, checking it for null on each event so that it
     * can be set or cleared later.
     */
    private static void initActivityLifeCycleCallback() {
        ForegroundCallbacks.init(AppApplication.getInstance());
        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                if (AppApplication.foregroundCallbacksListener != null) {
                    AppApplication.foregroundCallbacksListener.onBecameForeground();
                }
            }

            @Override
            public void onBecameBackground() {
                if (AppApplication.foregroundCallbacksListener != null) {
                    AppApplication.foregroundCallbacksListener.onBecameBackground();
                }
            }
        });
    }
}
