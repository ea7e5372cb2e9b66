/*
 * Uploads a device information string for the current user. The uid is read at send time, so one
 * instance can be sent again after the user changes.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.DeviceReq;
import com.talbeto.common.config.AppConfig;

/**
 * 设备信息API的实现
 */

public class DeviceApi implements HttpService {

    private static final String TAG = DeviceApi.class.getSimpleName();

    private DeviceReq baseReq = new DeviceReq();


    public DeviceApi(String info) {
        baseReq.setInfo(info);
    }

    @Override
    public void sendRequest(Response rsp)  {
        baseReq.setUid(AppConfig.getUid());
        // The reply is decoded as Boolean in this overload only.
        HttpUtils.post(baseReq, Boolean.class, ApiUtils.getDeviceUrl(), rsp);
    }

    @Override
    public <T> void sendRequest(T req, Response rsp) {
        baseReq.setUid(AppConfig.getUid());
        HttpUtils.post(req, null, ApiUtils.getDeviceUrl(), rsp);
    }
}
