/*
 * Tracks whether any activity of the app is visible by counting started minus stopped activities.
 * Listeners are told when the count goes from 0 to 1 (foreground) or from 1 to 0 (background). One
 * instance is registered with the Application through init, and get returns null until init has
 * run. The time of the latest switch to background is kept in a public static field.
 */
package com.talbeto.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通过Activity生命周期计数判断应用前后台切换
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ForegroundCallbacks.class.getSimpleName();
    private static ForegroundCallbacks instance;
    /**
     * Wall-clock milliseconds of the latest switch to background, or null until the app has gone
     * to background once.
     */
    public static Long lastBackgroupd;

    /**
     * Copy-on-write, so a listener can be added while a callback loop is iterating.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Number of activities started and not yet stopped. Lifecycle callbacks arrive on the main
     * thread.
     */
    private int started;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public static synchronized ForegroundCallbacks init(Application application) {
        // Only the first call registers, so calling init again does not count each activity twice.
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            Logger.trace(TAG, "became foreground");
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 guard keeps the count from going negative when a stop arrives for an
        // activity that started before registration.
        if (started > 0 && --started == 0) {
            lastBackgroupd = System.currentTimeMillis();
            Logger.trace(TAG, "became background");
            for (Listener l : listeners) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
