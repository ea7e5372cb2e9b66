/* Stand-in for the Baidu OCR SDK (not served by any registry): recognises text locally by running tesseract
 * (Debian packages tesseract-ocr, -chi-sim, -eng; `tesseract <image> stdout -l chi_sim+eng`) instead of calling
 * Baidu, and answers in Baidu's JSON {"words_result":[{"words":line}...],"words_result_num":n,"log_id":id}.
 * The access token is made locally; a run may set tokenError to have the token request fail as Baidu's does offline.
 * All callbacks come later on the stand-in's own worker thread. */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class OCR {
    // tesseract spaces out Chinese characters; Baidu does not
    private static final String CJK = "[\\p{IsHan}\\u3000-\\u303f\\uff00-\\uffef]";
    private static final AtomicLong logId = new AtomicLong(System.currentTimeMillis() * 1000);
    private static OCR instance;
    public static volatile String tokenError; // not null: initAccessToken reports this error

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ocr");
        t.setDaemon(true);
        return t;
    });
    private volatile String token;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        worker.execute(() -> {
            if (tokenError != null) {
                listener.onError(new OCRError(tokenError));
                return;
            }
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            listener.onResult(new AccessToken(token));
        });
    }

    public void recognizeAccurateBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        worker.execute(() -> {
            String json;
            try {
                if (token == null) {
                    throw new IOException("access token not initialised");
                }
                json = tesseract(params.getImageFile());
            } catch (Exception e) {
                listener.onError(new OCRError(e.getMessage()));
                return;
            }
            listener.onResult(new GeneralResult(json));
        });
    }

    private static String tesseract(File image) throws IOException, InterruptedException {
        if (image == null || !image.isFile()) {
            throw new IOException("image file not found: " + image);
        }
        Process p = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout", "-l", "chi_sim+eng").start();
        JSONArray words = new JSONArray();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.replaceAll("(?<=" + CJK + ")\\s+(?=" + CJK + ")", "").trim();
                if (!line.isEmpty()) {
                    JSONObject w = new JSONObject();
                    w.put("words", line);
                    words.add(w);
                }
            }
        }
        String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (p.waitFor() != 0) {
            throw new IOException("tesseract failed: " + err);
        }
        JSONObject res = new JSONObject();
        res.put("log_id", logId.incrementAndGet());
        res.put("words_result", words);
        res.put("words_result_num", words.size());
        return res.toJSONString();
    }
}
