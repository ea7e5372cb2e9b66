/*
 * Serializable record for one message, identified by aid and msgid. It carries pending, error,
 * member, fan and fan_expired_at values and has accessors only.
 */
package com.talbeto.common.servertunnel;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing fields changes the derived identifier
 * that serialized copies are checked against.
 */
public class WebChatAck implements Serializable {
    private Long aid;
    private Long msgid;
    private Long pending;
    private Long error;
    private Integer member;
    /**
     * Boolean wrapper, so getFan returns null when unset, which is distinct from false.
     */
    private Boolean fan;
    /**
     * The underscore in the name carries into getFan_expired_at and setFan_expired_at, so the bean
     * property is named fan_expired_at.
     */
    private Long fan_expired_at;

    public Boolean getFan() {
        return fan;
    }

    public void setFan(Boolean fan) {
        this.fan = fan;
    }

    public Long getError() {
        return error;
    }

    public void setError(Long error) {
        this.error = error;
    }

    public Long getFan_expired_at() {
        return fan_expired_at;
    }

    public void setFan_expired_at(Long fan_expired_at) {
        this.fan_expired_at = fan_expired_at;
    }

    public Integer getMember() {
        return member;
    }

    public void setMember(Integer member) {
        this.member = member;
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

    public Long getPending() {
        return pending;
    }

    public void setPending(Long pending) {
        this.pending = pending;
    }
}
