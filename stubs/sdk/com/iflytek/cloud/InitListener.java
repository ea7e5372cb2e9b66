/* Stand-in for the iFlytek MSC SDK (not served by any registry): engine init callback. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
