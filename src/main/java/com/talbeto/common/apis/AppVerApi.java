/*
 * Asks the server for app version information, sending a request that holds the channel and gtype
 * fixed at construction. The reply is decoded as AppVerResult.
 */
package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.AppVerReq;
import com.talbeto.common.apis.entity.AppVerResult;

/**
 * App版本API的实现
 */

public class AppVerApi implements HttpService {

    private AppVerReq req = new AppVerReq();

    public AppVerApi(String cha) {
        req.setChannel(cha);
        req.setGtype(AppApplication.runtimeConfig.getGtype());
    }

    @Override
    public void sendRequest(Response rsp) {
        HttpUtils.post(req, AppVerResult.class, ApiUtils.getAppVerUrl(), rsp);
    }

    /**
     * The caller's request is posted in place of the one built in the constructor, still decoded
     * as AppVerResult.
     */
    @Override
    public <T> void sendRequest(T req, Response rsp) {
        HttpUtils.post(req, AppVerResult.class, ApiUtils.getAppVerUrl(), rsp);
    }
}
