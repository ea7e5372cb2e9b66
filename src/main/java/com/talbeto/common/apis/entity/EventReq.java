/*
 * Request body for an event report: the inherited uid plus eight fields, all strings except seq,
 * which is a boxed Integer. It has no logic beyond getter and setter pairs, and any field left
 * unset stays null.
 */
package com.talbeto.common.apis.entity;

public class EventReq extends BaseReq {
    private String channel;
    private String action;
    private String type;
    private String event;
    private String code;
    private String param;
    /**
     * Boxed, so an unset value stays null instead of becoming 0.
     */
    private Integer seq;
    private String hash;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
