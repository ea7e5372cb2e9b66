/*
 * Uploads the file given at construction to the train pre-upload URL, passing 30000 to
 * HttpUtils.upload and expecting a String reply.
 */
package com.talbeto.common.apis;

public class TrainPreUploadApi implements HttpService {

    private static final String TAG = "TrainPreUploadApi";

    private String upfile;

    public TrainPreUploadApi(String upfile) {
        this.upfile = upfile;
    }

    @Override
    public void sendRequest(Response response) {
        // No request body goes with the file here; the overload sends the caller's object along
        // with the same file.
        HttpUtils.upload(null, String.class, ApiUtils.getTrainUploadPreuplaodUrl(), upfile, 30000, response);
    }

    @Override
    public <T> void sendRequest(T req, Response response) {
        HttpUtils.upload(req, String.class, ApiUtils.getTrainUploadPreuplaodUrl(), upfile, 30000, response);
    }
}
