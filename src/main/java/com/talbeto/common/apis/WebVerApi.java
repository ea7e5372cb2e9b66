/*
 * Posts the app version, the local web version and the runtime gtype to the web-version URL, and
 * parses the reply as WebVerResult.
 */
package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.WebVerReq;
import com.talbeto.common.apis.entity.WebVerResult;

public class WebVerApi implements HttpService {

    private WebVerReq req = new WebVerReq();

    public WebVerApi(String appver, String localver) {
        req.setWebver(localver);
        req.setAppver(appver);
        // Gtype is captured once here, unlike SystemConfigApi, which reads it at send time, so a
        // later change to the runtime config is not sent.
        req.setGtype(AppApplication.runtimeConfig.getGtype());
    }

    @Override
    public void sendRequest(Response response) {
        HttpUtils.post(req, WebVerResult.class, ApiUtils.getWebVerUrl(), response);
    }

    @Override
    public <T> void sendRequest(T req, Response response) {
        HttpUtils.post(req, WebVerResult.class, ApiUtils.getWebVerUrl(), response);
    }
}
