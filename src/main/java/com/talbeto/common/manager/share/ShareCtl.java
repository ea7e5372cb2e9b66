/*
 * Holds a share image layout: a background URL, a list of ShareCtlItem entries and a target size.
 * It has only plain getters and setters, and setList keeps the caller's list reference as it is.
 */
package com.talbeto.common.manager.share;

import java.util.List;

public class ShareCtl {
    private String backgroundUrl;
    private List<ShareCtlItem> list;
    private int size;//目标图片字节数

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public List<ShareCtlItem> getList() {
        return list;
    }

    public void setList(List<ShareCtlItem> list) {
        this.list = list;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
