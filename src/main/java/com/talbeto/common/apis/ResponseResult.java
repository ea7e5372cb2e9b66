package com.talbeto.common.apis;

/**
 * API请求结果
 */
public class ResponseResult {
    private int code;
    private String msg;
    private Object data;

    private ResponseResult(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static ResponseResult createBySuccess(Object data) {
        return new ResponseResult(200, "success", data);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
