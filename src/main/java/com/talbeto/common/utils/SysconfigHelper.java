/*
 * Keeps the saved system configuration current by polling a config endpoint, and stores a sequence
 * number from a second endpoint. fetchSysConfig skips its work while another fetch is running, or
 * while the cached config is younger than its own refresh interval in seconds. Otherwise it sends
 * the app version, saves the reply, runs the callback and schedules itself again. Errors schedule
 * a retry instead.
 */
package com.talbeto.common.utils;

import android.os.Handler;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.SeqApi;
import com.talbeto.common.apis.SystemConfigApi;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;

public class SysconfigHelper {
    private static final String TAG = SysconfigHelper.class.getSimpleName();
    /**
     * Epoch seconds at which the last successful fetch started.
     */
    public static volatile long lastUpdateTime = 0L;
    /**
     * Blocks overlapping fetches, and is cleared on each exit path.
     */
    private static volatile boolean updating = false;

    public static void fetchSysConfig(Runnable cb) {
        if (updating) return;
        updating = true;
        long time = System.currentTimeMillis() / 1000;
        SystemConfigResult cfg = AppConfig.getSystemConfig();

        // Example: refresh 300, last update 1000, now 1200. Since 200 < 300, no request is sent.
        if (cfg != null && time - lastUpdateTime < cfg.getConfig_refresh()) {
            updating = false;
            return;
        }

        String version = CommonUtils.getSoftwareVersionName(AppApplication.getInstance());
        new SystemConfigApi(version).sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult rs) {
                updating = false;
                Logger.trace(TAG, "sysconfig ok:");
                // A success reply without code 200 only clears the guard and does not reschedule.
                if (rs.getCode() == 200) {
                    Logger.trace(TAG, "sysconfig ok 1:");
                    SystemConfigResult sysconfig = (SystemConfigResult) rs.getData();
                    Logger.trace(TAG, "sysconfig ok save");
                    AppConfig.saveSystemCfg(sysconfig);
                    // Uses the time captured before the request, not the time of the reply.
                    lastUpdateTime = time;
                    if(cb != null) {
                        cb.run();
                    }
                    // The delayed call clears the guard first so that the repeat is not skipped.
                    new Handler().postDelayed(() -> {
                        updating = false;
                        fetchSysConfig(cb);
                    }, sysconfig.getConfig_refresh() * 1000);
                }
            }

            @Override
            public void onError(Integer code, String message) {
                Logger.error(TAG, String.format("sysconfig error, code:[%s] msg:[%s]", code, message));

                // Code 359 waits an hour (3600 s); any other error retries after 10 s.
                int delaySeconds = 10;
                if (code != null && code == 359) {
                    delaySeconds = 3600;
                }
                new Handler().postDelayed(() -> {
                    updating = false;
                    fetchSysConfig(cb);
                }, delaySeconds * 1000);
            }
        });
    }

    public static void fetchSeq() {
        new SeqApi().sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult rs) {
                if (rs.getCode() == 200) {
                    AppConfig.setSeq((Integer) rs.getData());
                }
            }

            @Override
            public void onError(Integer code, String message) {

            }
        });
    }
}
