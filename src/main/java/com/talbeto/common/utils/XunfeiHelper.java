/*
 * Wraps the iFlytek speech SDK as process-wide singletons: one recognizer for dictation and one
 * synthesizer for text to speech. Each is created lazily, after init has registered the SDK
 * utility once. startVoiceRecognize installs a listener, clears earlier partial results and starts
 * listening. SDK callbacks then merge results through combineResult and pass them on through
 * notifyRecognizeResult. startTextToVoice applies per-call voice settings over the defaults from
 * InitSynthesizer. It uses the talking flag to refuse a new request until the current one
 * completes, fails to start or is stopped.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.audio.AudioSensorBinder;
import com.talbeto.common.utils.audio.VoiceConfigDto;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

public class XunfeiHelper {
    private static final String TAG = "XunfeiHelper";

    /**
     * Guards init so that SpeechUtility.createUtility runs once per process.
     */
    private static boolean inited;
    // 语音听写对象
    private static SpeechRecognizer mIat;
    // 语音合成对象
    private static SpeechSynthesizer mTts;

    /**
     * True while a synthesis from startTextToVoice is running. It is cleared in onCompleted, on a
     * non-zero start code and by stopTextToVoice.
     */
    private static boolean talking;

    // 按序号存储听写结果
    private static Map<Integer, String> mIatResults = new TreeMap<Integer, String>();

    public interface RecognizeListener {
        void onRecognizeResult(boolean isLast, String err, String data);
    }

    /**
     * Listener of the current recognition session; each startVoiceRecognize replaces it, and it is
     * dropped once an error has been delivered.
     */
    private static RecognizeListener recognizeListener;

    public static void init(Context c) {
        if (inited) {
            return;
        }
        inited = true;
        SpeechUtility.createUtility(c, "appid=YOUR_XUNFEI_APPID");
        // 关闭语音云SDK日志打印
        Setting.setShowLog(false);
    }

    /**
     * Creates the synthesizer once and sets its defaults. startTextToVoice overrides voice, speed,
     * pitch, volume, output path and stream type on every call, so only the remaining defaults
     * stay in effect.
     */
    public static void InitSynthesizer(Context context) {
        init(context);
        if (mTts != null) {
            return;
        }

        mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                Logger.trace(TAG, "InitSynthesizer init() code = " + code);
                // The init code is only logged; the synthesizer object is kept either way.
                if (code != 0) {
                    Logger.error(TAG, "初始化失败，错误码：" + code);
                }
            }
        });
        if (mTts != null) {
            mTts.setParameter("params", null);
            //设置云端合成引擎
            mTts.setParameter("engine_type", "cloud");
            //开启合成音频数据通知
            mTts.setParameter("tts_data_notify", "1");
            //设置发音人
            mTts.setParameter("voice_name", "xiaoyang");

            //设置合成语速
            mTts.setParameter("speed", "50");
            //设置合成音调
            mTts.setParameter("pitch", "50");
            //设置合成音量
            mTts.setParameter("volume", "80");
            mTts.setParameter("stream_type", "0");

            mTts.setParameter("request_audio_focus", "false");

            //设置音频格式
            mTts.setParameter("audio_format", "pcm");
        }
    }

    /**
     * Moves the recorded audio, found through the asr_audio_path parameter, to a new name in the
     * user's file-server folder, then completes the handler in every case. time is the byte size
     * divided by 32000 and rounded up, so 64001 bytes give 3. If no recognizer exists or the move
     * fails, path is null and time is 0.
     */
    public static void saveRecognizeFile(Context c, CompletionHandler<JSONObject> handler) {
        String uuid = null;
        long fileSize = 0;

        if (mIat != null) {
            try {
                String path = mIat.getParameter("asr_audio_path");
                String sp_user = CommonUtils.getFileServerForUser(c);
                String name = CommonUtils.prepareFileServerFile(sp_user);
                File sp_file = new File(sp_user + "/" + name);

                File fin = new File(path);
                // renameTo reports failure by returning false, for example when the target is on
                // another filesystem. Throwing here skips setting uuid and fileSize.
                if (!fin.renameTo(sp_file)) {
                    throw new IOException("rename " + path + " failed");
                }
                fileSize = sp_file.length();
                uuid = name;
            } catch (Exception e) {
                Logger.error(TAG, "saveRecognizeFile error:" + e.getMessage());
            }
        }

        if (handler != null) {
            JSONObject jo = new JSONObject();
            jo.put("path", uuid);
            jo.put("time", (fileSize + 31999) / 32000);
            handler.complete(jo);
        }
    }

    // 初始化听写
    public static void InitRecognize(Context c) {
        init(c);
        if (mIat != null) {
            return;
        }

        mIat = SpeechRecognizer.createRecognizer(c, new InitListener() {
            @Override
            public void onInit(int code) {
                Logger.trace(TAG, "SpeechRecognizer init() code = " + code);
                if (code != 0) {
                    Logger.error(TAG, "初始化失败，错误码：" + code);
                }
            }
        });
        if (mIat != null) {
            // 清空参数
            mIat.setParameter("cloud_grammar", null);
            mIat.setParameter("subject", null);
            // 设置返回结果格式
            mIat.setParameter("result_type", "json");

            // cloud或local:设置引擎类型
            mIat.setParameter("engine_type", "cloud");
            //设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", "mandarin");

            // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
            mIat.setParameter("vad_bos", "10000");
            // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
            mIat.setParameter("vad_eos", "10000");

            // 设置是否返回标点符号,设置为0则不返回标点符号
            mIat.setParameter("asr_ptt", "1");

            // setParameter returns a boolean for these two settings, and it is logged so a
            // rejected value shows in the trace.
            boolean nr = mIat.setParameter("nunum", "1");
            Logger.trace(TAG, "set numnum:" + nr);

            boolean rd = mIat.setParameter("dwa", "wpgs");
            Logger.trace(TAG, "set dwa:" + rd);

            mIat.setParameter("request_audio_focus", "false");
            mIat.setParameter("audio_format", "pcm");
            // 设置听写音频保存路径
            mIat.setParameter("asr_audio_path", c.getExternalFilesDir(
                    "msc").getAbsolutePath() + "/iat.pcm");
        }
    }

    public static void stopVoiceRecognize() {
        if (mIat != null) {
            mIat.stopListening();
        }
    }

    /**
     * Output path for synthesized audio when startTextToVoice receives an empty path.
     */
    public static String getDefaultTtsPath() {
        return AppApplication.getInstance().getExternalFilesDir(
                "msc").getAbsolutePath() + "/tts.pcm";
    }

    public interface SpeakListener {
        void onComplete(boolean success, String err);
    }

    /**
     * Runs three checks in order, and each failure reports through l and returns without speaking:
     * a synthesis still in progress, a missing synthesizer, or a voice config without a name.
     * Missing speed, pitch or volume fall back to 50, 50 and 80, and audio_type becomes
     * stream_type. After a successful start, l is called from onCompleted, with success true only
     * when no SpeechError is given.
     */
    public static void startTextToVoice(VoiceConfigDto voice, String content, String path, int audio_type, SpeakListener l) {
        InitSynthesizer(AppApplication.getInstance());

        if (talking) {
            Logger.trace(TAG, "previous text to voice is not finish");
            if (l != null) {
                l.onComplete(false, "previous text to voice is not finish");
            }
            return;
        }

        if (mTts == null) {
            Logger.trace(TAG, "tts is null");
            if (l != null) {
                l.onComplete(false, "tts is null");
            }
            return;
        }

        if (voice == null || TextUtils.isEmpty(voice.getN())) {
            Logger.error(TAG, "tts voice config is null");
            if (l != null) {
                l.onComplete(false, "tts voice config is null");
            }
            return;
        }
        // Set before startSpeaking so that a second call during synthesis is refused.
        talking = true;

        mTts.setParameter("voice_name", voice.getN());
        mTts.setParameter("speed", voice.getS() == null ? "50" : voice.getS() + "");
        mTts.setParameter("pitch", voice.getP() == null ? "50" : voice.getP() + "");
        mTts.setParameter("volume", voice.getV() == null ? "80" : voice.getV() + "");
        if (TextUtils.isEmpty(path)) {
            mTts.setParameter("tts_audio_path", getDefaultTtsPath());
        } else {
            mTts.setParameter("tts_audio_path", path);
        }
        mTts.setParameter("stream_type", audio_type + "");
        AudioSensorBinder.getInstance().checkState();

        mTts.getParameter("tts_audio_path");
        int code = mTts.startSpeaking(content, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                Logger.trace(TAG, "onSpeakBegin");
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
                Logger.trace(TAG, "onBufferProgress:" + percent);
            }

            @Override
            public void onSpeakPaused() {
                Logger.trace(TAG, "onSpeakPaused");
            }

            @Override
            public void onSpeakResumed() {
                Logger.trace(TAG, "onSpeakResumed");
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onCompleted(SpeechError speechError) {
                Logger.trace(TAG, "onCompleted:" + (speechError == null ? "" :
                        speechError.getPlainDescription(true)));
                talking = false;
                if (l != null) {
                    l.onComplete(speechError == null, speechError == null ? "" :
                            speechError.getPlainDescription(true));
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            }
        });
        // A non-zero return code resets the flag here and reports the code through l.
        if (code != 0) {
            Logger.trace(TAG, "语音合成失败,错误码: " + code);
            talking = false;
            if (l != null) {
                l.onComplete(false, "语音合成失败,错误码: " + code);
            }
        }
    }

    /**
     * Clears talking at once, so a new startTextToVoice is accepted without waiting for
     * onCompleted.
     */
    public static void stopTextToVoice() {
        if (mTts != null) {
            mTts.stopSpeaking();
            talking = false;
        }
    }

    public static void pauseTextToVoice() {
        if (mTts != null) {
            mTts.pauseSpeaking();
        }
    }

    public static void resumeTextToVoice() {
        if (mTts != null) {
            mTts.resumeSpeaking();
        }
    }

    /**
     * Stores the parsed text of one result under its sn, then joins every stored text in sn order.
     * When pgs is "rpl", rg holds a range such as "[2,4]", and those entries are removed first so
     * the new text replaces them. With entries 1 to 4 and a new sn of 5, the joined result becomes
     * text 1 followed by text 5.
     */
    private static String combineResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        Integer sn = null;
        // 读取json结果中的sn字段
        try {
            org.json.JSONObject resultJson = new org.json.JSONObject(results.getResultString());
            // optInt yields 0 when the field is missing.
            sn = resultJson.optInt("sn");
            String pgs = resultJson.optString("pgs");
            String rg = resultJson.optString("rg");

            // 判断pgs 是否是rpl， 如果是就去掉中间的rg 的数据
            if (pgs.equals("rpl")) {
                rg = rg.replace("[", "");
                rg = rg.replace("]", "");
                String bounds[] = rg.split(",");
                int start = Integer.parseInt(bounds[0]);
                int end = Integer.parseInt(bounds[1]);
                for (int i = start; i <= end; i++) {
                    mIatResults.remove(i);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (Integer j : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(j));
        }
        return resultBuffer.toString();
    }

    /**
     * A non-empty err ends the session by dropping the listener, so later callbacks reach no one.
     * Results with an empty err keep the listener.
     */
    public static void notifyRecognizeResult(boolean is_last, String err, String json_data) {
        if (recognizeListener != null) {
            recognizeListener.onRecognizeResult(is_last, err, json_data);
            if (!TextUtils.isEmpty(err)) {
                recognizeListener = null;
            }
        }
    }

    /**
     * Passes caller-supplied audio to the recognizer. Any exception, including one from a
     * recognizer that was never created, is logged and swallowed.
     */
    public static void writeRecognizeData(byte[] buffer, int offset, int size) {
        try {
            mIat.writeAudio(buffer, offset, size);
        } catch (Exception e) {
            Logger.error(TAG, "writeRecognizeData error:" + e.getMessage());
        }
    }

    /**
     * Returns the recording path set in InitRecognize, or null before the recognizer exists.
     */
    public static String getRecognizeAudioSource() {
        String path = null;
        if (mIat != null) {
            path = mIat.getParameter("asr_audio_path");
        }
        return path;
    }

    // bos: 前端点静音检测时间(ms)，eos: 末端点静音检测时间(ms)，为空时使用默认值
    public static void startVoiceRecognize(String bos, String eos, RecognizeListener rl) {
        InitRecognize(AppApplication.getInstance());

        recognizeListener = rl;

        if (mIat != null) {
            mIat.setParameter("audio_source", "-1");

            if (!TextUtils.isEmpty(bos)) {
                mIat.setParameter("vad_bos", bos);
            }
            if (!TextUtils.isEmpty(eos)) {
                mIat.setParameter("vad_eos", eos);
            }

            mIatResults.clear();
            int code = mIat.startListening(new RecognizerListener() {
                @Override
                public void onBeginOfSpeech() {
                    // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
                    Logger.trace(TAG, "onBeginOfSpeech");
                }

                @Override
                public void onEndOfSpeech() {
                    // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
                    Logger.trace(TAG, "onEndOfSpeech");
                    // onResult on its last result and onError also call stopListening, so each way
                    // a session ends stops the recognizer.
                    stopVoiceRecognize();
                }

                @Override
                public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                    String results = combineResult(recognizerResult);
                    Logger.trace(TAG, "onResult:" + results);
                    // Each partial result delivers the joined text so far; isLast marks the final
                    // one.
                    if (isLast) {
                        stopVoiceRecognize();
                    }
                    notifyRecognizeResult(isLast, "", results);
                }

                @Override
                public void onError(SpeechError speechError) {
                    Logger.trace(TAG, "onError " + speechError.getPlainDescription(true));
                    stopVoiceRecognize();
                    notifyRecognizeResult(true, speechError.getPlainDescription(true), null);
                }

                @Override
                public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
                    // 获取与云端的会话id
                    Logger.trace(TAG, "onEvent: " + eventType);
                    // For event type 20001 the bundle's session_id is logged.
                    if (20001 == eventType) {
                        String sid = bundle.getString("session_id");
                        Logger.trace(TAG, "session id =" + sid);
                    }
                }

                @Override
                public void onVolumeChanged(int volume, byte[] bytes) {
                }
            });
            if (code != 0) {
                notifyRecognizeResult(true, "听写失败,错误码：" + code, "");
            }
        } else {
            notifyRecognizeResult(true, "初始化录音设备失败", "");
        }
    }
}
