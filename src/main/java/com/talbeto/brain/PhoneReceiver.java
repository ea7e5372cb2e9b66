/*
 * Listens for call broadcasts, logs each one, and ends any ongoing voice talk through
 * MessageManager when a call rings, goes off-hook or is dialed out.
 */
package com.talbeto.brain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.talbeto.common.manager.MessageManager;
import com.talbeto.common.utils.Logger;

/**
 * 有电话呼入或呼出时，挂断当前的语音通话
 */
public class PhoneReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Logger.trace(TAG, "onReceive:" + intent.getAction() + " state:" + state);
        // Outgoing calls are matched by action and the others by EXTRA_STATE; the IDLE state or a
        // missing extra matches nothing, so a call ending leaves talking alone.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())
                || TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            MessageManager.getInstance().stopTalking("有电话接入，通话结束");
        }
    }
}
