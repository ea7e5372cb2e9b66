/*
 * Reports ad events to the server. triggerEvent first checks the pos's reporting flags, builds an
 * EventReq from the pos and ad params, and sends it through a new EventApi. Each send stamps the
 * request with the uid, the next sequence number and an MD5 hash of them. The stored sequence in
 * AppConfig is the state shared across all calls, and it is advanced before the post.
 */
package com.talbeto.common.apis;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.apis.entity.EventReq;
import com.talbeto.common.apis.entity.EventResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.DeviceUtils;

/**
 * 事件API的实现
 */

public class EventApi implements HttpService {

    private static final String TAG = EventApi.class.getSimpleName();

    /**
     * Overwritten by each sendRequest call, so it holds only the last request sent by this
     * instance.
     */
    private EventReq baseReq;


    public static void triggerEvent(Pos pos, AdParams adParams, Pos.AdAction action) {
        triggerEvent(pos, adParams, action, null, null);
    }

    public static void triggerEvent(Pos pos, AdParams adParams, Pos.AdAction action, String aparam) {
        triggerEvent(pos, adParams, action, aparam, null);
    }

    public static void triggerEvent(Pos pos, AdParams adParams, Pos.AdAction action, final Response response) {
        triggerEvent(pos, adParams, action, null, response);
    }

    /**
     * Nothing is sent unless the pos enables reporting for this action. For example, a Click with
     * isReport_click() false returns silently, and the response is never called.
     */
    public static void triggerEvent(Pos pos, AdParams adParams, Pos.AdAction action, String aparam, final Response response) {
        if ((Pos.AdAction.Show == action && pos.isReport_show())
                || (Pos.AdAction.Click == action && pos.isReport_click())
                || (Pos.AdAction.Finish == action && pos.isReport_finish())
                || (Pos.AdAction.Close == action && pos.isReport_finish())) {
            EventReq eventReq = new EventReq();
            eventReq.setChannel(CommonUtils.getChannel());
            eventReq.setAction(action.getKey());
            eventReq.setType(adParams.getType());
            eventReq.setEvent(pos.getName());
            eventReq.setCode(adParams.getCode());

            /* web来自广告位配置，app来自调用方传入的参数. */
            if (!TextUtils.isEmpty(pos.getParam()) || !TextUtils.isEmpty(aparam)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("web", pos.getParam());
                jsonObject.put("app", aparam);
                eventReq.setParam(jsonObject.toJSONString());
            }

            HttpService httpService = new EventApi();
            // The wrapper forwards results only when a response was given, so callers can pass
            // null to report without a callback.
            httpService.sendRequest(eventReq, new Response() {
                @Override
                public void onSuccess(ResponseResult responseResult) {
                    if (response != null) {
                        response.onSuccess(responseResult);
                    }
                }

                @Override
                public void onError(Integer errorCode, String msg) {
                    if (response != null) {
                        response.onError(errorCode, msg);
                    }
                }
            });
        }

    }

    @Override
    public void sendRequest(Response rsp)  {
        baseReq = new EventReq();
        baseReq.setUid(AppConfig.getUid());
        // The request takes stored seq + 1 and the stored value is then raised to match, whether
        // or not the post succeeds. For example, stored 7 sends seq 8 and leaves 8 stored, so a
        // failed post leaves a gap in the sequence.
        baseReq.setSeq(AppConfig.getSeq() + 1);

        String baseStr = baseReq.getUid() + baseReq.getSeq();
        // The hash is computed from uid and seq, read after both are set, followed by a fixed
        // literal suffix. The hash must be taken after setSeq, or it would sign the wrong number.
        String hash = DeviceUtils.toMD5(baseStr + "YOUR_SIGN_SECRET");

        baseReq.setHash(hash);

        /* 事件上报成功与否，都直接把seq+1. */
        AppConfig.setSeq(AppConfig.getSeq() + 1);

        HttpUtils.post(baseReq, EventResult.class, ApiUtils.getEventUrl(), rsp);
    }

    @Override
    public <T> void sendRequest(T req, Response rsp) {
        // req must be an EventReq, or this cast throws ClassCastException. Its uid, seq and hash
        // are overwritten here.
        baseReq = (EventReq)req;
        baseReq.setUid(AppConfig.getUid());
        baseReq.setSeq(AppConfig.getSeq() + 1);

        String baseStr = baseReq.getUid() + baseReq.getSeq();
        String hash = DeviceUtils.toMD5(baseStr + "YOUR_SIGN_SECRET");

        baseReq.setHash(hash);

        /* 事件上报成功与否，都直接把seq+1. */
        AppConfig.setSeq(AppConfig.getSeq() + 1);
        HttpUtils.post(req, null, ApiUtils.getEventUrl(), rsp);
    }
}
