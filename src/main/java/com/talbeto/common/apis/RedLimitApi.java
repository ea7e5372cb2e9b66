/*
 * Posts a uid-only request to the red-limit URL and asks HttpUtils to map the result to
 * RedLimitResult; the uid is filled in on each send.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.BaseReq;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;

/**
 * 红包限制配置API的实现
 */

public class RedLimitApi implements HttpService {

    private BaseReq req = new BaseReq();

    @Override
    public void sendRequest(Response rsp) {
        req.setUid(AppConfig.getUid());
        HttpUtils.post(req, RedLimitResult.class, ApiUtils.getRedLimitUrl(), rsp);
    }

    @Override
    public <T> void sendRequest(T req, Response rsp) {
        HttpUtils.post(req, RedLimitResult.class, ApiUtils.getRedLimitUrl(), rsp);
    }
}
