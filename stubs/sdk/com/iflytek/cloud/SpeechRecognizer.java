/* Stand-in for the iFlytek MSC SDK (not served by any registry): a plain working recognizer without the cloud.
 * What the user "says" next is set with the static SpeechRecognizer.setSpokenText(String); the session that reports
 * it uses it up. startListening -> onBeginOfSpeech; writeAudio takes the app's PCM (also saved to "asr_audio_path"
 * if set); stopListening reports the spoken text as iFlytek result JSON: a partial result (sn 1, pgs apd, first half
 * of the text, isLast=false), then the final one (sn 2, pgs rpl, rg [1,1], whole text, isLast=true). With no text
 * set or no audio written it calls onError instead. End of speech (the SDK's VAD): once a text is set, after
 * "vad_eos" ms of further audio (16 kHz 16-bit mono) the session calls onEndOfSpeech and ends as by stopListening.
 * Callbacks run on the main thread; those of a session replaced by a newer startListening are dropped. */
package com.iflytek.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SpeechRecognizer extends SpeechModule {
    private static final int ERROR_NO_AUDIO = 1;
    private static final int ERROR_NO_SPEECH = 2;
    private static final int ERROR_NOT_LISTENING = 3;

    private static volatile String spokenText;

    private int session;
    private RecognizerListener listener; // null when not listening
    private long audioBytes;
    private long speechBytes; // audio written since the text was "heard"
    private OutputStream audioFile;

    private SpeechRecognizer() {
    }

    public static void setSpokenText(String text) {
        spokenText = text;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (!SpeechUtility.created()) {
            return null;
        }
        SpeechRecognizer r = new SpeechRecognizer();
        r.init(initListener);
        return r;
    }


    public synchronized int startListening(RecognizerListener l) {
        closeAudioFile();
        session++;
        listener = l;
        audioBytes = 0;
        speechBytes = 0;
        String path = params.get("asr_audio_path");
        if (!TextUtils.isEmpty(path)) {
            try {
                new File(path).getAbsoluteFile().getParentFile().mkdirs();
                audioFile = new FileOutputStream(path);
            } catch (IOException e) {
                audioFile = null;
            }
        }
        post(session, l::onBeginOfSpeech);
        return 0;
    }

    public synchronized int writeAudio(byte[] buffer, int offset, int length) {
        if (listener == null) {
            return ERROR_NOT_LISTENING;
        }
        audioBytes += length;
        if (audioFile != null) {
            try {
                audioFile.write(buffer, offset, length);
            } catch (IOException e) {
                closeAudioFile();
            }
        }
        long eos = 32L * Integer.parseInt(params.getOrDefault("vad_eos", "2000")); // 32 bytes per ms
        if (!TextUtils.isEmpty(spokenText) && (speechBytes += length) >= eos) {
            post(session, listener::onEndOfSpeech);
            stopListening();
        }
        return 0;
    }

    public synchronized void stopListening() {
        RecognizerListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        closeAudioFile();
        String text = spokenText;
        if (audioBytes == 0) {
            post(session, () -> l.onError(new SpeechError(ERROR_NO_AUDIO, "没有收到音频数据")));
        } else if (TextUtils.isEmpty(text)) {
            post(session, () -> l.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦")));
        } else {
            String half = text.substring(0, text.offsetByCodePoints(0, (text.codePointCount(0, text.length()) + 1) / 2));
            String partial = result(1, false, "apd", half);
            String last = result(2, true, "rpl", text);
            spokenText = null;
            post(session, () -> l.onResult(new RecognizerResult(partial), false));
            post(session, () -> l.onResult(new RecognizerResult(last), true));
        }
    }

    private static String result(int sn, boolean last, String pgs, String text) {
        JSONArray ws = new JSONArray();
        text.codePoints().forEach(c -> {
            JSONObject cw = new JSONObject();
            cw.put("sc", 0);
            cw.put("w", new String(Character.toChars(c)));
            JSONObject w = new JSONObject();
            w.put("bg", 0);
            w.put("cw", new JSONArray().fluentAdd(cw));
            ws.add(w);
        });
        JSONObject jo = new JSONObject();
        jo.put("sn", sn);
        jo.put("ls", last);
        jo.put("bg", 0);
        jo.put("ed", 0);
        jo.put("pgs", pgs);
        if ("rpl".equals(pgs)) {
            jo.put("rg", new JSONArray().fluentAdd(1).fluentAdd(sn - 1));
        }
        jo.put("ws", ws);
        return jo.toJSONString();
    }

    private void post(int id, Runnable r) {
        main.post(() -> {
            synchronized (this) {
                if (id != session) {
                    return;
                }
            }
            r.run();
        });
    }

    private void closeAudioFile() {
        if (audioFile != null) {
            try {
                audioFile.close();
            } catch (IOException ignored) {
            }
            audioFile = null;
        }
    }
}
