/*
 * Holds the error code, error message and conclusion type of a content moderation response. The
 * snake_case fields keep the response's key names, and the wrapper types leave absent values null.
 */
package com.talbeto.common.utils.baidu;

/**
 * 百度内容审核返回，conclusionType: 1合规 2不合规 3疑似 4审核失败
 */
public class ContentFilterResult {
    private Long error_code;
    private String error_msg;
    private Integer conclusionType;

    public Long getError_code() {
        return error_code;
    }

    public void setError_code(Long error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public Integer getConclusionType() {
        return conclusionType;
    }

    public void setConclusionType(Integer conclusionType) {
        this.conclusionType = conclusionType;
    }
}
