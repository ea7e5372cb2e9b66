/*
 * Request body adding a did to BaseReq; TrainUploadFailApi posts it.
 */
package com.talbeto.common.apis.entity;

public class TrainUploadReq extends BaseReq {
    private Long did;

    public Long getDid() {
        return did;
    }

    public void setDid(Long did) {
        this.did = did;
    }
}
