/*
 * Wraps an OCR SDK and two remote text and image moderation endpoints behind static,
 * callback-based helpers. init fetches an access token once and caches it in the shared static
 * token field, and the inited flag makes later calls return at once. ocr, innerContentFilter and
 * innerImageFilter each call init first and go on only when it reports success. The filter paths
 * post a form-encoded body with the token as a query parameter, parse the JSON reply into
 * ContentFilterResult and report true, false or null to the callback. getOcrResult turns a
 * recognition reply into newline-joined text.
 */
package com.talbeto.common.utils.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.OkHttpHelper;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.utils.Logger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Headers;

public class BaiduHelper {
    private static final String TAG = "BaiduHelper";

    /**
     * Set only when a token fetch succeeds. It is volatile so the SDK listener and later callers
     * on other threads see the update. Once true, the token is never fetched again.
     */
    private static volatile boolean inited = false;
    private static volatile String token;

    private static final String CONTENT_FILTER_URL= "https://aip.baidubce.com/rest/2.0/solution/v1/text_censor/v2/user_defined";
    private static final String IMAGE_FILTER_URL = "https://aip.baidubce.com/rest/2.0/solution/v1/img_censor/v2/user_defined";

    /**
     * When already initialised, the callback gets true at once, on the caller's thread. Otherwise
     * the result arrives later through the SDK listener.
     */
    public static void init(Context context, DbHelper.OpComplete<Boolean> cb){
        if (inited){
            if (cb != null){
                cb.complete(true);
            }
            return;
        }
        OCR.getInstance(AppApplication.getInstance()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                inited = true;
                token = accessToken.getAccessToken();
                Logger.trace(TAG, "get ocr access token succeed");
                if (cb != null){
                    cb.complete(true);
                }
            }

            @Override
            public void onError(OCRError error) {
                // inited stays false here, so the next call to init asks for a token again.
                Logger.error(TAG, "get ocr access token error:" + error.getMessage());
                if (cb != null){
                    cb.complete(false);
                }
            }
        }, AppApplication.getInstance());
    }

    /**
     * Completes with null when init fails. Otherwise the recognition result is handed to cb
     * unchanged, and getOcrResult can pull the text out of it.
     */
    public static void ocr(String imagePath, DbHelper.OpComplete<String> cb){
        init(AppApplication.getInstance(), (initOk)->{
            if (initOk) {
                RecognizeService.recAccurateBasic(AppApplication.getInstance(), imagePath, (result)->{
                    if (cb != null) {
                        cb.complete(result);
                    }
                });
            }else {
                if (cb != null) {
                    cb.complete(null);
                }
            }
        });
    }

    /**
     * Empty or null text counts as a pass with no network call. cb is called without a null check
     * on this path, so callers must supply one.
     */
    public static void contentFilter(String content, DbHelper.OpComplete<Boolean> cb){
        if (TextUtils.isEmpty(content)){
            cb.complete(true);
            return;
        }
        innerContentFilter(0, content, cb);
    }

    /**
     * tryed counts the attempts already made. With maxRetries at 2, there are at most three
     * attempts (tryed 0, 1, 2), each retry comes after a one-second sleep, and once all three fail
     * cb gets null.
     */
    private static void innerContentFilter(int tryed, String content, DbHelper.OpComplete<Boolean> cb){
        final int maxRetries=2;
        init(AppApplication.getInstance(), (initOk)->{
            if (initOk) {
                String url = String.format("%s?access_token=%s", CONTENT_FILTER_URL, token);

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                String params = null;
                try{
                    // Encoding keeps characters such as & or = in the text from splitting the form
                    // fields.
                    params = "text=" + URLEncoder.encode(content, "UTF-8");
                }catch (Exception e){
                    Logger.error(TAG, "urlencode error:"+e.getMessage());
                }

                OkHttpHelper.defaultInstance()
                        .postAsync(url, null, headers, params, new OkHttpHelper.AsyncCallback() {
                            @Override
                            public void onFailure(Integer code, String msg) {
                                Logger.error(TAG, "contentFilter onFailure:"+code +"  msg:"+msg);
                                // Only transport failures reported through onFailure are retried.
                                // A reply that parses with an error_code is not retried.
                                if (tryed<maxRetries){
                                    try{Thread.sleep(1000);}catch (Exception e){}
                                    innerContentFilter(tryed + 1, content, cb);
                                } else {
                                    if (cb != null) {
                                        cb.complete(null);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(String response, Headers headers) {
                                // pass stays null for an empty body, a reply carrying error_code,
                                // or a parse exception, so callers must treat null as undecided.
                                Boolean pass = null;
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        ContentFilterResult r = JSON.parseObject(response, ContentFilterResult.class);
                                        if (r.getError_code() != null){
                                            Logger.error(TAG, "contentFilter:" + r.getError_code() + "   msg: " + r.getError_msg());
                                        }else {
                                            // A conclusion type of exactly 2 is the only value
                                            // that yields false. For example, 2 gives false, 1
                                            // gives true, and a missing field gives true.
                                            pass = r.getConclusionType() == null || r.getConclusionType().longValue() != 2;
                                        }
                                    } catch (Exception e) {
                                        Logger.trace(TAG, "contentFilter error:" + e.getMessage());
                                    }
                                }
                                if (cb != null) {
                                    cb.complete(pass);
                                }
                            }
                        });
            }else if (tryed<maxRetries){
                try{Thread.sleep(1000);}catch (Exception e){}
                innerContentFilter(tryed + 1, content, cb);
            }else if (cb != null){
                cb.complete(null);
            }
        });
    }

    /**
     * Same contract as contentFilter: an empty input passes at once and cb must be non-null.
     */
    public static void imageFilter(String image, DbHelper.OpComplete<Boolean> cb){
        if (TextUtils.isEmpty(image)){
            cb.complete(true);
            return;
        }
        innerImageFilter(0, image, cb);
    }


    /**
     * Mirrors innerContentFilter. The image string is URL-encoded under the image form field, the
     * reply is parsed into the same result type and judged by the same rule, and the same retry
     * limit applies.
     */
    private static void innerImageFilter(int tryed, String image, DbHelper.OpComplete<Boolean> cb){
        final int maxRetries=2;
        init(AppApplication.getInstance(), (initOk)->{
            if (initOk){
                String url = String.format("%s?access_token=%s", IMAGE_FILTER_URL, token);
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                String params = null;
                try{
                    params = "image=" + URLEncoder.encode(image, "UTF-8");
                }catch (Exception e){
                    Logger.error(TAG, "urlencode error:"+e.getMessage());
                }
                OkHttpHelper.defaultInstance()
                        .postAsync(url, null, headers, params, new OkHttpHelper.AsyncCallback() {
                            @Override
                            public void onFailure(Integer code, String msg) {
                                Logger.error(TAG, "imageFilter onFailure:"+code +"  msg:"+msg);
                                if (tryed<maxRetries){
                                    try{Thread.sleep(1000);}catch (Exception e){}
                                    // Each retry re-enters through init, so a retry can also pick
                                    // up a token if none was cached before.
                                    innerImageFilter(tryed+1, image, cb);
                                }else{
                                    if (cb != null) {
                                        cb.complete(null);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(String response, Headers headers) {
                                Boolean pass = null;
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        ContentFilterResult r = JSON.parseObject(response, ContentFilterResult.class);
                                        if (r.getError_code() != null){
                                            Logger.error(TAG, "imageFilter:" + r.getError_code() + "   msg: " + r.getError_msg());
                                        }else {
                                            // The same rule as for text: only a conclusion type of
                                            // exactly 2 yields false.
                                            pass = r.getConclusionType() == null || r.getConclusionType().longValue() != 2;
                                        }
                                    } catch (Exception e) {
                                        Logger.trace(TAG, "imageFilter error:" + e.getMessage());
                                    }
                                }
                                if (cb != null) {
                                    cb.complete(pass);
                                }
                            }
                        });
            }else if (tryed<maxRetries){
                try{Thread.sleep(1000);}catch (Exception e){}
                innerImageFilter(tryed + 1, image, cb);
            }else if (cb != null){
                cb.complete(null);
            }
        });
    }
    /**
     * Field names match the JSON keys words_result and words so that fastjson can bind them
     * directly.
     */
    public static class OcrResult {
        public List<WordsResult> words_result;
    }
    public static class WordsResult {
        public String words;
    }
    /**
     * Joins each entry's words with newlines. For example, entries "foo" and "bar" give
     * "foo\nbar". An empty input, or a missing or empty words_result list, gives null. A null
     * words value is appended as the text "null".
     */
    public static String getOcrResult(String json){
        if (TextUtils.isEmpty(json)){
            return null;
        }
        OcrResult ocrResult = JSON.parseObject(json, OcrResult.class);
        if (ocrResult != null && ocrResult.words_result != null && !ocrResult.words_result.isEmpty()){
            StringBuffer sb = new StringBuffer();
            for (WordsResult w : ocrResult.words_result){
                // The separator goes in only after the first entry, so there is no leading or
                // trailing newline.
                if (sb.length() > 0){
                    sb.append("\n");
                }
                sb.append(w.words);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Prints a random UUID with its hyphens removed, 32 hex characters in all. The helpers above
     * do not use it.
     */
    public static void main(String[] args) {
        System.out.println(UUID.randomUUID().toString().replaceAll("-",""));
    }
}
