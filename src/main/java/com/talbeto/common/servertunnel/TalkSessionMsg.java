/*
 * Serializable pair of an aid and a content string, built either through the setters or in one
 * step with newMsg.
 */
package com.talbeto.common.servertunnel;

import java.io.Serializable;

public class TalkSessionMsg implements Serializable {
    private Long aid;
    private String content;

    /**
     * Only fills both fields; null arguments are stored as null.
     */
    public static TalkSessionMsg newMsg(Long aid, String content) {
        TalkSessionMsg msg = new TalkSessionMsg();
        msg.setAid(aid);
        msg.setContent(content);
        return msg;
    }

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
