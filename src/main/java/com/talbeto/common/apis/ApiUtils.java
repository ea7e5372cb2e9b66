/*
 * Builds the server addresses the app calls from AppApplication.runtimeConfig. Every public getter
 * reads the debug flag at call time to choose the debug or release host. REST endpoints are a host
 * plus a fixed path. The main, login and boot page addresses go through getUrlWithEnvParam, which
 * adds the user's uid and token, screen bar heights, channel and a timestamp as query parameters.
 * The WebSocket address carries uid, token, gtype, version and channel in its query. The release
 * WebSocket and preupload addresses are fixed literals and are not taken from the config.
 */
package com.talbeto.common.apis;

import android.app.Activity;

import com.talbeto.common.AppApplication;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.ScreenUtil;

/**
 * Api地址生成
 */

public class ApiUtils {

    /**
     * Most endpoint getters below follow this shape. Because the flag is read on every call,
     * switching the runtime config changes the host used by the next request without any caching
     * here.
     */
    public static String getEchoUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/user/echo";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/user/echo";
        }
    }

    public static String getEventUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/multigames/event";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/multigames/event";
        }
    }

    public static String getRealNameUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/user/real_auth";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/user/real_auth";
        }
    }

    /**
     * The result is a full URL with no trailing slash or query, so callers send parameters in the
     * request body.
     */
    public static String getSeqUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/multigames/seq";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/multigames/seq";
        }
    }

    public static String getSystemCfgUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/multigames/sys_config";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/multigames/sys_config";
        }
    }

    /**
     * This overload returns the API endpoint on the API host. getLoginUrl(gift, activity) returns
     * a page on the separate login web host with environment parameters added.
     */
    public static String getLoginUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/sessions/create_oauth2";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/sessions/create_oauth2";
        }
    }

    /**
     * Returns the bare web host with no path and no environment parameters, unlike getMainUrl,
     * which points at the same host.
     */
    public static String getWebHostUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getWebHostDebug();
        } else {
            return AppApplication.runtimeConfig.getWebHostRelease();
        }
    }

    private static String getUrlWithEnvParam(String url, String gift, Activity activity) {
        StringBuilder stringBuilder = new StringBuilder(url);

        int idx = url.indexOf("?");
        if (idx < 0) {
            stringBuilder.append("?");
        } else {
            // The '=' is searched only from the '?' onward, so an '=' in the path before the query
            // does not count.
            int eqIdx = url.indexOf("=", idx);
            if (eqIdx > 0) {
                stringBuilder.append("&");
            }
        }
        // Bar heights are measured in pixels on the application context and converted to dp with
        // px2dip. The bottom bar also needs the activity. tm is the current time in milliseconds,
        // so each call yields a distinct URL.
        stringBuilder
                .append("uid=" + AppConfig.getUid())
                .append("&token=" + AppConfig.getToken())
                .append("&statusBarH=" + CommonUtils.px2dip(AppApplication.getInstance(), ScreenUtil.getStatusHeight(AppApplication.getInstance())))
                .append("&bottomBarH=" + CommonUtils.px2dip(AppApplication.getInstance(), ScreenUtil.getBottomStatusHeight(AppApplication.getInstance(), activity)))
                .append("&syncContact=true")
                .append("&appchannel=" + CommonUtils.getChannel())
                .append("&tm=" + System.currentTimeMillis());

        return stringBuilder.toString();
    }

    public static String getMainUrl(String gift, Activity activity) {
        if (AppApplication.runtimeConfig.getDebug()) {
            return getUrlWithEnvParam(AppApplication.runtimeConfig.getWebHostDebug() + "?", gift, activity);
        } else {
            return getUrlWithEnvParam(AppApplication.runtimeConfig.getWebHostRelease() + "?", gift, activity);
        }
    }

    /**
     * Login page on its own host, built the same way as the main page.
     */
    public static String getLoginUrl(String gift, Activity activity) {
        if (AppApplication.runtimeConfig.getDebug()) {
            return getUrlWithEnvParam(AppApplication.runtimeConfig.getLoginHostDebug() + "?", gift, activity);
        } else {
            return getUrlWithEnvParam(AppApplication.runtimeConfig.getLoginHostRelease() + "?", gift, activity);
        }
    }

    public static String getWssUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return String.format("%s?uid=%s&token=%s&gtype=%s&ver=%s&channel=%s", AppApplication.runtimeConfig.getApiHostDebug().replaceFirst("^http", "ws") + "/websock_m/geeputao", AppConfig.getUid(), AppConfig.getToken(), AppApplication.runtimeConfig.getGtype(), AppApplication.runtimeConfig.getVersionName(), AppConfig.getChannel());
        } else {
            return String.format("%s?uid=%s&token=%s&gtype=%s&ver=%s&channel=%s", "wss://mapi.company.example/websock_m/geeputao", AppConfig.getUid(), AppConfig.getToken(), AppApplication.runtimeConfig.getGtype(), AppApplication.runtimeConfig.getVersionName(), AppConfig.getChannel());
        }
    }


    /**
     * Boot page address, built like the main page with a null gift.
     */
    public static String getBootPageUrl(Activity activity) { return getUrlWithEnvParam(AppApplication.runtimeConfig.getDebug() ? AppApplication.runtimeConfig.getBootHostDebug() + "?" : AppApplication.runtimeConfig.getBootHostRelease() + "?", null, activity); }

    public static String getRedLimitUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/red/fetch_limit";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/red/fetch_limit";
        }
    }

    public static String getWebVerUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/multigames/web_version";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/multigames/web_version";
        }
    }

    public static String getAppVerUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/multigames/version_info";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/multigames/version_info";
        }
    }

    public static String getDeviceUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/user/device";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/user/device";
        }
    }

    public static String getBugReportUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/multigames/bug_report";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/multigames/bug_report";
        }
    }

    public static String getImageCaptionUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/geeputao/img_rec";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/geeputao/img_rec";
        }
    }

    /**
     * In release this is a fixed host, and the path sits at the host root rather than under
     * /api/v1.
     */
    public static String getTrainUploadPreuplaodUrl() {
        return AppApplication.runtimeConfig.getDebug() ? AppApplication.runtimeConfig.getApiHostDebug() + "/preupload" : "https://upload.company.example/preupload";
    }

    /**
     * The three brain/train endpoints share the /api/v1/brain/train prefix and differ only in the
     * last segment.
     */
    public static String getTrainUploadOkUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/brain/train/upload_ok";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/brain/train/upload_ok";
        }
    }

    public static String getTrainPrepareUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/brain/train/prepare";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/brain/train/prepare";
        }
    }

    public static String getTrainUploadFailUrl() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1/brain/train/upload_fail";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1/brain/train/upload_fail";
        }
    }

    /**
     * The prefix has no trailing slash. ContactApi appends its operation string directly, so that
     * string must supply its own leading '/'.
     */
    public static String getMapiPreifx() {
        if (AppApplication.runtimeConfig.getDebug()) {
            return AppApplication.runtimeConfig.getApiHostDebug() + "/api/v1";
        } else {
            return AppApplication.runtimeConfig.getApiHostRelease() + "/api/v1";
        }
    }
}
