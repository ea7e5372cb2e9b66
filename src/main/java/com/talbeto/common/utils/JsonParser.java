/*
 * Turns dictation result JSON into plain text.
 */
package com.talbeto.common.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JsonParser {
    private static final String TAG = JsonParser.class.getSimpleName();

    /**
     * 听写结果：拼接 ws[i].cw[0].w
     */
    public static String parseIatResult(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            // Takes only the first candidate of each word:
            // {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} gives "ab". A missing key or bad JSON
            // returns "" rather than partial text.
            JSONArray ws = JSONObject.parseObject(json).getJSONArray("ws");
            for (int i = 0; i < ws.size(); i++) {
                JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
                sb.append(cw.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            Logger.error(TAG, "parseIatResult error:" + e.getMessage());
            return "";
        }
        return sb.toString();
    }
}
