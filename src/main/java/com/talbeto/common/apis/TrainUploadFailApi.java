/*
 * Posts the did given at construction, together with the uid read at send time, to the train
 * upload-fail URL and reads a Boolean reply.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.TrainUploadReq;
import com.talbeto.common.config.AppConfig;

public class TrainUploadFailApi implements HttpService {
    private TrainUploadReq req = new TrainUploadReq();

    public TrainUploadFailApi(Long did) {
        req.setDid(did);
    }

    @Override
    public void sendRequest(Response response) {
        req.setUid(AppConfig.getUid());
        HttpUtils.post(req, Boolean.class, ApiUtils.getTrainUploadFailUrl(), response);
    }

    @Override
    public <T> void sendRequest(T req, Response response) {
        HttpUtils.post(req, Boolean.class, ApiUtils.getTrainUploadFailUrl(), response);
    }
}
