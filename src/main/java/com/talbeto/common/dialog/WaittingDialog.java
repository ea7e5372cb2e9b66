/*
 * Shows a loading dialog with an animated indicator and stretches its window to the display's full
 * pixel size. The constructor keeps the cancel flag, and onCreate inflates the layout, resizes the
 * window, tints the indicator and then applies the flag.
 */
package com.talbeto.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talbeto.brain.R;
import com.wang.avi.AVLoadingIndicatorView;

public class WaittingDialog extends Dialog {
    private final String TAG = "WaitingDialog";

    private Context mContext;
    /**
     * Applied in onCreate; when false, pressing back does not dismiss the dialog.
     */
    private boolean mCancelAble;

    private FrameLayout mBg;
    private AVLoadingIndicatorView mWattingView;

    public WaittingDialog(Context context, boolean cancelAble) {
        super(context, R.style.loading_dialog);
        mContext = context;
        mCancelAble = cancelAble;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);
        setParams(getWindow().getAttributes());
        initView();
        setCancelable(mCancelAble);
        updateView();
    }

    private void initView() {
        mWattingView = findViewById(R.id.waiting);
        // The ARGB literal's leading FF makes the indicator fully opaque.
        mWattingView.setIndicatorColor(0xFF0086E9);
    }

    private void updateView() {

    }

    private void setParams(WindowManager.LayoutParams lay) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Uses the display metrics in pixels, so the window matches the screen size.
        lay.height = dm.heightPixels;
        lay.width = dm.widthPixels;
    }
}
