/*
 * Serializable holder for a system message: a type, aid, msgid, a list of reply ids, an error code
 * and content text. Every field is a boxed or reference type, so each stays null until set.
 */
package com.talbeto.common.servertunnel;

import java.io.Serializable;
import java.util.List;

public class SystemMsg implements Serializable {
    private String type;
    private Long aid;
    private Long msgid;
    private List<Long> replyIds;
    private Long errCode;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public List<Long> getReplyIds() {
        return replyIds;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through
     * getReplyIds.
     */
    public void setReplyIds(List<Long> replyIds) {
        this.replyIds = replyIds;
    }

    public Long getErrCode() {
        return errCode;
    }

    public void setErrCode(Long errCode) {
        this.errCode = errCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
