/*
 * Request body extending BaseReq. Its five fields are public and also have getters and setters. Os
 * starts as android, while SystemConfigApi fills gtype, channel and app_ver.
 */
package com.talbeto.common.apis.entity;

public class SystemConfigReq extends BaseReq {
    public String os = "android";
    public String gtype;
    public String channel;
    /**
     * SystemConfigApi never sets pos, so it is null on that path unless a caller sets it.
     */
    public String pos;
    public String app_ver;

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }
}
