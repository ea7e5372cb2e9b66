/*
 * Sends asynchronous GET and POST requests through one shared OkHttpClient. Both public methods
 * build a Request and pass it to enqueue, which reports network errors, non-2xx statuses and body
 * read errors through onFailure, and otherwise delivers the body text and headers on an OkHttp
 * worker thread.
 */
package com.talbeto.common.apis;

import com.talbeto.common.utils.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OkHttp异步请求，回调在OkHttp的工作线程
 */
public class OkHttpHelper {
    private static final String TAG = OkHttpHelper.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in defaultInstance publishes a fully built
     * helper to other threads.
     */
    private static volatile OkHttpHelper instance;

    private final OkHttpClient client = new OkHttpClient();

    public interface AsyncCallback {
        void onFailure(Integer code, String msg);

        void onSuccess(String body, Headers headers);
    }

    public static OkHttpHelper defaultInstance() {
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null) {
                    instance = new OkHttpHelper();
                }
            }
        }
        return instance;
    }

    public void getHtmlAsync(String url, AsyncCallback cb) {
        enqueue(new Request.Builder().url(url).get().build(), cb);
    }

    public void postAsync(String url, Map<String, String> queryParams, Map<String, String> headers, String body, AsyncCallback cb) {
        // HttpUrl.get throws on a malformed URL here, on the caller's thread, before anything is
        // enqueued.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (queryParams != null) {
            for (Map.Entry<String, String> e : queryParams.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        MediaType type = null;
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // A Content-Type header, matched in any letter case, becomes the body's media type
                // instead of a header; entries with null values are skipped.
                if ("Content-Type".equalsIgnoreCase(e.getKey())) {
                    type = MediaType.parse(e.getValue());
                } else if (e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        // Without a Content-Type header, type stays null and the body carries no media type; a
        // null body is sent as an empty one.
        builder.post(RequestBody.create(type, body == null ? "" : body));
        enqueue(builder.build(), cb);
    }

    private void enqueue(Request request, AsyncCallback cb) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(TAG, "request failed, url=" + request.url() + " err=" + e.getMessage());
                cb.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                String body;
                // try-with-resources closes the response on every path, including the early return
                // for a status such as 404.
                try (okhttp3.Response r = response) {
                    if (!r.isSuccessful()) {
                        cb.onFailure(r.code(), r.message());
                        return;
                    }
                    body = r.body().string();
                } catch (IOException e) {
                    cb.onFailure(-1, e.getMessage());
                    return;
                }
                // This runs after the response is closed and outside the try block, so an
                // exception thrown by the callback is not reported as onFailure.
                cb.onSuccess(body, response.headers());
            }
        });
    }
}
