/*
 * Receives WeChat SDK callbacks in a short-lived activity and hands a payment result to the main
 * web screen. The launching intent goes to the SDK in onCreate, and the activity finishes right
 * away.
 */
package com.talbeto.brain.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.utils.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：把支付结果(errCode)以 PAY_RESULT 交给主网页界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AppApplication.runtimeConfig.getWeiXin_Appid(), false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.trace(TAG, "onResp type:" + resp.getType() + " errCode:" + resp.errCode);
        // Non-payment responses are ignored. For payments, errCode goes out unchanged, so the
        // receiver can map it through CommonConsts.PayResult; for example, -2 maps to Cancelled.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Targets CommonConsts.WebViewClass, which is a mutable static, so the result goes to
            // whatever class it points at when the response arrives.
            Intent intent = new Intent(this, CommonConsts.WebViewClass);
            intent.putExtra(WebViewActivity.PAY_RESULT, resp.errCode);
            startActivity(intent);
        }
    }
}
