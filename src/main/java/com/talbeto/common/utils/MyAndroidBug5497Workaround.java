/*
 * Resizes a view so it fits above the soft keyboard and tells its page when the keyboard appears
 * or goes. assistActivity registers a global layout listener on the view. On each layout pass the
 * listener measures the visible window height plus the status bar height. When that value changes,
 * it sets the view's layout height and calls a keyBoardOn or keyBoardOff handler on the view as an
 * HddWebView.
 */
package com.talbeto.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talbeto.common.AppApplication;
import com.talbeto.common.view.HddWebView;

/**
 * 针对全屏模式下布局被输入法遮挡的bug,提供的解决方案
 */
public class MyAndroidBug5497Workaround {

    //需要随键盘调整高度的视图
    private View mChildOfContent;

    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int usableHeightPrevious;

    //该视图的Layout参数，通过设置这个参数，来自动铺满除键盘外的剩余空间
    private ViewGroup.LayoutParams frameLayoutParams;

    public static void assistActivity(View activityRootView) {
        // No reference is kept here; the registered listener keeps the instance reachable.
        new MyAndroidBug5497Workaround(activityRootView);
    }

    private MyAndroidBug5497Workaround(View activityRootView) {
        mChildOfContent = activityRootView;
        mChildOfContent.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {//说明状态栏与键盘变化了
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;
            // Example: a root of 2000 px and a usable height of 1200 px differ by 800, above 500,
            // so the keyboard is taken as shown and the height becomes 1200.
            if (heightDifference > (rootViewHeight / 4)) {
                // 键盘被拉起来了.
                frameLayoutParams.height = rootViewHeight - heightDifference;
                ((HddWebView) mChildOfContent).callHandler("keyBoardOn");
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = rootViewHeight;
                ((HddWebView) mChildOfContent).callHandler("keyBoardOff");
            }
            mChildOfContent.requestLayout(); //请求重新布局
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        //获取当前窗口的可见显示区域
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top) + ScreenUtil.getStatusHeight(AppApplication.getInstance());//可见区域高度+状态栏高度
    }
}
