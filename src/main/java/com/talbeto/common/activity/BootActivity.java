/*
 * Sets up the boot screen: applies the boot layout from the runtime config, reads the main URL
 * from the launching intent, keeps one of the two web views according to WEBVIEW_X5, then calls
 * the inherited init(false). The url, web-view and WEBVIEW_X5 members are not declared here, so
 * they come from BaseActivity.
 */
package com.talbeto.common.activity;

import android.os.Bundle;
import android.view.View;

import com.talbeto.brain.R;
import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.Logger;

public class BootActivity extends BaseActivity
{
    private static final String TAG = BootActivity.class.getSimpleName();

    /**
     * Intent extra key whose string value is read into url.
     */
    public static final String MAIN_URL = "MAIN_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.trace(TAG, "onCreate");

        // The layout is set only when the config supplies one, so the lookups below rely on a
        // content view containing both web views.
        if(AppApplication.runtimeConfig.getLayoutActivityBoot() != null){
            setContentView(AppApplication.runtimeConfig.getLayoutActivityBoot());
        }

        url = getIntent().getStringExtra(MAIN_URL);

        mWebView_x5 = findViewById(R.id.x5_webview);
        mWebView_nox5 = findViewById(R.id.webview);
        // The unused view is hidden and its field nulled, leaving exactly one of the two web-view
        // fields non-null before init runs.
        if(WEBVIEW_X5) {
            mWebView_nox5.setVisibility(View.GONE);
            mWebView_nox5 = null;
        }
        else{
            mWebView_x5.setVisibility(View.GONE);
            mWebView_x5 = null;
        }

        init(false);
    }
}
