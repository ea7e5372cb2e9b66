/*
 * Exercises the voice features end to end against simulated audio hardware: dictation, spoken talk
 * with the AI, streamed read-aloud, synthesis failure and voice-message playback. The @Before hook
 * makes the microphone and speaker take real time. It also records which recorder is read, how
 * often, by how many threads at once, and how many bytes are played. Tests drive the page through
 * Page calls, then check the handled callbacks, the stub server's socket frames and the files on
 * disk. Most tests begin with open(), which grants the microphone permissions and waits until the
 * database, contact sync and socket are ready.
 */
package com.talbeto.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechRecognizer;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.XunfeiHelper;
import com.talbeto.common.utils.audio.AiVoiceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceTest extends BrainTestBase {
    /**
     * Permissions the voice features ask for; open() grants all three, while one test first grants
     * none so that the app has to ask.
     */
    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH_CONNECT};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The recorder read most recently; reads counts reads since it became current and is reset
     * whenever another recorder is read.
     */
    private volatile AudioRecord mic;
    private volatile int reads;
    /**
     * Readers currently inside a read, per recorder; more than one at once sets sharedMic.
     */
    private final Map<AudioRecord, AtomicInteger> micReaders = new ConcurrentHashMap<>();
    private volatile boolean sharedMic; // two reads of one microphone at once
    /**
     * The last track written to, and the total bytes handed to any track.
     */
    private volatile AudioTrack track;
    private final AtomicInteger played = new AtomicInteger();

    /** The device: a microphone and a speaker that take real time (16 kHz 16-bit mono, 32 bytes per ms). */
    @Before
    public void device() {
        // Each read blocks as long as the audio would take to arrive, then reports the whole
        // buffer as filled: a 640-byte read sleeps 640 / 32 = 20 ms.
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                if (mic != r) { mic = r; reads = 0; }
                AtomicInteger readers = micReaders.computeIfAbsent(r, k -> new AtomicInteger());
                // Incremented before the sleep and decremented after it, so a second thread
                // reading the same recorder inside that window is caught.
                if (readers.incrementAndGet() > 1) sharedMic = true;
                sleep(n / 32);
                readers.decrementAndGet();
                reads++;
                return n;
            }
        });
        // Playback takes real time too: 32000 bytes, one second of audio, hold the writing thread
        // for 1000 ms.
        ShadowAudioTrack.addAudioDataListener((t, bytes, format) -> {
            track = t;
            played.addAndGet(bytes.length);
            sleep(bytes.length / 32);
        });
    }

    private static void sleep(long ms) {
        // An interrupt only cuts the sleep short; the flag is not restored.
        try { Thread.sleep(ms); } catch (InterruptedException ignored) { }
    }

    private static void idle(long ms) {
        // Lets ms of wall-clock time pass through waitFor rather than a bare sleep on the test
        // thread.
        long end = System.currentTimeMillis() + ms;
        waitFor("time", () -> System.currentTimeMillis() > end);
    }

    private boolean micOn() {
        AudioRecord r = mic;
        // Recording state alone is not enough; at least two reads on the current recorder prove
        // audio is really being pulled from it.
        return r != null && r.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && reads >= 2;
    }

    private Page open() {
        shadowOf(app).grantPermissions(MIC);
        Page p = new Page(startApp());
        waitFor("db open", () -> DbHelper.db != null);
        p.await("syncContact", null);
        // Waits for the socket manager to report status 9 before any test sends frames.
        waitFor("socket open", () -> WSManager.getInstance().getStatus() == 9);
        return p;
    }

    private static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        // Arguments alternate key and value; keys must be Strings, and an odd count fails on the
        // missing value.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject talkStatus(Page p, int n) {
        // Returns the first argument of what awaitHandled yields once talkStatus has been handled
        // n times.
        return p.awaitHandled("talkStatus", n).getJSONObject(0);
    }

    @Test
    public void dictatesAndSavesTheRecording() {
        Page p = open();
        // Text for the stub recognizer; the two expected results below show that a partial result
        // comes before the final one.
        SpeechRecognizer.setSpokenText("明天早上八点提醒我开会");
        p.call("onStartVoiceRecognize", null);
        waitFor("mic on", this::micOn);
        p.call("onStopVoiceRecognize", null);
        p.awaitHandled("recognizeResult", 2);
        // First the partial text with end false, then the full text with end true, after which the
        // mic is closed.
        assertEquals(o("end", false, "err", "", "result", "明天早上八点"), p.handled("recognizeResult").get(0).getJSONObject(0));
        assertEquals(o("end", true, "err", "", "result", "明天早上八点提醒我开会"), p.handled("recognizeResult").get(1).getJSONObject(0));
        assertFalse(micOn());

        JSONObject saved = (JSONObject) p.await("saveRecognizeFile", null);
        File f = new File(CommonUtils.getFileServerForUser(app), saved.getString("path"));
        assertTrue(f.length() > 0);
        // time is the recording length in whole seconds, rounded up: 40000 bytes gives (40000 +
        // 31999) / 32000 = 2.
        assertEquals((f.length() + 31999) / 32000, saved.getLongValue("time"));
    }

    @Test
    public void refusedMicrophoneAndRecognizerErrorReachThePage() {
        WebViewActivity a = startApp();
        Page p = new Page(a);
        p.call("onStartVoiceRecognize", null);
        waitFor("asked", () -> shadowOf(a).getLastRequestedPermission() != null);
        // Denies the microphone and then cancels the dialog that follows, so the page gets an end
        // result with the missing-permission error and an empty result.
        a.onRequestPermissionsResult(123, new String[]{MIC[0]}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_cancel).performClick();
        assertEquals(o("end", true, "err", "缺少权限", "result", ""), p.awaitHandled("recognizeResult", 1).getJSONObject(0));

        shadowOf(app).grantPermissions(MIC);
        // With no spoken text the recognizer reports an error, and that result carries no result
        // key at all.
        SpeechRecognizer.setSpokenText(null);
        p.call("onStartVoiceRecognize", null);
        waitFor("mic on", this::micOn);
        p.call("onStopVoiceRecognize", null);
        assertEquals(o("end", true, "err", "您好像没有说话哦(错误码:2)"), p.awaitHandled("recognizeResult", 2).getJSONObject(0));
    }

    @Test
    public void talksWithTheAi() {
        Page p = open();
        // Starting a talk gives prepare, then begin, and the mic opens after the greeting.
        p.call("onStartTalk", 10000);
        assertEquals("prepare", talkStatus(p, 1).getString("status"));
        assertEquals("begin", talkStatus(p, 2).getString("status"));
        waitFor("greeting spoken, mic on", this::micOn);

        SpeechRecognizer.setSpokenText("几点了");
        // The recognized text must reach the server as a talk frame prefixed "0001" that carries
        // the spoken content.
        waitFor("talk sent", () -> server.wsReceived.stream().anyMatch(f -> f.startsWith("0001") && f.contains("\"content\":\"几点了\"") && f.contains("\"type\":\"talk\"")));
        // aiTalk goes true and then false around the reply, after which the mic opens again.
        assertEquals(true, p.awaitHandled("aiTalk", 1).get(0));
        assertEquals(false, p.awaitHandled("aiTalk", 2).get(0));
        waitFor("mic reopened", this::micOn);

        String uid = AppConfig.getUid();
        // A reply from another aid and an ack are pushed; after both chatAck events aiTalk is
        // still at two, so neither started a new one.
        server.push(uid, "0001" + o("aid", 10001, "msgid", 7, "type", "talk", "content", "别人的回答。", "finish", true));
        server.push(uid, "0002" + o("aid", 10000, "msgid", 8, "pending", 0));
        p.awaitHandled("chatAck", 2);
        assertEquals(2, p.handled("aiTalk").size());

        p.call("setEnableMic", false);
        assertEquals(false, p.call("isEnableMic", null));
        // 300 ms after muting, the mic must no longer be read.
        idle(300);
        assertFalse(micOn());
        p.call("setEnableMic", true);
        waitFor("mic on", this::micOn);

        p.call("switchSpeaker", null);
        // Switching away from the default speaker reports speaker false and turns the system
        // speakerphone off.
        assertEquals(o("msg", "", "speaker", false, "status", "speakerSwitch"), talkStatus(p, 3));
        assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        p.call("onStopTalk", null);
        assertEquals("end", talkStatus(p, 4).getString("status"));
        assertFalse(micOn());
    }

    @Test
    public void talkReadsTheMicrophoneOnceThroughMuteAndStoppedReply() {
        Page p = open();
        p.call("onStartTalk", 10000);
        waitFor("greeting spoken, mic on", this::micOn);
        p.call("setEnableMic", false);
        p.call("setEnableMic", true);
        // Mute and unmute follow each other at once, and 600 ms later no recorder may have had two
        // readers at the same time.
        idle(600);
        assertFalse("two reads of one microphone at once", sharedMic);

        SpeechRecognizer.setSpokenText("几点了");
        p.awaitHandled("aiTalk", 2);
        waitFor("mic reopened", this::micOn);
        // Stopping the AI's reply during a talk must also leave the mic with one reader only.
        p.call("stopGenerate", o("aid", 10000, "istalk", true));
        idle(600);
        assertFalse("two reads of one microphone at once", sharedMic);
        p.call("onStopTalk", null);
        assertEquals("end", talkStatus(p, 3).getString("status"));
        assertFalse(micOn());
    }

    @Test
    public void phoneCallEndsTheTalk() {
        Page p = open();
        p.call("onStartTalk", 10000);
        talkStatus(p, 2);
        // A ringing phone-state broadcast ends the talk with status end and the speaker flag still
        // true.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(o("msg", "有电话接入，通话结束", "speaker", true, "status", "end"), talkStatus(p, 3));
    }

    @Test
    public void readsAReplyAloudAsItStreams() {
        Page p = open();
        // 10004 becomes a contact and is used below as the aid of a reply that must still report a
        // time.
        p.await("addContact", 10004);
        File cache = app.getCacheDir();
        p.callAsync("startStreamPlay", o("msgid", "m1", "aid", 10000, "text", "早上好。你", "end", false));
        // The cache file m10 appearing is taken as the sign that speaking has begun.
        waitFor("speaking", () -> new File(cache, "m10").exists());
        // The same msgid with longer text and end true continues the same stream; its callback
        // name is kept to fetch the result.
        String end = p.callAsync("startStreamPlay", o("msgid", "m1", "aid", 10000, "text", "早上好。你好", "end", true));
        p.call("pauseStreamPlay", null);
        idle(1200);
        // While paused, no next file m11 appears even after 1200 ms.
        assertFalse(new File(cache, "m11").exists());
        p.call("resumeStreamPlay", null);
        JSONObject r = (JSONObject) p.result(end);
        // The saved audio is 6 × 6400 = 38400 bytes, which is 1.2 s at 32 bytes per ms, and the
        // reported time is 2.
        assertEquals(6 * 6400, new File(CommonUtils.getFileServerForUser(app), r.getString("path")).length());
        assertEquals(2, r.getIntValue("time"));

        String stopped = p.callAsync("startStreamPlay", o("msgid", "m2", "aid", 10000, "text", "我先走了。", "end", true));
        waitFor("speaking", () -> new File(cache, "m20").exists());
        p.call("stopStreamPlay", null);
        idle(1200);
        // A stopped stream never answers: after 1200 ms no script calling its callback has run in
        // the page.
        assertFalse(((PageWebView) Shadow.extract(p.view)).scripts.stream().anyMatch(s -> s.startsWith(stopped + "(")));
        String noVoice = p.callAsync("startStreamPlay", o("msgid", "m3", "aid", 10004, "text", "我是机器人。", "end", true));
        // The reply for aid 10004 also reports time 2.
        assertEquals(2, ((JSONObject) p.result(noVoice)).getIntValue("time"));
    }

    @Test
    public void synthesisThatFailsReportsAFailure() {
        startApp();
        Object[] done = new Object[2]; // the audio file's path is a folder, so writing it fails
        XunfeiHelper.startTextToVoice(AiVoiceManager.defaultVoice, "你好", app.getCacheDir().getAbsolutePath(), 3,
                (success, err) -> { done[0] = success; done[1] = err; });
        waitFor("synthesis done", () -> done[0] != null);
        assertEquals(false, done[0]);
        // The error text is passed as the assertion message, so a different failure shows what it
        // was.
        assertTrue((String) done[1], ((String) done[1]).startsWith("写入合成音频失败"));
    }

    @Test
    public void playsPausesResumesAndStopsAVoiceMessage() throws IOException {
        Page p = open();
        File dir = new File(CommonUtils.getFileServerForUser(app));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "v.pcm"))) {
            // 32000 zero bytes, one second of 16-bit mono audio at 16 kHz.
            out.write(new byte[32000]);
        }
        String cb = p.callAsync("startPlay", o("mid", "v1", "path", "v.pcm", "stream", 3));
        waitFor("playing", () -> played.get() > 0);
        p.call("pausePlay", null);
        // Pause and resume show up directly in the AudioTrack's play state.
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
        p.call("resumePlay", null);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        // Once playback ends the callback answers with the message id, and all 32000 bytes have
        // been played.
        assertEquals("v1", p.result(cb));
        assertEquals(32000, played.get());

        played.set(0);
        cb = p.callAsync("startPlay", o("mid", "v2", "path", "v.pcm", "stream", 3));
        waitFor("playing", () -> played.get() > 0);
        p.call("stopPlay", null);
        assertEquals("v2", p.result(cb));
        // Stopping early still answers with v2, but less than the whole file was played.
        assertTrue(played.get() < 32000);
    }
}
