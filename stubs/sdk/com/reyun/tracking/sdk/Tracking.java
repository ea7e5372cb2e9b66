/* Stand-in for the Reyun TrackingIO SDK (not served by any registry): plain stand-in, events are fire-and-forget no-ops. */
package com.reyun.tracking.sdk;

import android.app.Application;

public class Tracking {
    public static void setDebugMode(boolean debug) {
    }

    public static void initWithKeyAndChannelId(Application app, String appKey, String channelId) {
    }

    public static void setRegisterWithAccountID(String accountId) {
    }

    public static void setLoginSuccessBusiness(String accountId) {
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
    }

    public static void setEvent(String eventName) {
    }
}
