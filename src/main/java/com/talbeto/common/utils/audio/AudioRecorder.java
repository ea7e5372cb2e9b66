/*
 * Records mono 16-bit PCM at 16 kHz from the voice-communication source into a raw file with no
 * header, and also hands each chunk to a listener. One shared instance holds a single AudioRecord
 * and a volatile status, which both the caller's thread and a background writer thread read.
 * startRecord creates the AudioRecord when needed, starts it and launches the writer thread.
 * stopRecord stops and releases the record; that changes the status and nulls the record, and
 * either change ends the writer loop.
 */
package com.talbeto.common.utils.audio;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.PermissionHelper;
import com.talbeto.common.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述: 录音设备类
 */
public class AudioRecorder {
    private static final String TAG = AudioRecorder.class.getSimpleName();
    /**
     * 音频输入-麦克风
     */
    private final static int AUDIO_INPUT = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    /**
     * 采样频率
     */
    private final static int AUDIO_SAMPLE_RATE = 16000;
    /**
     * 声道 单声道
     */
    private final static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    /**
     * 编码
     */
    private final static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * 缓冲区字节大小
     */
    private int bufferSizeInBytes = 0;

    /**
     * 录音对象
     */
    private volatile AudioRecord audioRecord;

    /**
     * 录音状态
     */
    public enum Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

    /**
     * 录音文件
     */
    private String fileName;

    /**
     * 录音状态
     */
    private volatile Status status = Status.STATUS_NO_READY;

    private AudioRecorder() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization ensures it is created only once.
     */
    private static class AudioRecorderHolder {
        private static AudioRecorder instance = new AudioRecorder();
    }

    public static AudioRecorder getInstance() {
        return AudioRecorderHolder.instance;
    }

    /**
     * Reuses an existing AudioRecord. Otherwise it builds one, on API 23 and above only when
     * RECORD_AUDIO is granted. The status becomes READY only if the record reaches
     * STATE_INITIALIZED.
     */
    private void createDefaultAudio() {
        if (audioRecord == null) {
            if (Build.VERSION.SDK_INT >= 23
                    && !PermissionHelper.isPermissinoGranted(AppApplication.getInstance(), new String[]{Manifest.permission.RECORD_AUDIO})) {
                Logger.error(TAG, "no permission, can't create audio record");
                status = Status.STATUS_NO_READY;
                return;
            }
            //获得缓冲区字节大小
            bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE,
                    AUDIO_CHANNEL, AUDIO_ENCODING);
            // The minimum buffer size is also the read chunk size. At 16 kHz mono 16-bit the
            // stream is 32000 bytes per second, so a 1280-byte buffer holds 40 ms.
            audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE,
                    AUDIO_CHANNEL, AUDIO_ENCODING, bufferSizeInBytes);
        }
        // This check also runs for a reused record. A record that failed to initialize is released
        // and nulled, so the next call builds a fresh one.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            status = Status.STATUS_NO_READY;
        } else {
            status = Status.STATUS_READY;
        }
    }

    /**
     * 开始录音
     */
    public void startRecord(String file, final RecordStreamListener listener) {
        // A second start while recording is ignored, and the first file and listener stay in use.
        if (status == Status.STATUS_START) {
            Logger.error(TAG, "正在录音");
            return;
        }
        this.createDefaultAudio();
        // NO_READY here means permission is missing or initialization failed. An empty path also
        // aborts, but the record that was just created stays in READY.
        if (status == Status.STATUS_NO_READY || TextUtils.isEmpty(file)) {
            Logger.error(TAG, "录音尚未初始化,请检查是否禁止了录音权限~");
            return;
        }
        // The writer thread reads fileName, so it has to be set before that thread starts.
        this.fileName = file;
        //===开始录音===
        Logger.trace(TAG, "===startRecord===" + audioRecord.getState());
        try {
            audioRecord.startRecording();
            // The status is set to START before the thread is launched, because the writer loop
            // exits at once unless it sees START.
            status = Status.STATUS_START;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writeDataTOFile(listener);
                }
            }).start();
        } catch (Exception e) {
            // If startRecording throws, the status stays READY and no writer thread runs.
            Logger.trace(TAG, "===startRecord===:" + e.getMessage());
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        Logger.trace(TAG, "===stopRecord===");
        try {
            // READY and NO_READY mean nothing is being recorded, so stop is skipped and no record
            // is touched.
            if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY)
                return;
            audioRecord.stop();
            status = Status.STATUS_STOP;
            // release resets the status to NO_READY, so STOP lasts only briefly. The next start
            // builds a new AudioRecord.
            release();
        } catch (Exception e) {
            Logger.trace(TAG, "===stopRecord===:" + e.getMessage());
        }

    }

    /**
     * 释放资源
     */
    public void release() {
        Logger.trace(TAG, "===release===");
        try {
            // A repeated call finds the record already null and only resets the status.
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }

            status = Status.STATUS_NO_READY;
        } catch (Exception e) {
            Logger.trace(TAG, "===release===:" + e.getMessage());
        }

    }

    /**
     * 将音频信息写入文件
     */
    private void writeDataTOFile(RecordStreamListener listener) {
        //finalPCM_buffer,用于写入pcm文件
        byte[] data = new byte[bufferSizeInBytes];
        FileOutputStream fos = null;
        // Any existing file at the path is deleted and written anew. If opening fails, fos stays
        // null and recording goes on without a file.
        if (fileName != null) {
            try {
                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(file);// 建立一个可存取字节的文件
            } catch (IllegalStateException e) {
                Logger.error(TAG, e.getMessage());

            } catch (FileNotFoundException e) {
                Logger.error(TAG, e.getMessage());

            }
        }
        // The loop keeps a local reference and compares it with the field on each pass, so it ends
        // when release nulls the field or a new start replaces the record.
        AudioRecord record = audioRecord;
        while (status == Status.STATUS_START && record == audioRecord) {
            // read blocks until data arrives. Zero or negative results, including error codes, are
            // skipped.
            int length = record.read(data, 0, bufferSizeInBytes);
            if (length > 0) {
                // Chunks reach the listener only when the file was opened, so without a file the
                // listener receives nothing.
                if (fos != null) {
                    try {
                        if (fos != null) {
                            fos.write(data, 0, length);
                        }

                        if (listener != null) {
                            listener.recordOfByte(data, 0, length);
                        }
                    } catch (IOException e) {
                        Logger.error(TAG, e.getMessage());

                    }
                }

            }
        }

        // Reached only after the loop ends, so the file is closed once recording has stopped or
        // the record was replaced.
        if (fos != null) {
            try {
                fos.close();// close file
            } catch (IOException e) {
                Logger.error(TAG, e.getMessage());

            }
        }
    }

    public Status getStatus() {
        return status;
    }
}
