/*
 * Callback for API requests: a ResponseResult on success, or a code and message on error.
 */
package com.talbeto.common.apis;

/**
 * API请求回调
 */
public interface Response {

    void onSuccess(ResponseResult result);

    void onError(Integer code, String msg);
}
