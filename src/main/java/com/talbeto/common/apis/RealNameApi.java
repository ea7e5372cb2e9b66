/*
 * Posts a real-name request, built from the given name and id code, to the real-name URL with no
 * result class.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.RealName;
import com.talbeto.common.config.AppConfig;

/**
 * 实名认证API的实现
 */

public class RealNameApi implements HttpService {

    private RealName req = new RealName();

    public RealNameApi(String name, String idCode) {
        req.setName(name);
        req.setCode(idCode);
    }

    @Override
    public void sendRequest(Response rsp) {
        // The uid is read at send time, not at construction; the generic overload below posts its
        // argument without setting one.
        req.setUid(AppConfig.getUid());
        HttpUtils.post(req, null, ApiUtils.getRealNameUrl(), rsp);
    }

    @Override
    public <T> void sendRequest(T req, Response rsp) {
        HttpUtils.post(req, null, ApiUtils.getRealNameUrl(), rsp);
    }
}
