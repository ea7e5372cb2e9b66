/*
 * Request body for a device-id login. Channel, code, muid and a fresh-install flag come in through
 * the four-argument constructor. Oatype and os start with fixed defaults, while hash and gtype
 * must be set separately.
 */
package com.talbeto.common.apis.entity;

public class DeviceIdLoginReq {
    private String code;
    private String channel;
    private String hash;
    //type device
    private String oatype = "dev";
    private String gtype;
    private String muid;
    private String os = "android";
    /**
     * Boxed, so null means the flag was not given, which is distinct from false.
     */
    private Boolean fresh_install;


    /**
     * The no-argument form leaves every field except oatype and os null, which suits filling the
     * object field by field through setters.
     */
    public DeviceIdLoginReq() {

    }

    /**
     * Parameter order is channel, code, muid, flag, which differs from the field order; swapping
     * the first two strings still compiles, so check call sites.
     */
    public DeviceIdLoginReq(String channel, String code, String muid, Boolean fresh_install) {
        this.code = code;
        this.muid = muid;
        this.channel = channel;
        this.fresh_install = fresh_install;
    }

    public Boolean getFresh_install() {
        return fresh_install;
    }

    public void setFresh_install(Boolean fresh_install) {
        this.fresh_install = fresh_install;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getOatype() {
        return oatype;
    }

    public void setOatype(String oatype) {
        this.oatype = oatype;
    }

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getMuid() {
        return muid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }
}
