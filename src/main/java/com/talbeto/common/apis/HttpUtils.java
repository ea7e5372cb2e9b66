/*
 * Sends HTTP requests through xUtils for the app's API calls and hands the replies to callbacks.
 * The GET, upload and object-based POST paths turn a request object into parameters by reflecting
 * over the non-static, non-null fields of its class and superclasses. They then add shared headers
 * (token, channel, app version, user-agent) and timeouts. The object-based POST packs those
 * parameters into one JSON string encoded by Base64DiyCodeHelper in a single "data" parameter, and
 * decodes the reply unless a file is attached. Replies are parsed as JSON with a "code" check and
 * an optional fastjson binding of "result"; the map-based POST instead returns the raw, possibly
 * decoded, string.
 */
package com.talbeto.common.apis;

import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.Base64DiyCodeHelper;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class HttpUtils {
    private static final String TAG = "[HttpUtils]";
    /**
     * Eight seconds in milliseconds, used for every connect timeout and for read timeouts except
     * upload's caller-given value and the map-based POST's file case.
     */
    private static final int TIME_OUT = 8 * 1000;

    /**
     * Header name and value sent only when no file is attached, marking that the "data" parameter
     * is encoded; on those same paths the reply is decoded with Base64DiyCodeHelper.
     */
    private static final String B64ENC_HEADER    = "benc";
    private static final String B64ENC_VALUE_BOTH= "both";
    /**
     * Name of the single parameter that carries the encoded JSON of all request values in both
     * POST variants.
     */
    private static final String B64ENC_PARAM_NAME= "data";

    /**
     * Sends a GET whose query parameters are obj's non-null instance fields, named after the
     * fields with toString() values, so obj must be non-null. clazz picks the fastjson type for
     * the "result" member, or null passes that member on as parsed by org.json.
     */
    public static <T, K> void get(final T obj, final Class<K> clazz, final String url, final Response response) {
        RequestParams params = new RequestParams(url);

        Class<?> superClass = obj.getClass();
        // Walks from the object's own class up to, but not including, Object, so inherited fields
        // are sent too.
        while (superClass != Object.class) {
            try {
                Field[] fields = superClass.getDeclaredFields();
                for (Field field : fields) {
                    // Static fields are skipped so class-level constants are not sent as
                    // parameters.
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    // Private fields need setAccessible before get; a field that still cannot be
                    // read is printed and the loop goes on with the rest.
                    field.setAccessible(true);
                    try {
                        // Null fields are left out rather than sent as the text "null".
                        if (field.get(obj) != null) {
                            params.addParameter(field.getName(), field.get(obj).toString());
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){

            }
            superClass = superClass.getSuperclass();
        }

        // Each header is added only when its source value is non-empty, so no header with an empty
        // value is sent.
        if(!TextUtils.isEmpty(AppConfig.getToken())){
            params.addHeader("A-Token-Header", AppConfig.getToken());
        }

        if(!TextUtils.isEmpty(CommonUtils.getChannel())){
            params.addHeader("channel", CommonUtils.getChannel());
        }

        if(!TextUtils.isEmpty(AppApplication.runtimeConfig.getVersionName())) {
            params.addHeader("appver", AppApplication.runtimeConfig.getVersionName());
        }

        params.setConnectTimeout(TIME_OUT);
        params.setReadTimeout(TIME_OUT);
        // User-agent is gtype, then "/android v", then the version name; for example gtype "abc"
        // with version "1.2.0" gives "abc/android v1.2.0".
        params.addHeader("user-agent", AppApplication.runtimeConfig.getGtype() +"/android v" + CommonUtils.getSoftwareVersionName(AppApplication.getInstance()));

        Logger.trace(TAG, "send request to server, url=" + url + ", params=" + params.toString());

        // The reply arrives asynchronously through this callback, not before get returns.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.trace(TAG, "recv from server, url="+ url +" result=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "code" counts as success; only a present code other than 200 is an
                    // error, reported with "codemsg" or the fixed fallback text. For example
                    // {"code":401,"codemsg":"x"} calls onError(401, "x") and stops.
                    if(jsonObject.has("code")) {
                        int resultCode = jsonObject.getInt("code");

                        if (resultCode != 200) {
                            if(jsonObject.has("codemsg")) {
                                response.onError(resultCode, jsonObject.getString("codemsg"));
                            }else{
                                response.onError(resultCode, "未知错误");
                            }
                            return;
                        }
                    }
                    // With clazz set, the member is turned back into text and bound by fastjson;
                    // without it the org.json value (object, array or primitive) is passed on. A
                    // reply lacking "result" still succeeds, with null data.
                    if (jsonObject.has("result")) {
                        Object jsonResult = null;
                        if (clazz != null) {
                            jsonResult = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.opt("result").toString(), clazz);
                        } else {
                            jsonResult = jsonObject.opt("result");
                        }
                        response.onSuccess(ResponseResult.createBySuccess(jsonResult));
                    }else{
                        response.onSuccess(ResponseResult.createBySuccess(null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a non-integer "code" is reported as -1 with the exception
                    // text.
                    response.onError(-1, e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error(TAG, "recv from server, result=" + ex.toString());
                // Network and HTTP failures map to code -1 with the throwable's message, which may
                // be null.
                response.onError(-1, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation is reported the same way as a failure, also with -1.
                response.onError(-1, cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts a multipart body made of obj's non-null fields (obj may be null) plus an optional
     * "file" part, with a caller-chosen read timeout in milliseconds. The reply is parsed as plain
     * JSON without decoding and then handled like the GET reply.
     */
    public static <T, K> void upload(final T obj, final Class<K> clazz, final String url, String upfile, int timeout, final Response response) {
        RequestParams params = new RequestParams(url);
        List<KeyValue> paramList = new ArrayList<>();
        if(obj != null) {
            Class<?> superClass = obj.getClass();
            while (superClass != Object.class) {
                try {
                    Field[] fields = superClass.getDeclaredFields();
                    for (Field field : fields) {
                        if (Modifier.isStatic(field.getModifiers())) continue;
                        field.setAccessible(true);
                        try {
                            if (field.get(obj) != null) {
                                paramList.add(new KeyValue(field.getName(), field.get(obj).toString()));
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
                superClass = superClass.getSuperclass();
            }
        }



        if(!TextUtils.isEmpty(AppConfig.getToken())){
            params.addHeader("A-Token-Header", AppConfig.getToken());
        }

        if(!TextUtils.isEmpty(CommonUtils.getChannel())){
            params.addHeader("channel", CommonUtils.getChannel());
        }

        if(!TextUtils.isEmpty(AppApplication.runtimeConfig.getVersionName())) {
            params.addHeader("appver", AppApplication.runtimeConfig.getVersionName());
        }

        params.setConnectTimeout(TIME_OUT);
        // Only the read timeout takes the caller's value; for example a timeout of 60000 gives 8 s
        // to connect and 60 s to read.
        params.setReadTimeout(timeout);
        params.addHeader("user-agent", AppApplication.runtimeConfig.getGtype() +"/android v"+ AppApplication.runtimeConfig.getVersionName());

        // An empty or null upfile sends the fields alone; the path is not checked for existence
        // here.
        if(!TextUtils.isEmpty(upfile)) {
            paramList.add(new KeyValue("file", new File(upfile)));
        }

        // Fields and file travel together as UTF-8 multipart parts built from the one list.
        params.setRequestBody(new MultipartBody(paramList, "UTF-8"));

        Logger.trace(TAG, "send request to server, url=" + url + ", params=" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.trace(TAG, "recv from server, url="+ url +" result=" + result);
                try {
                    Logger.trace(TAG, "decoded result:" + result);

                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("code")) {
                        int resultCode = jsonObject.getInt("code");

                        if (resultCode != 200) {
                            if(jsonObject.has("codemsg")) {
                                response.onError(resultCode, jsonObject.getString("codemsg"));
                            }else{
                                response.onError(resultCode, "未知错误");
                            }
                            return;
                        }
                    }
                    if (jsonObject.has("result")) {
                        Object jsonResult = null;
                        if (clazz != null) {
                            jsonResult = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.opt("result").toString(), clazz);
                        } else {
                            jsonResult = jsonObject.opt("result");
                        }

                        response.onSuccess(ResponseResult.createBySuccess(jsonResult));
                    }else{
                        response.onSuccess(ResponseResult.createBySuccess(null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.onError(-1, e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                response.onError(-1, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                response.onError(-1, cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Overload without a file, which therefore always uses the encoded request and reply format.
     */
    public static <T, K> void post(final T obj, final Class<K> clazz, final String url, final Response response){
        post(obj, clazz, url, null, response);
    }

    /**
     * Posts obj's non-null fields as one encoded "data" parameter, so obj must be non-null.
     * Without upfile the benc header is sent and the reply is decoded before parsing; with upfile
     * the request goes as multipart and the reply is parsed as-is.
     */
    public static <T, K> void post(final T obj, final Class<K> clazz, final String url, String upfile, final Response response){
        RequestParams params = new RequestParams(url);
        Map<String, Object> paramMap = new HashMap<>();

        Class<?> superClass = obj.getClass();
        while (superClass != Object.class) {
            try {
                Field[] fields = superClass.getDeclaredFields();
                for (Field field : fields) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    try {
                        if (field.get(obj) != null) {
                            // Values are stored as strings, so the JSON built from this map holds
                            // every field as a string; for example an int field 5 becomes "5". A
                            // name declared in both a subclass and its superclass keeps the
                            // superclass value, because that put comes later.
                            paramMap.put(field.getName(), field.get(obj).toString());
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){

            }
            superClass = superClass.getSuperclass();
        }

        // If encoding fails, composeEncryptedParam returns null and that null is what gets added
        // as "data".
        String params_encode = composeEncryptedParam(paramMap);
        params.addParameter(B64ENC_PARAM_NAME, params_encode);

        if(!TextUtils.isEmpty(AppConfig.getToken())){
            params.addHeader("A-Token-Header", AppConfig.getToken());
        }

        if(!TextUtils.isEmpty(CommonUtils.getChannel())){
            params.addHeader("channel", CommonUtils.getChannel());
        }

        if(!TextUtils.isEmpty(AppApplication.runtimeConfig.getVersionName())) {
            params.addHeader("appver", AppApplication.runtimeConfig.getVersionName());
        }

        params.setConnectTimeout(TIME_OUT);
        params.setReadTimeout(TIME_OUT);
        params.addHeader("user-agent", AppApplication.runtimeConfig.getGtype() +"/android v"+ AppApplication.runtimeConfig.getVersionName());

        if(!TextUtils.isEmpty(upfile)) {
            params.setMultipart(true); // 否则data与file一起按urlencoded发送，file只剩路径字符串
            // The file becomes a body part next to the encoded "data" parameter; no benc header is
            // sent on this branch, and the reply below is not decoded.
            params.addBodyParameter("file", new File(upfile), "multipart/form-data");
        }else{
            params.addHeader(B64ENC_HEADER, B64ENC_VALUE_BOTH);
        }

        Logger.trace(TAG, "send request to server, url=" + url + ", params=" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.trace(TAG, "recv from server, url="+ url +" result=" + result);
                try {
                    // Decoding uses the same upfile test as the benc header above, so the reply
                    // format follows the request format.
                    if(TextUtils.isEmpty(upfile)) {
                        result = Base64DiyCodeHelper.decode(result);
                    }
                    Logger.trace(TAG, "decoded result:" + result);

                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("code")) {
                        int resultCode = jsonObject.getInt("code");

                        if (resultCode != 200) {
                            if(jsonObject.has("codemsg")) {
                                response.onError(resultCode, jsonObject.getString("codemsg"));
                            }else{
                                response.onError(resultCode, "未知错误");
                            }
                            return;
                        }
                    }
                    if (jsonObject.has("result")) {
                        Object jsonResult = null;
                        if (clazz != null) {
                            jsonResult = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.opt("result").toString(), clazz);
                        } else {
                            jsonResult = jsonObject.opt("result");
                        }

                        response.onSuccess(ResponseResult.createBySuccess(jsonResult));
                    }else{
                        response.onSuccess(ResponseResult.createBySuccess(null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.onError(-1, e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                response.onError(-1, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                response.onError(-1, cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Serialises the map to JSON with fastjson and encodes the text with Base64DiyCodeHelper. A
     * null map, an empty JSON string or any exception yields null (the exception is logged with
     * the map's contents), while an empty map still encodes "{}".
     */
    private static String composeEncryptedParam(Map<String, Object> paramMap) {
            if(paramMap == null){
                return null;
            }
            try {
                String jsonParamStr = com.alibaba.fastjson.JSONObject.toJSONString(paramMap);
                if(!TextUtils.isEmpty(jsonParamStr)) {
                    return Base64DiyCodeHelper.encode(jsonParamStr);
                }
            } catch (Exception e) {
                Logger.trace(TAG, "composeEncryptedParam error:" + paramMap.toString());
            }
            return null;
    }

    /**
     * 上传通用方法
     */
    public static void post(final Map<String, Object> paramMap, Map<String, Object> headerMap, final String url, String upfile, final PlainResponse response){
        // Takes ready-made parameter and header maps instead of reflecting over an object, and
        // hands the reply text to a PlainResponse without parsing it.
        RequestParams params = new RequestParams(url);

        if(!TextUtils.isEmpty(AppConfig.getToken())){
            params.addHeader("A-Token-Header", AppConfig.getToken());
        }

        if(!TextUtils.isEmpty(CommonUtils.getChannel())){
            params.addHeader("channel", CommonUtils.getChannel());
        }

        if(!TextUtils.isEmpty(AppApplication.runtimeConfig.getVersionName())) {
            params.addHeader("appver", AppApplication.runtimeConfig.getVersionName());
        }

        params.setConnectTimeout(TIME_OUT);
        // Read timeout is 8 s without a file and 60 s with one.
        params.setReadTimeout(TextUtils.isEmpty(upfile) ? TIME_OUT : 60 * 1000);
        params.addHeader("user-agent", AppApplication.runtimeConfig.getGtype() +"/android v"+ AppApplication.runtimeConfig.getVersionName());

        // Caller headers go in with setHeader after the defaults, so one with the same name
        // replaces the default value; entries with null values are skipped.
        if(headerMap != null) {
            Set<String> keys = headerMap.keySet();
            for(String k : keys) {
                if(headerMap.get(k) != null){
                    params.setHeader(k, headerMap.get(k).toString());
                }
            }
        }

        if(TextUtils.isEmpty(upfile)){
            //无文件上传时采用加密格式
            params.addHeader(B64ENC_HEADER, B64ENC_VALUE_BOTH);
            String params_encode = composeEncryptedParam(paramMap);
            params.addParameter(B64ENC_PARAM_NAME, params_encode);
        }else{
            // With a file, the map's non-null values go as plain multipart text parts rather than
            // encoded, and the file is added last under "file".
            List<KeyValue> paramList = new ArrayList<>();
            if(paramMap != null) {
                Set<String> keys = paramMap.keySet();
                for (String k : keys) {
                    if (paramMap.get(k) != null) {
                        paramList.add(new KeyValue(k, paramMap.get(k).toString()));
                    }
                }
            }
            paramList.add(new KeyValue("file", new File(upfile)));
            params.setRequestBody(new MultipartBody(paramList, "UTF-8"));
        }

        Logger.trace(TAG, "send request to server, url=" + url + ", params=" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.trace(TAG, "recv from server, url="+ url +" result=" + result);
                try {
                    if(TextUtils.isEmpty(upfile)) {
                        //返回值为加密值（主要是文件上传接口未加密）
                        result = Base64DiyCodeHelper.decode(result);
                    }
                    Logger.trace(TAG, "decoded result:" + result);

                    // The text goes to the caller as-is: no "code" check or JSON parsing happens
                    // here, so a server-side error code still arrives through onSuccess.
                    response.onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in this block, including one thrown while decoding, is
                    // reported through onError with its text.
                    response.onError(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // onError here takes only a message, which may be null.
                response.onError(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                response.onError(cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
