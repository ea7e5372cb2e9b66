/*
 * Plain holder that pairs a version string with a URL string; nothing is parsed or compared here.
 */
package com.talbeto.common.apis.entity;

public class WebVerItem {
    private String ver;
    private String url;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
