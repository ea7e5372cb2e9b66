/*
 * Request body for WebVerApi with web version, app version and gtype strings. Unlike most of the
 * other requests here, it does not extend BaseReq, so no inherited fields are sent with it.
 */
package com.talbeto.common.apis.entity;

public class WebVerReq {
    private String webver;
    private String appver;
    private String gtype;

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public String getWebver() {
        return webver;
    }

    public void setWebver(String webver) {
        this.webver = webver;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }
}
