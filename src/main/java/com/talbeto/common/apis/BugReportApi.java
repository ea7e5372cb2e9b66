/*
 * Sends user feedback, with a report text and device info, to the bug-report endpoint. The upfile
 * path goes to HttpUtils together with the body, and the reply is taken as a plain String.
 */
package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.BugReportReq;
import com.talbeto.common.config.AppConfig;

/**
 * 反馈API的实现
 */

public class BugReportApi implements HttpService {

    private static final String TAG = BugReportApi.class.getSimpleName();

    private BugReportReq baseReq = new BugReportReq();

    private String upfile;


    public BugReportApi(String report, String devinfo, String upfile) {
        baseReq.setReport(report);
        baseReq.setDevinfo(devinfo);
        baseReq.setGtype(AppApplication.runtimeConfig.getGtype());
        this.upfile = upfile;
    }

    @Override
    public void sendRequest(Response rsp)  {
        // The uid is set at send time, not at construction, so it reflects whoever is logged in
        // when the report is sent.
        baseReq.setUid(AppConfig.getUid());
        HttpUtils.post(baseReq, String.class, ApiUtils.getBugReportUrl(), upfile, rsp);
    }

    @Override
    public <T> void sendRequest(T req, Response rsp) {
        baseReq.setUid(AppConfig.getUid());
        HttpUtils.post(req, String.class, ApiUtils.getBugReportUrl(), upfile, rsp);
    }
}
