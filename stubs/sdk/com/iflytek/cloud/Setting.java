/* Stand-in for the iFlytek MSC SDK (not served by any registry): the stand-in logs nothing, so this is a no-op. */
package com.iflytek.cloud;

public class Setting {
    public static void setShowLog(boolean show) {
    }
}
