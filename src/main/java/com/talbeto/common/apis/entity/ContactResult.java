/*
 * Result holder for contact calls, with a list of items, a pending flag and a raw response string.
 */
package com.talbeto.common.apis.entity;

import java.util.ArrayList;
import java.util.List;

public class ContactResult {
    private List<ContactSyncItemDto> list;
    private boolean pending;
    // add/update/detail/delete: JSON text of one ContactSyncItemDto
    private String response;

    public List<ContactSyncItemDto> getList() {
        // Never returns null: with no list set, it returns a new empty list, so items added to
        // that list are not kept.
        return list != null ? list : new ArrayList<>();
    }

    public void setList(List<ContactSyncItemDto> list) {
        this.list = list;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
