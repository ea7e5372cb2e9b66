/*
 * Posts a uid-only request to the sequence URL and expects an Integer result; the uid is set again
 * each time sendRequest runs.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.BaseReq;
import com.talbeto.common.config.AppConfig;

/**
 * 事件序号API的实现
 */

public class SeqApi implements HttpService {

    private BaseReq req = new BaseReq();

    @Override
    public void sendRequest(Response rsp) {
        req.setUid(AppConfig.getUid());
        HttpUtils.post(req, Integer.class, ApiUtils.getSeqUrl(), rsp);
    }

    @Override
    public <T> void sendRequest(T req, Response rsp) {
        HttpUtils.post(req, Integer.class, ApiUtils.getSeqUrl(), rsp);
    }
}
