/* Stand-in for the iFlytek MSC SDK (not served by any registry): the parameters and main-thread handler that the
 * recognizer and synthesizer stand-ins share. */
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechModule {
    final Map<String, String> params = new HashMap<>();
    final Handler main = new Handler(Looper.getMainLooper());

    void init(InitListener initListener) {
        if (initListener != null) {
            main.post(() -> initListener.onInit(0));
        }
    }

    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized String getParameter(String key) {
        return params.get(key);
    }
}
