/*
 * Posts a did and file name set at construction, plus the uid read at send time, to the train
 * upload-ok URL and reads a Boolean reply.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.TrainUploadOkReq;
import com.talbeto.common.config.AppConfig;

public class TrainUploadOkApi implements HttpService {
    private TrainUploadOkReq req = new TrainUploadOkReq();

    public TrainUploadOkApi(Long did, String fname) {
        req.setFname(fname);
        req.setDid(did);
    }

    @Override
    public void sendRequest(Response response) {
        // Uid is read on each send rather than at construction, so a reused instance sends the
        // current value.
        req.setUid(AppConfig.getUid());
        HttpUtils.post(req, Boolean.class, ApiUtils.getTrainUploadOkUrl(), response);
    }

    @Override
    public <T> void sendRequest(T req, Response response) {
        HttpUtils.post(req, Boolean.class, ApiUtils.getTrainUploadOkUrl(), response);
    }
}
