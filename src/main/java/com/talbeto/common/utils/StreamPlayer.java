/*
 * Turns text that arrives in growing pieces for one message into speech, one synthesized segment
 * at a time. When the last piece has been spoken, it merges the segment files into one file and
 * reports that file to a callback. startStreamPlay picks a voice config and hands off to
 * innerStartStreamPlay, which cuts the text at punctuation into a shared buffer. tryPlay drains
 * that buffer into XunfeiHelper, and its completion callback either schedules tryPlay again or,
 * once the end marker is spoken, calls endStreamPlay. All state is static, so only one message
 * streams at a time, and a new msgid ends the previous stream without reporting it.
 */
package com.talbeto.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.utils.audio.AiVoiceManager;
import com.talbeto.common.utils.audio.AudioSensorBinder;
import com.talbeto.common.utils.audio.PcmHelper;
import com.talbeto.common.utils.audio.VoiceConfigDto;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

public class StreamPlayer {
    private static final String TAG = StreamPlayer.class.getSimpleName();

    /**
     * Text already cut at split points but not yet handed to the synthesizer; it is null after
     * each drain by tryPlay.
     */
    private static volatile StringBuffer sb;
    private static volatile String msgid;

    /**
     * Segment files for a message are named cache dir + "/" + msgid + segment number, for example
     * .../abc0 and .../abc1 for msgid abc.
     */
    private static String getCacheFilePrefix(String msgid) {
        return AppApplication.getInstance().getCacheDir().getAbsolutePath() + "/" + msgid;
    }


    private static volatile CompletionHandler<JSONObject> callback;
    /**
     * Number of the last segment started for the current message; -1 means none yet, which makes
     * endStreamPlay skip the merge.
     */
    private static volatile int seq = -1;

    /**
     * Reports merged audio only when at least one segment was started, a callback is still set and
     * no segment reported an error. The reset after the try block runs on every path, so the next
     * message starts from seq -1, offset 0 and an empty buffer.
     */
    private static synchronized void endStreamPlay() {
        try {
            if (seq >= 0 && callback != null && !errorFlag) {
                List<String> fileList = new ArrayList<>();
                String cachePrefix = getCacheFilePrefix(msgid);
                // Segments 0..seq inclusive, in the order they were spoken.
                for (int i = 0; i <= seq; i++) {
                    fileList.add(cachePrefix + i);
                }
                String path = CommonUtils.getFileServerForUser(AppApplication.getInstance());
                String filename = CommonUtils.prepareFileServerFile(path);
                long bytes = PcmHelper.mergePCMFiles(fileList, path + "/" + filename);
                // Rounds up to whole seconds at 32000 bytes per second: 48000 bytes become 79999,
                // and 79999 / 32000 gives 2.
                bytes += 16 * 1000 * 2 - 1;
                JSONObject rs = new JSONObject();
                // Only the file name is returned; it is relative to the user's file-server
                // directory.
                rs.put("path", filename);
                rs.put("time", bytes / (16 * 1000 * 2));
                callback.complete(rs);
            }
            XunfeiHelper.stopTextToVoice();
        } catch (Exception e) {
            Logger.error(TAG, "endStreamPlay error:" + e.getMessage());
        }
        playing = false;
        AudioSensorBinder.getInstance().checkState();
        sb = null;
        msgid = null;
        speakend = true;
        seq = -1;
        callback = null;
        speakIndex = 0;
    }


    // 文本在这些字符处被切分成可朗读的片段
    public static String[] splitter = new String[]{"\n", "。", ".", ",", "，", ";", "；", "!", "！", "?", "？", " ", "　", "、", "……"};
    /**
     * Offset into the text where unconsumed text starts; callers pass the whole text so far each
     * time, so the offset carries across calls until an end piece resets it to 0.
     */
    private static volatile int speakIndex;
    /**
     * Appended to the final piece; tryPlay recognises the final segment by this suffix.
     */
    private static final String VoiceEndFlag = "\n\n\n\n\n\n\n";
    /**
     * True while no segment is being synthesized; tryPlay does nothing while it is false.
     */
    private static volatile boolean speakend = true;
    /**
     * Set by any segment whose callback carries a message, and cleared only when a new message
     * starts (msgid null).
     */
    private static volatile boolean errorFlag = false;

    private static synchronized void innerStartStreamPlay(
            String msgid,
            String dlgtext,
            boolean end, CompletionHandler<JSONObject> callback) {
        // A different msgid means a new message: the old stream is ended with its callback
        // cleared, so nothing is reported for it.
        if (StreamPlayer.msgid != null && !StreamPlayer.msgid.equals(msgid)) {
            StreamPlayer.callback = null;
            endStreamPlay();
        }
        // Empty text changes nothing, even with end set, so no end marker is queued.
        if (TextUtils.isEmpty(dlgtext)) return;
        playing = true;
        if (StreamPlayer.msgid == null) errorFlag = false;
        AudioSensorBinder.getInstance().checkState();

        StreamPlayer.msgid = msgid;
        StreamPlayer.callback = callback;
        if (sb == null) {
            sb = new StringBuffer();
        }
        // Each pass takes the first splitter, in array order, found after speakIndex (a hit at
        // index 0 is ignored), and moves text up to and including it into the buffer. For "Hi,
        // there. Ok", "." at 9 is found before ",", giving "Hi, there."; the next pass takes " "
        // at 10 and leaves "Ok".
        while (true) {
            int pos = -1;
            for (int i = 0; i < splitter.length; i++) {
                pos = dlgtext.indexOf(splitter[i], speakIndex);
                if (pos > 0) break;
            }
            if (pos > 0) {
                sb.append(dlgtext.substring(speakIndex, pos + 1));
                speakIndex = pos + 1;
            } else break;
        }
        // The end piece flushes whatever remains plus the end marker, and resets the offset for
        // the next message.
        if (end) {
            //最后一段文本加一些换行等标识符结束
            sb.append(dlgtext.substring(speakIndex));
            sb.append(VoiceEndFlag);
            speakIndex = 0;
        } else if (sb.length() <= 0 && dlgtext.length() - speakIndex > AiVoiceManager.StreamForcePlayLength) {
            sb.append(dlgtext.substring(speakIndex));
            speakIndex = dlgtext.length();
        }
        tryPlay();
    }

    private static volatile VoiceConfigDto voiceConfigDto;
    private static volatile Long prevAid;

    public static synchronized void startStreamPlay(
            String msgid,
            Long aid,
            String dlgtext,
            boolean end, CompletionHandler<JSONObject> callback) {

        // Without a contact id the default voice is used and the text is processed right away
        // under this lock.
        if (aid == null) {
            voiceConfigDto = AiVoiceManager.defaultVoice;
            innerStartStreamPlay(msgid, dlgtext, end, callback);
        } else {
            // The voice lookup completes in a callback that later runs innerStartStreamPlay; a
            // parse failure or a null result falls back to the default voice.
            DbHelper.getContactById(aid, contact -> {
                try {
                    voiceConfigDto = JSONObject.parseObject(contact.voice, VoiceConfigDto.class);
                    prevAid = aid;
                } catch (Exception e) {
                    voiceConfigDto = AiVoiceManager.defaultVoice;
                }
                if (voiceConfigDto == null) {
                    voiceConfigDto = AiVoiceManager.defaultVoice;
                }
                innerStartStreamPlay(msgid, dlgtext, end, callback);
            });
        }
    }


    /**
     * Sends the whole buffered text as the next numbered segment. When it finishes, the callback
     * either schedules another tryPlay 10 ms later on the main looper to pick up text buffered
     * meanwhile, or ends the stream after the final segment.
     */
    private static synchronized void tryPlay() {
        if (!speakend) return;
        String text = null;
        if (sb != null) {
            text = sb.toString();
            sb = null;
        }
        if (TextUtils.isEmpty(text)) return;
        speakend = false;
        seq++;
        String filenamePrefix = getCacheFilePrefix(msgid);
        String filename = filenamePrefix + seq;
        Logger.trace(TAG, "stream play text:" + text);
        String finalText = text;
        XunfeiHelper.startTextToVoice(voiceConfigDto, text, filename, 3, (success, msg) -> {
            if (!TextUtils.isEmpty(msg)) {
                errorFlag = true;
            }
            // For the final segment, speakend is set inside the posted task just before
            // endStreamPlay runs.
            if (finalText.endsWith(VoiceEndFlag)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    speakend = true;
                    endStreamPlay();
                }, 10);
            } else {
                speakend = true;
                new Handler(Looper.getMainLooper()).postDelayed(() -> tryPlay(), 10);
            }
        });
    }

    public static void pauseStreamPlay() {
        XunfeiHelper.pauseTextToVoice();
    }

    public static void resumeStreamPlay() {
        XunfeiHelper.resumeTextToVoice();

    }

    /**
     * True from the first non-empty piece until endStreamPlay; AudioSensorBinder.checkState is
     * called after each change.
     */
    public static volatile boolean playing;

    /**
     * Clearing the callback first makes endStreamPlay stop speech and reset state without merging
     * or reporting.
     */
    public static void stopStreamPlay() {
        callback = null;
        endStreamPlay();
    }
}
