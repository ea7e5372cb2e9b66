/*
 * Application subclass that holds process-wide static state: the instance, the runtime config, a
 * root directory and flags read by other code. onCreate records the instance, initialises the
 * xUtils library and calls ThirdPartySDKHelper.initNoPrivacy before marking the app initiated.
 */
package com.talbeto.common;

import android.app.Application;

import com.talbeto.brain.BrainRuntimeConfig;
import com.talbeto.common.config.IRuntimeConfig;
import com.talbeto.common.utils.ForegroundCallbacks;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.ThirdPartySDKHelper;

import org.xutils.x;

public class AppApplication extends Application {
    private static final String TAG = AppApplication.class.getSimpleName();

    private static AppApplication instance;
    private static String rootDir;

    public static IRuntimeConfig runtimeConfig = new BrainRuntimeConfig();
    /**
     * This is written last in onCreate; because the field is volatile, a thread that reads true
     * also sees the instance assigned before it.
     */
    public static volatile boolean initiated = false;
    public static String oaid;
    public static ForegroundCallbacks.Listener foregroundCallbacksListener;

    public static AppApplication getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static void setRootDir(String dir) {
        rootDir = dir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        ThirdPartySDKHelper.initNoPrivacy(this);
        initiated = true;
    }

    /**
     * OAID comes from the device vendor's MSA service; this build links none, so oaid stays null.
     */
    public void tryGetOaid() {
        Logger.trace(TAG, "no oaid provider, oaid=" + oaid);
    }
}
