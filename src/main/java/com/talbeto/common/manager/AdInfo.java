/*
 * Holds an ad's revenue value and its code, with a factory that builds one from a numeric string
 * scaled down by 100.
 */
package com.talbeto.common.manager;

public class AdInfo {
    private double ecpm=0;
    private String code;

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public AdInfo() {
    }

    public AdInfo(double ecpm, String code) {
        this.ecpm = ecpm;
        this.code = code;
    }

    /**
     * Parses the string and divides it by 100, so "250" gives 2.5; any parse failure, including
     * null input, gives 0 instead of throwing.
     */
    public static AdInfo AdInfoWithCpmCent(String ecpm,String code) {
        double e=0;
        try {
            e = Double.parseDouble(ecpm);
            e=e/100.0;  //TODO 这里需要检查一下单位
        } catch (Exception ex) {
            e=0;
        }
        return new AdInfo(e, code);
    }
}
