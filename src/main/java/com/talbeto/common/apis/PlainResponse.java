/*
 * Callback for requests whose result comes back as raw text, with a message on failure.
 */
package com.talbeto.common.apis;

/**
 * 返回原始报文的请求回调
 */
public interface PlainResponse {

    void onSuccess(String result);

    void onError(String msg);
}
