/*
 * Holds speech voice settings. The speaker defaults to "xiaoyang", while speed, pitch and volume
 * stay null until set, so an unset value can be told apart from zero.
 */
package com.talbeto.common.utils.audio;

/**
 * 发音配置：n 发音人，s 语速，p 音调，v 音量
 */
public class VoiceConfigDto {
    private String n = "xiaoyang";
    private Integer s;
    private Integer p;
    private Integer v;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public Integer getS() {
        return s;
    }

    public void setS(Integer s) {
        this.s = s;
    }

    public Integer getP() {
        return p;
    }

    public void setP(Integer p) {
        this.p = p;
    }

    public Integer getV() {
        return v;
    }

    public void setV(Integer v) {
        this.v = v;
    }
}
