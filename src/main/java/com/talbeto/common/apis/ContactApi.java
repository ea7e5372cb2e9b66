/*
 * Posts a contact change built from uid, contact id, modify flag and seq. The endpoint path is
 * chosen per call by the operation argument.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.ContactReq;
import com.talbeto.common.apis.entity.ContactResult;

/**
 * 联系人API的实现
 */

public class ContactApi implements HttpService {

    private static final String TAG = ContactApi.class.getSimpleName();

    private ContactReq baseReq = new ContactReq();


    public ContactApi(String uid, Long contactId, String modify, String seq) {
        baseReq.setUid(uid);
        baseReq.setAid(contactId);
        baseReq.setSeq(seq);
        baseReq.setModify(modify);
    }

    @Override
    public void sendRequest(Response rsp)  {

    }

    @Override
    public <T> void sendRequest(T req, Response rsp) {
    }

    /**
     * The operation is appended straight to the /api/v1 prefix, for example "/x" gives
     * "<host>/api/v1/x". The reply is decoded as ContactResult.
     */
    public void sendRequest(String operation, Response rsp)  {
        HttpUtils.post(baseReq, ContactResult.class, ApiUtils.getMapiPreifx() + operation, rsp);
    }
}
