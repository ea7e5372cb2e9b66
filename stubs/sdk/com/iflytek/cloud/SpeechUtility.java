/* Stand-in for the iFlytek MSC SDK (not served by any registry): the recognizer and synthesizer need it created first. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    static synchronized boolean created() {
        return utility != null;
    }
}
