/*
 * Keeps one shared WeChat SDK handle, which initWeixin creates and registers only when the runtime
 * config has an app ID. The other methods use it to check installation and request login, so
 * initWeixin must run first.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinHelper {
    public static IWXAPI msgApi;


    public static boolean isWeixinInstalled() {
        // Returns false while the handle is null, such as after an empty app ID.
        return msgApi != null && msgApi.isWXAppInstalled();
    }

    public static void startWeixinAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // State is the send time in milliseconds.
        req.state = String.valueOf(System.currentTimeMillis());
        msgApi.sendReq(req);
    }

    public static void initWeixin(Context ctx) {
        if (!TextUtils.isEmpty(AppApplication.runtimeConfig.getWeiXin_Appid())) {
            msgApi = WXAPIFactory.createWXAPI(ctx, AppApplication.runtimeConfig.getWeiXin_Appid(), true);
            msgApi.registerApp(AppApplication.runtimeConfig.getWeiXin_Appid());
        }
    }
}
