/*
 * Receives WeChat SDK callbacks in a short-lived activity and forwards a login authorization code
 * to the rest of the app as a broadcast. onCreate hands the launching intent to the SDK, which
 * reports through onReq or onResp, and then the activity closes at once.
 */
package com.talbeto.brain.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.utils.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录回调：把授权码以 CommonConsts.WX_CODE 广播给网页界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AppApplication.runtimeConfig.getWeiXin_Appid(), false).handleIntent(getIntent(), this);
        // Finishing right after handleIntent keeps this activity off screen; it sets no content
        // view of its own.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.trace(TAG, "onResp type:" + resp.getType() + " errCode:" + resp.errCode);
        // Only SendAuth responses are forwarded, and the code field is sent whatever errCode says,
        // so receivers get it as it stands.
        if (resp instanceof SendAuth.Resp) {
            Intent intent = new Intent(CommonConsts.WX_CODE);
            intent.putExtra(CommonConsts.WX_CODE, ((SendAuth.Resp) resp).code);
            sendBroadcast(intent);
        }
    }
}
