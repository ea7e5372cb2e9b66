/*
 * Posts a system-config request. The app version is fixed when the object is built, and uid,
 * channel and gtype are read from global sources each time it is sent. The reply is parsed as
 * SystemConfigResult and handed to the caller's Response.
 */
package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.SystemConfigReq;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;

public class SystemConfigApi implements HttpService {
    private SystemConfigReq req = new SystemConfigReq();

    public SystemConfigApi(String app_ver) {
        req.setApp_ver(app_ver);
    }

    @Override
    public void sendRequest(Response response) {
        req.setUid(AppConfig.getUid());
        req.setChannel(CommonUtils.getChannel());
        req.setGtype(AppApplication.runtimeConfig.getGtype());
        HttpUtils.post(req, SystemConfigResult.class, ApiUtils.getSystemCfgUrl(), response);
    }

    @Override
    public <T> void sendRequest(T req, Response response) {
        HttpUtils.post(req, SystemConfigResult.class, ApiUtils.getSystemCfgUrl(), response);
    }
}
