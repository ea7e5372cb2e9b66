/*
 * Shared constants: the WeChat code broadcast key, the two web activity classes (non-final, so
 * they can be replaced at run time), and the pay-result enum.
 */
package com.talbeto.common;

import com.talbeto.common.activity.NewWebActivity;
import com.talbeto.common.activity.WebViewActivity;

public class CommonConsts {
    /** 微信授权码广播的action, 也是授权码的extra key */
    public static final String WX_CODE = "com.talbeto.brain.WX_CODE";

    /** 主网页界面 */
    public static Class<?> WebViewClass = WebViewActivity.class;
    /** 子网页界面 */
    public static Class<?> NewWebClass = NewWebActivity.class;

    /** 支付结果, 与微信errCode一致 */
    public enum PayResult {
        /**
         * Each constant carries an int key that getKey returns; for example, Failed gives -1.
         */
        Unknown(-99),
        Succeed(0),
        Failed(-1),
        Cancelled(-2);

        private final int key;

        PayResult(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }
}
