/*
 * Decides when to start the Tracking attribution SDK from server limits and local counters, then
 * reports login, register, payment and retention events through it. onChat raises a stored chat
 * count and onPaySucceed adds the pending amount to a stored total. Both go through onCheck, which
 * reads thresholds from RedLimitHelper.redLimitResult, calls checkSdkInit and fires triggers when
 * a count or amount reaches them. After the SDK starts, a Handler loop runs intervalCheck. The
 * static inited value is shared state: while it is null, every trigger method only logs an error.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.reyun.tracking.sdk.Tracking;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.TimeZone;
import java.util.UUID;

public class TrackingHelper {
    private static final String TAG = "TrackingHelper";

    /**
     * Holds a pending payment amount that is set outside this file; onPaySucceed clears it, so
     * each amount is counted once. Being volatile makes a write from another thread visible to
     * onPaySucceed.
     */
    public static volatile String lastPayAmount;

    /**
     * Time in milliseconds when the SDK was started; null means it has not started yet.
     */
    private static Long inited;
    private static String register_time;

    private class EventType {
        private static final String REGISTER = "grown_attribution_event_register";
        private static final String KEY_BEHAVIOR = "grown_attribution_event_key_behavior";
        private static final String ADD_TO_CART = "grown_attribution_event_add_to_cart";
        private static final String DOWNLOAD = "grown_attribution_event_download";
        private static final String CUSTOM_ACTIVITION = "grown_attribution_event_custom_activition";
        private static final String RETENTION_2D = "grown_attribution_event_retention_2d";
        private static final String APP_RE_ACTIVE_WAKE_UP = "grown_attribution_event_app_re_active_wake_up";
        private static final String FORM_SUBMIT = "grown_attribution_event_form_submit";
        private static final String CUSTOM_REGISTER = "grown_attribution_event_custom_register";
        private static final String DEEPLINK = "grown_attribution_event_deelink";
        private static final String PURCHASE = "grown_attribution_event_purchase";
        private static final String AUTHORIZATION = "grown_attribution_event_authorization";
        private static final String AD_PURCHASE = "grown_attribution_event_ad_purchase";
        private static final String ORDER = "grown_attribution_event_order";
    }

    private static void CsjSdkInit() {
    }

    /**
     * Starts the SDK at most once per process. A stored activation time skips every limit check.
     * Otherwise rl is required, and two limits must hold. First, the CPM values are compared in
     * hundredths truncated to int: a local 12.345 gives 1234 and a limit of "12.35" gives 1235, so
     * it waits. Second, a non-zero active_count must be reached by up_count.
     */
    public static void checkSdkInit(Context c, RedLimitResult rl, int up_count) {
        if (inited != null) {
            return;
        }

        String active_time = AppConfig.getActiveTime();
        BigDecimal first_cpm = AppConfig.getFirstCpm();

        boolean toInit = false;
        //判断激活时间为空
        if (TextUtils.isEmpty(active_time)) {
            //限制数据为空
            if (rl == null) {
                return;
            }

            //如果有cpm限制
            if (!TextUtils.isEmpty(rl.getFirst_cpm())) {
                //安装cpm为空
                if (first_cpm == null) {
                    return;
                }

                BigDecimal rl_cpm = null;
                // A limit string that BigDecimal cannot parse leaves rl_cpm null, and the check
                // below then blocks the start.
                try {
                    rl_cpm = new BigDecimal(rl.getFirst_cpm());
                } catch (Exception e) {
                }

                //cpm限制无法解析，或安装cpm低于cpm限制
                if (rl_cpm == null || first_cpm.multiply(new BigDecimal(100)).intValue() < rl_cpm.multiply(new BigDecimal(100)).intValue()) {
                    return;
                }
            }

            if (rl.getActive_count() != null && rl.getActive_count() != 0 && up_count < rl.getActive_count()) {
                return;
            }
            toInit = true;
        } else {
            toInit = true;
        }

        if (toInit) {
            Tracking.setDebugMode(AppApplication.runtimeConfig.getDebug());
            Tracking.initWithKeyAndChannelId(AppApplication.getInstance(), AppApplication.runtimeConfig.getTrackingioKey(), "_default_");
            CsjSdkInit();
            // Every later call now returns at the top, so the retention loop below is scheduled
            // only once per process.
            inited = System.currentTimeMillis();

            // The first start stores the current time as the activation time. Later calls then
            // skip the limits, and intervalCheck counts its days from this time.
            if (TextUtils.isEmpty(active_time)) {
                active_time = String.valueOf(System.currentTimeMillis());
                AppConfig.setActiveTime(active_time);
            }
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one.
            new Handler().postDelayed(() -> {
                TrackingHelper.intervalCheck();
            }, 3000);
            Logger.error(TAG, "sdk inited");
        }
    }

    /**
     * An empty lastPayAmount means no payment is pending, and nothing changes.
     */
    public static void onPaySucceed() {
        if (TextUtils.isEmpty(lastPayAmount)) {
            return;
        }
        BigDecimal amt = new BigDecimal(lastPayAmount);
        lastPayAmount = null;
        AppConfig.setTotalPay(AppConfig.getTotalPay().add(amt));
        onCheck(amt);
    }

    /**
     * Falls back to login 5, register 2 and key 10 when a field is missing. With no cached result
     * it requests one, and pay_limit stays null, so no payment event can fire. The counter checks
     * use equality: as onChat raises the count by one, each trigger runs on the call where the
     * count lands on its threshold, e.g. the second chat sends register.
     */
    public static void onCheck(BigDecimal data) {
        int up_count = AppConfig.getVideoCount();
        BigDecimal pay_limit = null;
        int login_count = 5;
        int reg_count = 2;
        int key_count = 10;

        if (RedLimitHelper.redLimitResult != null) {
            if (!TextUtils.isEmpty(RedLimitHelper.redLimitResult.getPay_limit())) {
                pay_limit = new BigDecimal(RedLimitHelper.redLimitResult.getPay_limit());
            }
            if (RedLimitHelper.redLimitResult.getLogin_count() != null) {
                login_count = RedLimitHelper.redLimitResult.getLogin_count().intValue();
            }
            if (RedLimitHelper.redLimitResult.getReg_count() != null) {
                reg_count = RedLimitHelper.redLimitResult.getReg_count().intValue();
            }
            if (RedLimitHelper.redLimitResult.getKey_count() != null) {
                key_count = RedLimitHelper.redLimitResult.getKey_count().intValue();
            }
        } else {
            RedLimitHelper.fetchRedLimit();
        }
        // This runs before the triggers, so a call that starts the SDK can also send its events.
        TrackingHelper.checkSdkInit(AppApplication.getInstance(), RedLimitHelper.redLimitResult, up_count);

        if (up_count == login_count) {
            TrackingHelper.triggerLogin();
        }

        if (up_count == reg_count) {
            TrackingHelper.triggerRegister();
        }

        if (up_count == key_count) {
            TrackingHelper.triggerEvent("event_12");
        }

        // Amounts are compared in hundredths truncated to int: 9.999 gives 999 and a limit of "10"
        // gives 1000, so that payment does not fire. A null data, as from onChat, never fires.
        int pay_amount = 0;
        if (data != null) {
            pay_amount = data.multiply(new BigDecimal(100)).intValue();
        }

        if (data != null && pay_limit != null && pay_amount >= pay_limit.multiply(new BigDecimal(100)).intValue()) {// 达到指定金额
            TrackingHelper.triggerPayEvent(data);
        }
    }

    public static void onChat() {
        AppConfig.setVideoCount(AppConfig.getVideoCount() + 1);
        onCheck(null);
    }

    /**
     * Adds the zone offset to epoch milliseconds before dividing by a day, which gives local
     * calendar days. If activation was at 23:00 and the check runs at 01:00 the next day, the day
     * difference is 1, so "ciliu" fires. Only 0 whole days have elapsed, so "ciliu24h" waits for
     * 24 to 48 hours. Each run schedules the next one 100000 ms later, even after an exception.
     */
    public static void intervalCheck() {
        try {
            String active_time = AppConfig.getActiveTime();
            // Returning here also skips the reschedule at the end, which ends the loop.
            if (TextUtils.isEmpty(active_time)) {
                return;
            }
            Long at = Long.parseLong(active_time);
            Long tt = System.currentTimeMillis();
            Long a = (at + TimeZone.getDefault().getOffset(at)) / (1000 * 60 * 60 * 24);
            Long t = (tt + TimeZone.getDefault().getOffset(tt)) / (1000 * 60 * 60 * 24);
            //次日留存
            if ((t - a) == 1) {
                triggerUnduplicatedEvent("ciliu");
            } else if ((t - a) == 7) {
                //7日留存
                triggerUnduplicatedEvent("ciliu7");
            }
            //24小时留存
            if ((tt - at) / (1000 * 60 * 60 * 24) == 1) {
                triggerUnduplicatedEvent("ciliu24h");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "intervalCheck error:" + e.getMessage());
        }

        new Handler().postDelayed(() -> {
            TrackingHelper.intervalCheck();
        }, 100000);
    }

    /**
     * Fires the event only while no marker for its name is stored, then stores the marker, so each
     * name fires once.
     */
    public static void triggerUnduplicatedEvent(String event_name) {
        String data = AppConfig.getUndupEvent(event_name);
        if (TextUtils.isEmpty(data)) {
            triggerEvent(event_name);
            AppConfig.setUndupEvent(event_name);
        }
    }


    /**
     * The stored uid serves as the account id; onCheck calls this when the chat count equals
     * reg_count.
     */
    public static void triggerRegister() {
        if (inited != null) {
            Tracking.setRegisterWithAccountID(String.valueOf(AppConfig.getUid()));
            Logger.trace(TAG, "send register event");
        } else {
            Logger.error(TAG, "sdk not inited");
        }
    }

    public static void triggerLogin() {
        if (inited != null) {
            Tracking.setLoginSuccessBusiness(String.valueOf(AppConfig.getUid()));
            Logger.trace(TAG, "send login event");
        } else {
            Logger.error(TAG, "sdk not inited");
        }
    }

    /**
     * Each call uses a fresh random UUID as the transaction id. The amount is floored to two
     * decimals before the float conversion, so 12.999 is sent as 12.99.
     */
    public static void triggerPayEvent(BigDecimal amt) {
        if (inited != null) {
            Tracking.setPayment(UUID.randomUUID().toString(), "weixinpay", "CNY", amt.setScale(2, RoundingMode.FLOOR).floatValue());
            Logger.trace(TAG, "send pay event: " + amt.toPlainString());
        } else {
            Logger.error(TAG, "sdk not inited");
        }
    }

    public static void triggerKeyEvent() {
        if (inited != null) {
            Tracking.setEvent("event_12");
            Logger.trace(TAG, "send event:grown_attribution_event_key_behavior");
        } else {
            Logger.error(TAG, "sdk not inited");
        }
    }

    /**
     * Only names starting with "event" go to Tracking.setEvent; other names are just logged.
     */
    public static void triggerEvent(String event_name, int value) {
        if (inited != null) {
            if (event_name.startsWith("event")) {
                Tracking.setEvent(event_name);
            }
            Logger.trace(TAG, "send event:" + event_name);
        } else {
            Logger.error(TAG, "sdk not inited");
        }
    }

    public static void triggerEvent(String event_name, String data) {
        if (inited != null) {
            Logger.trace(TAG, "send event:" + event_name);
        } else {
            Logger.error(TAG, "sdk not inited");
        }
    }

    /**
     * onCheck and triggerUnduplicatedEvent use this overload; it logs the name once the SDK has
     * started.
     */
    public static void triggerEvent(String event_name) {
        if (inited != null) {
            Logger.trace(TAG, "send event:" + event_name);
        } else {
            Logger.error(TAG, "sdk not inited");
        }
    }

    public static void tenjinOnResume(Context c) {
    }
}
