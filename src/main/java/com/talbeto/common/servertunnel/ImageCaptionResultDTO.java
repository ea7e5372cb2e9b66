/*
 * Serializable carrier for one result record: aid, msgid and taskid identify it, status is a
 * numeric code and result holds text. It has accessors only and no logic.
 */
package com.talbeto.common.servertunnel;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape, and changing the
 * fields changes it.
 */
public class ImageCaptionResultDTO implements Serializable {
    private Long aid;
    private Long msgid;
    private Integer status;
    private String result;
    private String taskid;

    public Long getAid() {
        return aid;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Long getMsgid() {
        return msgid;
    }

    public void setMsgid(Long msgid) {
        this.msgid = msgid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
