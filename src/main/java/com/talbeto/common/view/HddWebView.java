/*
 * Lets the app call page handlers and load URLs on either WebView.
 */
package com.talbeto.common.view;

/**
 * 系统WebView和X5 WebView共同的接口
 */
public interface HddWebView {
    void callHandler(String method, Object[] args);

    void callHandler(String method);

    void loadUrl(String url);
}
