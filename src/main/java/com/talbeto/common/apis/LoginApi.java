/*
 * Builds a device-ID login request once at construction and posts it to the login URL through
 * HttpUtils, binding the reply's result to RegistResult. The request carries channel, device code,
 * muid, gtype, a flag that is true when no register time is stored, and an MD5 hash of gtype,
 * device code and a fixed suffix.
 */
package com.talbeto.common.apis;

import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.DeviceIdLoginReq;
import com.talbeto.common.apis.entity.RegistResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.DeviceUtils;
import com.talbeto.common.utils.Logger;

public class LoginApi implements HttpService {
    private static final String TAG = "LoginApi";

    private DeviceIdLoginReq req;

    public LoginApi(String diviceCode, String muid){
        try {
            req = new DeviceIdLoginReq(CommonUtils.getChannel(), diviceCode, muid, TextUtils.isEmpty(AppConfig.getRegisterTime()));
            req.setGtype(AppApplication.runtimeConfig.getGtype());
            req.setHash(DeviceUtils.toMD5(AppApplication.runtimeConfig.getGtype() + diviceCode + "YOUR_LOGIN_HASH_SALT"));
        }catch (Exception e){
            Logger.error(TAG, "login API fail:" + e);
            // On any failure an empty request is kept, so sendRequest still posts an object rather
            // than failing on null.
            req = new DeviceIdLoginReq();
        }
    }

    @Override
    public void sendRequest(Response response) {
        HttpUtils.post(req, RegistResult.class, ApiUtils.getLoginUrl(), response);
    }

    @Override
    public <T> void sendRequest(T requestData, Response response) {
        HttpUtils.post(requestData, RegistResult.class, ApiUtils.getLoginUrl(), response);

    }
}
