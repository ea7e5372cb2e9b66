/*
 * Request body extending BaseReq with an aid, a seq and a modify string, all null until their
 * setters run.
 */
package com.talbeto.common.apis.entity;

public class ContactReq extends BaseReq {
    /**
     * Boxed Long, so an unset aid stays null rather than becoming zero.
     */
    private Long aid;
    private String seq;
    private String modify;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getModify() {
        return modify;
    }

    public void setModify(String modify) {
        this.modify = modify;
    }
}
