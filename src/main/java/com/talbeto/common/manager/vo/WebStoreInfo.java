/*
 * Mutable settings object holding x5 flags, an agreement flag and upgrade details: target version,
 * ignored version and download address. Besides accessors, its only logic is shouldUpdate, which
 * hands the version comparison to CommonUtils.
 */
package com.talbeto.common.manager.vo;

import com.talbeto.common.utils.CommonUtils;

public class WebStoreInfo {
    /**
     * These are Boolean wrappers, so each getter returns null until set, and unboxing that into a
     * boolean throws NullPointerException.
     */
    private Boolean using_x5;//设置是否使用x5
    private Boolean skipX5;
    private Boolean hasAgree;
    private String ignoreVer;//忽略的升级版本
    private String targetVer;//升级目标版本
    private String downloadUrl;//升级下载地址

    public Boolean getUsing_x5() {
        return using_x5;
    }

    public void setUsing_x5(Boolean using_x5) {
        this.using_x5 = using_x5;
    }

    public String getIgnoreVer() {
        return ignoreVer;
    }

    public void setIgnoreVer(String ignoreVer) {
        this.ignoreVer = ignoreVer;
    }

    public Boolean getHasAgree() {
        return hasAgree;
    }

    public void setHasAgree(Boolean hasAgree) {
        this.hasAgree = hasAgree;
    }

    public Boolean getSkipX5() {
        return skipX5;
    }

    public void setSkipX5(Boolean skipX5) {
        this.skipX5 = skipX5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTargetVer() {
        return targetVer;
    }

    public void setTargetVer(String targetVer) {
        this.targetVer = targetVer;
    }

    /**
     * Passes the stored targetVer and the caller's curVer to CommonUtils.shouldUpdate; ignoreVer
     * is not checked here.
     */
    public boolean shouldUpdate(String curVer){
        return CommonUtils.shouldUpdate(targetVer, curVer);
    }
}
