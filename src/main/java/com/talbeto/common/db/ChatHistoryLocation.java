/*
 * Holds two integers, a total page count and a value named pn, with plain accessors and no range
 * checks.
 */
package com.talbeto.common.db;

public class ChatHistoryLocation {
    private int totalPage;
    private int pn;

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getPn() {
        return pn;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }
}
