/*
 * Uploads the file path given at construction to the image caption endpoint through HttpUtils,
 * reporting a String-typed result to the caller's Response. One overload builds the request
 * itself; the other sends caller-supplied data with the same file.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.ImageCaptionReq;
import com.talbeto.common.config.AppConfig;

public class ImageCaptionApi implements HttpService {
    private static final String TAG = "ImageCaptionApi";

    private ImageCaptionReq req;
    private String upfile;

    public ImageCaptionApi(String upfile){
        req = new ImageCaptionReq();
        this.upfile = upfile;
    }
    @Override
    public void sendRequest(Response response) {
        // The uid is read when the request is sent, not in the constructor, so each call uses the
        // current AppConfig value.
        req.setUid(AppConfig.getUid());
        req.setAid(10000L);
        req.setMsgid(1223L);
        HttpUtils.upload(req, String.class, ApiUtils.getImageCaptionUrl(), upfile, 30 * 1000, response);
    }

    @Override
    public <T> void sendRequest(T requestData, Response response) {
        // requestData is sent instead of the stored req, and upfile still comes from the
        // constructor.
        HttpUtils.upload(requestData, String.class, ApiUtils.getImageCaptionUrl(), upfile, 30 * 1000, response);
    }
}
