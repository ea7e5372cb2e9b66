/*
 * Request body extending BaseReq with report text, gtype and device info, each left null until its
 * setter runs.
 */
package com.talbeto.common.apis.entity;

public class BugReportReq extends BaseReq {
    private String report;
    private String gtype;
    /**
     * Device info is a plain string; nothing here builds or checks its content.
     */
    private String devinfo;

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public String getDevinfo() {
        return devinfo;
    }

    public void setDevinfo(String devinfo) {
        this.devinfo = devinfo;
    }
}
