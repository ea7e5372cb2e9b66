/*
 * Hosts a single web page described by intent extras. It keeps one of the layout's two web views
 * and hides and drops the other, tints the status and title bars with the configured color, and
 * hands the URL and the ad flag to the base class through the url field and init(needAd). A title
 * bar with a caption and two buttons is shown only when the bar extra asks for it. Every exit path
 * simply finishes the activity.
 */
package com.talbeto.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeto.brain.R;
import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.ScreenUtil;

public class NewWebActivity extends BaseActivity {
	private static final String TAG = NewWebActivity.class.getSimpleName();

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_X5 = "x5";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_NEEDAD = "needad";
	public static final String EXTRA_BAR = "bar";
	public static final String EXTRA_NEED_WEIXIN = "need_weixin";

	private ImageView mCloseBtn, mBackBtn;
	protected TextView mTextView;
	private RelativeLayout titleBar, topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// This is assigned before super.onCreate, so anything the base class does during its own
		// onCreate sees the intent value; if the extra is absent it defaults to true.
		WEBVIEW_X5 = getIntent().getBooleanExtra(EXTRA_X5, true);

		super.onCreate(savedInstanceState);

		Logger.trace(TAG, "onCreate");

		setContentView(R.layout.activity_new_web);
		mWebView_x5 = findViewById(R.id.x5_webview);
		mWebView_nox5 = findViewById(R.id.webview);
		// Afterwards exactly one of mWebView_x5 and mWebView_nox5 is non-null, which tells later
		// code which engine is active.
		if(WEBVIEW_X5) {
			mWebView_nox5.setVisibility(View.GONE);
			mWebView_nox5 = null;
		}
		else{
			mWebView_x5.setVisibility(View.GONE);
			mWebView_x5 = null;
		}

		// 初始化视图对象
		mCloseBtn = findViewById(R.id.bt_close);
		mBackBtn = findViewById(R.id.bt_back);
		mTextView = findViewById(R.id.title);
		titleBar = findViewById(R.id.title_bar);
		topBar = findViewById(R.id.top_bar);
		if(titleBar != null){
			titleBar.setBackgroundColor(AppApplication.runtimeConfig.getNewWebTitleBarColor());
		}
		if(topBar != null){
			topBar.setBackgroundColor(AppApplication.runtimeConfig.getNewWebTitleBarColor());
		}

		// url must hold the intent value before init(needAd) runs; ads default to on.
		url = getIntent().getStringExtra(EXTRA_URL);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		Boolean needAd = getIntent().getBooleanExtra(EXTRA_NEEDAD, true);
		Boolean showBar = getIntent().getBooleanExtra(EXTRA_BAR, false);
		init(needAd);

		// The bar extra defaults to false, so without it the title bar keeps its layout
		// visibility. The top bar is sized to the status bar height so the title sits below it.
		if(showBar != null && showBar && titleBar != null){
			if(topBar != null){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topBar.getLayoutParams();
				params.height = ScreenUtil.getStatusHeight(AppApplication.getInstance());
				topBar.setVisibility(View.VISIBLE);
				topBar.setLayoutParams(params);
			}
			titleBar.setVisibility(View.VISIBLE);
			// 给标题赋值
			if (!TextUtils.isEmpty(title)) {
				mTextView.setText(title);
				mTextView.setVisibility(View.VISIBLE);
			}

			// 设置关闭和后退按钮
			initBtn();
		}
	}

	@Override
	public void doClose(){
		finish();
	}

	/**
	 * Back finishes the page outright instead of stepping back through web history.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	// 初始化按钮
	private void initBtn() {
		// 关闭按钮
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 后退按钮
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
