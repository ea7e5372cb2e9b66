/*
 * Request body that adds an info string to the inherited uid.
 */
package com.talbeto.common.apis.entity;

public class DeviceReq extends BaseReq {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
