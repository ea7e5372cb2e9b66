/*
 * Request body holding gtype and channel strings, plus a target OS that defaults to android unless
 * a caller overrides it.
 */
package com.talbeto.common.apis.entity;

public class AppVerReq {
    private String gtype;
    private String channel;
    /**
     * Preset so that a request built without calling the setter still names an OS.
     */
    private String target_os = "android";

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTarget_os() {
        return target_os;
    }

    public void setTarget_os(String target_os) {
        this.target_os = target_os;
    }
}
