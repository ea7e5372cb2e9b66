/*
 * Extends TrainUploadReq with one more field, fname.
 */
package com.talbeto.common.apis.entity;

public class TrainUploadOkReq extends TrainUploadReq {
    private String fname;

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }
}
