/*
 * Request body extending BaseReq with an aid and a message id; both are boxed Longs left null
 * until set.
 */
package com.talbeto.common.apis.entity;

public class ImageCaptionReq extends BaseReq {
    private Long aid;
    private Long msgid;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Long getMsgid() {
        return msgid;
    }

    public void setMsgid(Long msgid) {
        this.msgid = msgid;
    }
}
