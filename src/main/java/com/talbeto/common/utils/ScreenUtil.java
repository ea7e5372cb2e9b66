/*
 * Reports pixel heights of the status bar, the bottom navigation bar and the screen.
 */
package com.talbeto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕尺寸，单位px
 */
public class ScreenUtil {

    public static int getStatusHeight(Context context) {
        // Looks up the platform's status_bar_height dimension, and returns 0 when the system
        // defines none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 底部导航栏高度：屏幕真实高度减去可用高度
     */
    public static int getBottomStatusHeight(Context context, Activity activity) {
        // The activity's window manager is used when an activity is given, otherwise the
        // context's.
        WindowManager wm = activity != null ? activity.getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int usable = dm.heightPixels;
        // getMetrics gives the height apps can use and getRealMetrics the full panel, so 2340 real
        // minus 2214 usable gives 126. The result never goes below 0.
        display.getRealMetrics(dm);
        return Math.max(dm.heightPixels - usable, 0);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
