/*
 * Mutable holder that pairs a key string with a qq string through plain getters and setters, with
 * no validation.
 */
package com.talbeto.common.manager.vo;

public class WakeQqVO {
    private String key;
    private String qq;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
