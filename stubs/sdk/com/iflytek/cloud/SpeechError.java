/* Stand-in for the iFlytek MSC SDK (not served by any registry): error code + description. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "(错误码:" + code + ")" : getMessage();
    }
}
