/* Stand-in for the iFlytek MSC SDK (not served by any registry): a plain working synthesizer without the cloud.
 * startSpeaking accepts any non-empty text once "voice_name" is set, writes 200 ms of 16 kHz 16-bit mono PCM
 * (a 440 Hz tone) per non-blank character to "tts_audio_path" (if set), then "speaks" it in real time on a worker
 * thread. Callbacks run on the main thread; onCompleted comes once per accepted request, except that a request
 * cancelled by stopSpeaking (or replaced by a newer startSpeaking) gets no more callbacks. */
package com.iflytek.cloud;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SpeechSynthesizer extends SpeechModule {
    private static final int ERROR_EMPTY_TEXT = 1;
    private static final int ERROR_NO_VOICE = 2;
    private static final int ERROR_WRITE_FILE = 3;
    private static final int SAMPLES_PER_CHAR = 3200; // 200 ms at 16 kHz
    private static final int CHUNK_MS = 100;

    private Task current;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        if (!SpeechUtility.created()) {
            return null;
        }
        SpeechSynthesizer s = new SpeechSynthesizer();
        s.init(initListener);
        return s;
    }


    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        if (TextUtils.isEmpty(text)) {
            return ERROR_EMPTY_TEXT;
        }
        if (TextUtils.isEmpty(params.get("voice_name"))) {
            return ERROR_NO_VOICE;
        }
        stopSpeaking();
        current = new Task(text, params.get("tts_audio_path"), listener);
        new Thread(current, "tts").start();
        return 0;
    }

    public synchronized void stopSpeaking() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    public synchronized void pauseSpeaking() {
        if (current != null) {
            current.setPaused(true);
        }
    }

    public synchronized void resumeSpeaking() {
        if (current != null) {
            current.setPaused(false);
        }
    }

    // true (and the request is over) unless t was cancelled
    private synchronized boolean finish(Task t) {
        if (t.cancelled) {
            return false;
        }
        if (current == t) {
            current = null;
        }
        return true;
    }

    private class Task implements Runnable {
        private final String text;
        private final String path;
        private final SynthesizerListener l;
        private volatile boolean cancelled;
        private boolean paused;

        Task(String text, String path, SynthesizerListener l) {
            this.text = text;
            this.path = path;
            this.l = l;
        }

        @Override
        public void run() {
            int chars = (int) text.codePoints().filter(c -> !Character.isWhitespace(c)).count();
            int samples = chars * SAMPLES_PER_CHAR;
            byte[] pcm = new byte[samples * 2];
            for (int i = 0; i < samples; i++) {
                if (i % SAMPLES_PER_CHAR < SAMPLES_PER_CHAR * 4 / 5) { // 160 ms tone, 40 ms pause
                    short s = (short) (3000 * Math.sin(2 * Math.PI * 440 * i / 16000));
                    pcm[2 * i] = (byte) s;
                    pcm[2 * i + 1] = (byte) (s >> 8);
                }
            }
            if (!TextUtils.isEmpty(path)) {
                new File(path).getAbsoluteFile().getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(pcm);
                } catch (IOException e) {
                    end(new SpeechError(ERROR_WRITE_FILE, "写入合成音频失败:" + e.getMessage()));
                    return;
                }
            }
            post(() -> l.onBufferProgress(100, 0, text.length(), null));
            post(l::onSpeakBegin);
            int total = samples * 1000 / 16000;
            try {
                for (int ms = 0; ms < total; ms += CHUNK_MS) {
                    synchronized (this) {
                        wait(CHUNK_MS);
                        while (paused && !cancelled) {
                            wait();
                        }
                    }
                    if (cancelled) {
                        return;
                    }
                    int percent = Math.min(100, (ms + CHUNK_MS) * 100 / total);
                    post(() -> l.onSpeakProgress(percent, 0, text.length() * percent / 100));
                }
            } catch (InterruptedException e) {
                return;
            }
            end(null);
        }

        private void end(SpeechError error) {
            main.post(() -> {
                if (finish(this)) {
                    l.onCompleted(error);
                }
            });
        }

        synchronized void cancel() {
            cancelled = true;
            notifyAll();
        }

        synchronized void setPaused(boolean p) {
            if (paused == p || cancelled) {
                return;
            }
            paused = p;
            notifyAll();
            post(p ? l::onSpeakPaused : l::onSpeakResumed);
        }

        private void post(Runnable r) {
            main.post(() -> {
                if (!cancelled) {
                    r.run();
                }
            });
        }
    }
}
