/*
 * Serializable chat message carrying ids, type and subtype, content, a finish flag, reply ids, a
 * timestamp, and extra, size, prompt and member fields. Every field is a boxed or reference type,
 * so any of them may be null until set. newChatMsg is the only method here that fills several
 * fields at once.
 */
package com.talbeto.common.servertunnel;

import java.io.Serializable;
import java.util.List;

public class WebChatMsg implements Serializable {
    private Long aid;
    private Long msgid;
    private String type;
    private String subtype;
    private String content;
    /**
     * Boxed Boolean, so null, true and false are three distinct states. Unboxing it directly
     * throws on null, while Boolean.TRUE.equals treats null as not finished.
     */
    private Boolean finish;
    private List<Long> replyIds;
    private Long tm;
    private String extra;
    private Integer width;
    private Integer height;
    private String prompt;
    private Integer member;

    /**
     * Reads System.currentTimeMillis() once and copies that value into tm through getMsgid. So
     * right after creation msgid and tm are the same epoch-millisecond number, and every other
     * field except aid and content stays null.
     */
    public static WebChatMsg newChatMsg(Long aid, String content) {
        WebChatMsg msg = new WebChatMsg();
        msg.setAid(aid);
        msg.setContent(content);
        msg.setMsgid(System.currentTimeMillis());
        msg.setTm(msg.getMsgid());
        return msg;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getFinish() {
        return finish;
    }

    public void setFinish(Boolean finish) {
        this.finish = finish;
    }

    public List<Long> getReplyIds() {
        return replyIds;
    }

    public void setReplyIds(List<Long> replyIds) {
        this.replyIds = replyIds;
    }

    public Long getTm() {
        return tm;
    }

    public void setTm(Long tm) {
        this.tm = tm;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public Integer getMember() {
        return member;
    }

    public void setMember(Integer member) {
        this.member = member;
    }
}
