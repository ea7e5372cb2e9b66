/*
 * Carries the settings of one ad slot as a Serializable bean: a type string, a slot code and an
 * int weight.
 */
package com.talbeto.common.manager.vo;

import java.io.Serializable;

/**
 * 广告参数
 */
public class AdParams implements Serializable {
    private String type;//广告类型
    private String code;//广告位代码
    /**
     * As a primitive int, an unset weight reads as 0 rather than null.
     */
    private int weight;//权重

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
