/*
 * Request body base holding the user id that the API classes set before posting.
 */
package com.talbeto.common.apis.entity;

public class BaseReq {
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
