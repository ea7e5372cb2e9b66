/*
 * Posts aid, type, name and size set at construction, plus the uid read at send time, to the
 * train-prepare URL, and parses the reply as a Long.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.TrainPrepareReq;
import com.talbeto.common.config.AppConfig;

public class TrainPrepareApi implements HttpService {
    private TrainPrepareReq req = new TrainPrepareReq();

    public TrainPrepareApi(Long aid, String type, String name, Long size) {
        req.setAid(aid);
        req.setType(type);
        req.setName(name);
        req.setSize(size);
    }

    @Override
    public void sendRequest(Response response) {
        req.setUid(AppConfig.getUid());
        HttpUtils.post(req, Long.class, ApiUtils.getTrainPrepareUrl(), response);
    }

    @Override
    public <T> void sendRequest(T req, Response response) {
        HttpUtils.post(req, Long.class, ApiUtils.getTrainPrepareUrl(), response);
    }
}
