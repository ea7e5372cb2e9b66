/*
 * Keeps a process-wide red-limit setting. init fills the static redLimitResult from the JSON
 * cached in AppConfig, and fetchRedLimit refreshes it from the server. A refresh first reports
 * device info if AppConfig says it hasn't been accepted yet, and only then requests the limit. A
 * successful limit result is stored in memory, cached as JSON and passed to
 * TrackingHelper.checkSdkInit. The volatile updating flag stops overlapping refreshes, and a limit
 * error or an empty 200 answer retries after 3 seconds.
 */
package com.talbeto.common.utils;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.DeviceApi;
import com.talbeto.common.apis.RedLimitApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;

public class RedLimitHelper {
    private static final String TAG = "RedLimitHelper";
    /**
     * Set by fetchRedLimit and cleared in the callbacks; while it is true, further fetchRedLimit
     * calls return at once.
     */
    private static volatile boolean updating;

    /**
     * Stays null until init parses the cache or a fetch succeeds, so readers must handle null.
     */
    public static RedLimitResult redLimitResult;

    public static void init() {
        // Loads only when nothing is in memory, so a fetched result is never replaced by the older
        // cache; if parsing fails the field stays null.
        if (redLimitResult == null) {
            try {
                String redLimit = AppConfig.getRedLimit();
                redLimitResult = JSONObject.parseObject(redLimit, RedLimitResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设备信息未上报时先上报，成功后执行finishAction；已上报则直接执行
     * */
    private static void updateDeviceInfo(final Runnable finishAction) {
        try {
            // Device info is sent until the server confirms it, after which
            // AppConfig.setDeviceInfo makes later refreshes skip straight to finishAction.
            if (!AppConfig.getDeviceInfo()) {
                AppApplication context = AppApplication.getInstance();

                JSONObject data = new JSONObject();
                String deviceid = CommonUtils.getDeviceId(context);
                String imei = DeviceUtils.getIMEI(context);
                String oaid = AppApplication.oaid;
                String androidid = CommonUtils.getAndroidId(context);
                data.put("id", deviceid);
                data.put("os_type", 0);  //0是安卓
                data.put("os_version", Build.VERSION.RELEASE);
                if (!TextUtils.isEmpty(imei))
                    data.put("imei", imei);
                if (!TextUtils.isEmpty(oaid))
                    data.put("oaid", oaid);
                if (!TextUtils.isEmpty(androidid))
                    data.put("androidid", androidid);
                data.put("gtype", AppApplication.runtimeConfig.getGtype());
                data.put("brand", Build.BRAND);
                data.put("model", Build.MODEL);
                DeviceApi api = new DeviceApi(data.toJSONString());
                api.sendRequest(new Response() {
                    @Override
                    public void onSuccess(ResponseResult responseResult) {
                        try {
                            // Only a 200 code whose data is Boolean true counts as accepted;
                            // anything else clears updating without running finishAction and
                            // without scheduling a retry.
                            Boolean result = null;
                            if (responseResult.getCode() == 200) {
                                result = (Boolean) responseResult.getData();
                            }
                            if (result != null && result) {
                                AppConfig.setDeviceInfo();
                                // Runs while updating is still true; the limit request's callbacks
                                // are what clear it.
                                if (finishAction != null)
                                    finishAction.run();
                            } else {
                                updating = false;
                            }
                        } catch (Exception e) {
                            updating = false;
                            Logger.error(TAG, "device api onsuccess handle error:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Integer errorCode, String message) {
                        updating = false;
                        Logger.error(TAG, "err:" + message);
                    }
                });
            } else {
                if (finishAction != null)
                    finishAction.run();
            }
        } catch (Exception e) {
            updating = false;
            Logger.error(TAG, "device info exception:" + e.getMessage());
        }
    }

    public static void fetchRedLimit() {
        if (updating)
            return;
        // Set before any async work, so a second call made while requests are in flight is
        // dropped.
        updating = true;
        updateDeviceInfo(new Runnable() {
            @Override
            public void run() {
                _fetchRedLimit();
            }
        });
    }

    private static void _fetchRedLimit() {
        RedLimitApi api = new RedLimitApi();
        api.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                // Cleared first so that the delayed retry's call to fetchRedLimit is not rejected
                // by the guard.
                updating = false;
                // A non-200 code stores nothing and schedules no retry.
                if (responseResult.getCode() == 200) {
                    final RedLimitResult result = (RedLimitResult) responseResult.getData();
                    if (result != null) {
                        redLimitResult = result;
                        AppConfig.setRedLimit(JSONObject.toJSONString(result));

                        TrackingHelper.checkSdkInit(AppApplication.getInstance(), result, AppConfig.getVideoCount());
                    } else {
                        // The retry goes through fetchRedLimit again, so the guard and the
                        // device-info check apply, and the device step now passes straight
                        // through.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchRedLimit();
                            }
                        }, 3000);
                    }
                }
            }

            @Override
            public void onError(Integer errorCode, String message) {
                updating = false;
                // Network or server errors retry every 3 seconds for as long as they keep failing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchRedLimit();
                    }
                }, 3000);
            }
        });
    }
}
