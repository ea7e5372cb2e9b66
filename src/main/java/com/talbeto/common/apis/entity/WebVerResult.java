/*
 * Reply parsed by WebVerApi: a gtype string plus a list of WebVerItem entries, which stays null
 * unless set.
 */
package com.talbeto.common.apis.entity;

import java.util.List;

public class WebVerResult {
    private String gtype;
    private List<WebVerItem> list;

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public List<WebVerItem> getList() {
        return list;
    }

    public void setList(List<WebVerItem> list) {
        this.list = list;
    }
}
