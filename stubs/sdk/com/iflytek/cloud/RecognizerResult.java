/* Stand-in for the iFlytek MSC SDK (not served by any registry): one recognition result (iFlytek's JSON). */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
