/*
 * Request object that adds a name and a code string to what BaseReq carries, through plain getters
 * and setters.
 */
package com.talbeto.common.apis.entity;

public class RealName extends BaseReq {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Stores any value as given, null included; nothing here validates it.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
