/*
 * Lets callers send a built-in or caller-supplied request, answering through Response.
 */
package com.talbeto.common.apis;

/**
 * API请求发起人
 */
public interface HttpService {

    void sendRequest(Response rsp);

    <T> void sendRequest(T req, Response rsp);
}
