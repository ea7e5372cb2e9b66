/*
 * Sends a minimal request that carries only the current uid to the echo endpoint.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.BaseReq;
import com.talbeto.common.config.AppConfig;

/**
 * Echo API的实现
 */

public class EchoApi implements HttpService {

    private BaseReq baseReq;

    @Override
    public void sendRequest(Response rsp) {
        // A new BaseReq is built on every call, so the uid is never stale.
        baseReq = new BaseReq();
        baseReq.setUid(AppConfig.getUid());
        HttpUtils.post(baseReq, null, ApiUtils.getEchoUrl(), rsp);
    }

    @Override
    public <T> void sendRequest(T req, Response rsp) {
        HttpUtils.post(req, null, ApiUtils.getEchoUrl(), rsp);
    }
}
