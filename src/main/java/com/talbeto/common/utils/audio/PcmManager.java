/*
 * Keeps a single PCM playback session in static fields guarded by the class lock: the current
 * player, its path, message id and completion handler. Each startPlay ends any session that still
 * has a handler, builds a new PcmPlayer with the shared listener, checks the audio sensor state
 * and starts playing. A stop or error report from the player, or a call to stopPlay, passes the
 * message id to the handler and releases the player. Pause and resume act only on the current
 * player.
 */
package com.talbeto.common.utils.audio;

import android.content.Context;

import com.talbeto.common.db.DbHelper;
import com.talbeto.common.utils.CommonUtils;

public class PcmManager {
    private static final String TAG = "PcmManager";
    /**
     * Cleared on every stop or error report, even one from a player that has since been replaced.
     */
    public static volatile boolean playing;
    private static volatile PcmPlayer player;
    private static volatile String fullPath;
    private static volatile DbHelper.OpComplete<String> handler;
    private static volatile String msgId;
    private static PcmPlayer.AudioPlayListener listener = new PcmPlayer.AudioPlayListener() {

        @Override
        public void onStart() {
            //音频开始播放
        }

        @Override
        public void onStop(String path) {
            //停止播放
            whenStop(path);
        }

        @Override
        public void onError(String path, String err) {
            //停止播放
            whenStop(path);
        }
    };

    private static void _innerStop(String path) {
        synchronized (PcmManager.class){
            // The path match lets late callbacks from a replaced player be ignored, so they cannot
            // complete or release the newer session.
            if (path.equals(fullPath) && handler != null) {
                handler.complete(msgId);
                player.release();
                handler = null;
                player = null;
                fullPath = null;
                msgId = null;
            }
            playing = false;
        }
    }

    private static void whenStop(final String path) {
            _innerStop(path);
    }

    /**
     * 开始播放
     * 传入的全路径
     */
    public static void startPlay(String fullpath, int stream_type, DbHelper.OpComplete<String> js_handler) {
        synchronized (PcmManager.class){
            // A non-null handler marks a live session, so the previous caller is completed before
            // its fields are overwritten. The lock is reentrant, so the nested call does not
            // block.
            if (handler != null) {
                _innerStop(fullPath);
            }
            player = new PcmPlayer();
            fullPath = fullpath;
            handler = js_handler;
            // This overload has no message id, so its handler receives this fixed placeholder.
            msgId = "---";
            player.createAudioTrack(fullPath, stream_type, listener);
            playing = true;
            AudioSensorBinder.getInstance().checkState();
            player.start();
        }
    }

    /**
     * 开始播放
     * 传入的相对路径
     */
    public static void startPlay(Context context, String mid, String path, int stream_type,
                                 DbHelper.OpComplete<String> js_handler) {
        synchronized (PcmManager.class){
            if (handler != null) {
                _innerStop(fullPath);
            }
            player = new PcmPlayer();
            // Paths starting with "resource:" are used as given. Any other path is joined to the
            // user's file server base, so "a.pcm" becomes base + "/a.pcm".
            if (!path.startsWith("resource:")) {
                fullPath = CommonUtils.getFileServerForUser(context) + "/" + path;
            } else {
                fullPath = path;
            }
            handler = js_handler;
            msgId = mid;
            player.createAudioTrack(fullPath, stream_type, listener);
            playing = true;
            AudioSensorBinder.getInstance().checkState();
            player.start();
        }
    }

    /**
     * 暂停播放
     */
    public static void pausePlay() {
        synchronized (PcmManager.class){
            if (player != null) {
                player.pause();
            }
        }
    }

    /**
     * 继续播放
     */
    public static void resumePlay() {
        synchronized (PcmManager.class) {
            if (player != null) {
                AudioSensorBinder.getInstance().checkState();
                player.resume();
            }
        }
    }

    /**
     * 停止播放
     */
    public static void stopPlay() {
        synchronized (PcmManager.class){
            if (player != null) {
                player.stop();
                if (handler != null) {
                    // This clears fullPath, so a later onStop for the same path no longer matches
                    // and the handler is not called twice.
                    _innerStop(fullPath);
                }
            }
        }
    }

}
