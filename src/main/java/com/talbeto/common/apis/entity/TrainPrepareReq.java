/*
 * Request body carrying aid, type, name and size alongside the inherited uid; the boxed Long
 * fields stay null until set.
 */
package com.talbeto.common.apis.entity;

public class TrainPrepareReq extends BaseReq {
    private Long aid;
    private String type;
    private String name;
    private Long size;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }
}
