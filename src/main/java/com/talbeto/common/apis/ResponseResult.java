/*
 * Holds a status code and untyped data. The constructor is private, so createBySuccess, which
 * fixes the code at 200, is the only factory here.
 */
package com.talbeto.common.apis;

/**
 * API请求结果
 */
public class ResponseResult {
    private int code;
    private Object data;

    private ResponseResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static ResponseResult createBySuccess(Object data) {
        return new ResponseResult(200, data);
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
