/*
 * Routes voice audio between the earpiece and the loudspeaker, and blanks the screen when the
 * phone is held to the ear. It reacts to the proximity sensor, wired-headset plug broadcasts and
 * Bluetooth headset connection broadcasts. The constructor registers the sensor listener and both
 * receivers and joins the activity's lifecycle; onDestroy undoes these steps. Each event leads to
 * checkState, which picks a target audio mode and speakerphone flag and passes them to
 * innerSetMode. innerSetMode changes the AudioManager only when either value differs, and reports
 * the result to MessageManager during a talk session. Headset state is kept in Boolean fields
 * where null means no broadcast has been seen yet.
 */
package com.talbeto.common.utils.audio;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.talbeto.common.activity.BaseActivity;
import com.talbeto.common.activity.PermissionHelper;
import com.talbeto.common.manager.MessageManager;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.StreamPlayer;
import com.yanzhenjie.andserver.util.StringUtils;

import java.lang.ref.WeakReference;

public class AudioSensorBinder implements LifecycleObserver, SensorEventListener {
    //控制播放语音时关闭屏幕,且语音转声筒还是听筒
    //靠近时，听筒播放，熄灭屏幕
    private static final String TAG = AudioSensorBinder.class.getSimpleName();
    /**
     * Holds the most recently constructed binder. getInstance returns null until one has been
     * created.
     */
    private static AudioSensorBinder instance;
    private final AudioManager audioManager;
    private final PowerManager mPowerManager;
    private Sensor sensor;
    private SensorManager sensorManager;
    //熄灭屏幕 wakelock
    private PowerManager.WakeLock wakeLock;
    private Context context;
    private NoisyAudioStreamReceiver noisyAudioStreamReceiver;
    /**
     * A weak reference, so the binder does not keep the activity alive. It is set to null in
     * onDestroy.
     */
    private WeakReference<BaseActivity> mActivity;
    private BlueToothReceiver blueToothReceiver;
    //是否贴近耳朵,当语音正在播放,并且未插耳机时,贴近,熄灭屏幕,听筒播放;离开,则相反
    private volatile boolean closeToEar = false;
    //是否以蓝牙连接
    public volatile Boolean blueToothConnected = null;
    //是否以有线连接
    private volatile Boolean wiredConnected = null;

    /**
     * System services and receivers use the application context, so the receivers must be
     * unregistered in onDestroy. mActivity is assigned before the registration calls because
     * registerProximitySensorListener and registerBlueToothReceiver read it through getActivity.
     */
    public AudioSensorBinder(BaseActivity context) {
        instance = this;
        this.context = context.getApplicationContext();
        this.mActivity = new WeakReference<>(context);
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        mPowerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        if (getActivity() != null)
            getActivity().getLifecycle().addObserver(this);
        registerProximitySensorListener();
        registerNoisyAudioStreamReceiver();
        registerBlueToothReceiver();
    }

    public static AudioSensorBinder getInstance() {
        return instance;
    }

    /**
     * Releases any screen-off wake lock through setScreenOn, so the screen is not left blanked
     * after the activity goes away.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        sensorManager = null;
        unregisterNoisyAudioStreamReceiver();
        unregisterBlueToothReceiver();
        setScreenOn();
        mActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    private void registerProximitySensorListener() {
        if (getActivity() == null)
            return;
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null)
            return;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Registers at SENSOR_DELAY_NORMAL. From then on, each reading reaches onSensorChanged and
        // then checkState.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private BaseActivity getActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    public boolean isUsingHeadSet() {
        Logger.trace(TAG, String.format("wiredConnected:%s, blueToothConnected:%s, isHeadphonesPlugged:%s",
                wiredConnected, blueToothConnected, isHeadphonesPlugged()));
        // Falls back to querying the devices only while neither broadcast has been seen. Once
        // either field is known, only the known fields count. For example, wired=false with
        // bluetooth=null returns false without querying devices.
        if (wiredConnected == null && blueToothConnected == null)
            return isHeadphonesPlugged();
        else if (wiredConnected != null && blueToothConnected != null)
            return wiredConnected || blueToothConnected;
        else if (wiredConnected != null || blueToothConnected != null)
            return (blueToothConnected != null && blueToothConnected)
                    || (wiredConnected != null && wiredConnected);
        else
            return isHeadphonesPlugged();
    }

    public void checkState() {
        checkState(false);
    }

    /**
     * stateChanged is true for sensor and broadcast events and false for the speaker-button path.
     * By default the mode is normal and the current speakerphone flag is kept.
     */
    public void checkState(boolean stateChanged) {
        Logger.trace(TAG, "-----checkState:" + stateChanged);
        int currMode = audioManager.getMode();
        int targetMode = AudioManager.MODE_NORMAL/*正常模式*/;
        boolean targetSpeakOn = audioManager.isSpeakerphoneOn();
        boolean isHeadListen = isUsingHeadSet();
        Logger.trace(TAG, "-----isHeadlisten:" + isHeadListen);
        // A non-empty talking_aid marks a talk session. In that case routing follows either a
        // headset change or the speaker button, and the proximity sensor plays no part.
        if (!StringUtils.isEmpty(MessageManager.getInstance().talking_aid)) {
            //正在对讲
            if (stateChanged) {
                //不是点击了扬声器按扭,是有线耳机或蓝牙归类变化,自动调节
                if (isHeadListen) {//当前为听筒
                    //切换到听筒
                    targetMode = AudioManager.MODE_NORMAL/*正常模式*/;
                    // On a headset change during talk, a headset means normal mode with the
                    // speaker off, and no headset means communication mode with the speaker on.
                    targetSpeakOn = false;
                } else {//当前为扬声器
                    //切换到扬声器
                    targetMode = AudioManager.MODE_IN_COMMUNICATION/*通话模式*/;
                    targetSpeakOn = true;
                }
            } else {
                //点击扬声器按扭
                if (MessageManager.getInstance().enableSpeaker) {
                    //是以扬声器
                    targetMode = AudioManager.MODE_IN_COMMUNICATION/*通话模式*/;
                    targetSpeakOn = true;
                } else {
                    // With the speaker button off and no headset, the current mode is kept; only
                    // the speaker is turned off.
                    targetMode = isHeadListen ? AudioManager.MODE_NORMAL : currMode;
                    targetSpeakOn = false;
                }
            }
        } else {
            // Outside a talk session, routing changes only while StreamPlayer or PcmManager is
            // playing through the built-in output. Near the ear: communication mode, speaker off,
            // screen off. Away: normal mode, speaker flag unchanged, screen on.
            if (isPlaying() && !isHeadListen) {
                targetMode = closeToEar ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL;
                if (closeToEar) {
                    targetSpeakOn = false;
                }
                if (closeToEar) {
                    setScreenOff();
                } else {
                    setScreenOn();
                }
            } else {
                // When nothing is playing, or a headset is in use, the mode returns to normal. The
                // speaker flag and the wake lock are left untouched.
                targetMode = AudioManager.MODE_NORMAL;
            }
        }
        innerSetMode(targetMode, targetSpeakOn);
    }

    /**
     * Mode and speakerphone are always written together when either differs, with the mode set
     * first. Unlike the isEmpty check in checkState, any non-null talking_aid here, even an empty
     * one, triggers the onSwitchSpeaker callback.
     */
    private void innerSetMode(int targetMode, boolean targetSpeakOn) {
        int currMode = audioManager.getMode();
        if (audioManager.isSpeakerphoneOn() != targetSpeakOn || currMode != targetMode) {
            audioManager.setMode(targetMode);
            audioManager.setSpeakerphoneOn(targetSpeakOn);
        }
        if (MessageManager.getInstance().talking_aid != null)
            MessageManager.getInstance().onSwitchSpeaker(audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION && audioManager.isSpeakerphoneOn());
    }

    /**
     * Takes the speaker flag as an argument instead of reading it from MessageManager. Turning the
     * speaker off without a headset keeps the current mode.
     */
    public void setSpeakerForTalk(boolean enableSpeaker) {
        int targetMode = audioManager.getMode();
        boolean targetSpeakOn = enableSpeaker;
        if (targetSpeakOn) {
            targetMode = AudioManager.MODE_IN_COMMUNICATION;
        } else {
            if (isUsingHeadSet()) {
                targetMode = AudioManager.MODE_NORMAL;
            }
        }
        innerSetMode(targetMode, targetSpeakOn);
    }


    private boolean isPlaying() {
        return StreamPlayer.playing || PcmManager.playing;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //传感器回馈变化
        if (audioManager == null)return;
        // Proximity readings are ignored whenever talking_aid is non-null.
        if (MessageManager.getInstance().talking_aid != null)
            return;
        float distance = event.values[SensorManager.DATA_X];
        // A reading below the sensor's maximum range counts as near. For example, with a maximum
        // of 5, a reading of 0 sets closeToEar to true and a reading of 5 sets it to false.
        closeToEar = !(distance >= sensor.getMaximumRange());
        checkState(true);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Below API 23 this uses the legacy wired and Bluetooth flags. From API 23 it scans all input
     * and output devices for wired or Bluetooth A2DP/SCO types and stops at the first match.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isHeadphonesPlugged() {
        if (audioManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
        } else {
            final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            boolean plugged = false;
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    plugged = true;
                    break;
                }
            }
            return plugged;
        }
    }

    private void setScreenOff() {
        if (Build.VERSION.SDK_INT >= 21) {
            Logger.trace(TAG, "setScreenOff: 熄灭屏幕");
            // The wake lock is created once and reused. Each acquire has a timeout of 1000*60*10 =
            // 600000 ms, so the lock expires after ten minutes even if it is never released.
            if (wakeLock == null)
                wakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            //设置过期时间
            wakeLock.acquire(1000 * 60 * 10);
        }
    }

    private void setScreenOn() {
        if (wakeLock != null) {
            // The lock is made non-reference-counted before release, so one release clears every
            // acquire made by repeated near-ear events.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    //监听蓝牙耳机连接状态
    public void registerBlueToothReceiver() {
        // On API 31 and above this needs BLUETOOTH_CONNECT. Without it, the Bluetooth field stays
        // null until a later call registers the receiver, and until then headset detection depends
        // on the other sources.
        if (blueToothReceiver == null) {
            if (Build.VERSION.SDK_INT >= 31
                    && !PermissionHelper.isPermissinoGranted(getActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT})) {
                Logger.trace(TAG, "no bluetooth permission, can't register Blue ToothReceiver:");
                return;
            }
            Logger.trace(TAG, "registerBlueToothReceiver:");
            blueToothReceiver = new BlueToothReceiver();
            IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            context.registerReceiver(blueToothReceiver, filter);
        }
    }

    private void unregisterBlueToothReceiver() {
        if (blueToothReceiver != null) {
            Logger.trace(TAG, "unregisterBlueToothReceiver:");
            context.unregisterReceiver(blueToothReceiver);
            blueToothReceiver = null;
        }
    }

    //插入/拔出耳机,切换听筒/扬声器
    // 在 onDestroy() 方法中取消广播注册
    private void registerNoisyAudioStreamReceiver() {
        // Listens for both audio-becoming-noisy and headset-plug broadcasts on the application
        // context. The guard prevents registering twice.
        if (noisyAudioStreamReceiver == null) {
            noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(noisyAudioStreamReceiver, intentFilter);
        }
    }

    private void unregisterNoisyAudioStreamReceiver() {
        if (noisyAudioStreamReceiver != null) {
            context.unregisterReceiver(noisyAudioStreamReceiver);
            noisyAudioStreamReceiver = null;
        }
    }

    private class NoisyAudioStreamReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.trace(TAG, "broadcast receive:" + intent.getAction());
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Logger.trace(TAG, "ACTION_AUDIO_BECOMING_NOISY");
                // A becoming-noisy broadcast marks both headset kinds as disconnected.
                blueToothConnected = false;
                wiredConnected = false;
            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The state extra is 0 when unplugged and 1 when plugged. A missing or other value
                // (read as -1) leaves wiredConnected unchanged.
                int state = intent.getIntExtra("state", -1);
                Logger.trace(TAG, "ACTION_HEADSET_PLUG:" + state);
                switch (state) {
                    case 0:
                        //0为未插入耳机
                        wiredConnected = false;
                        break;
                    case 1:
                        //1为插入耳机
                        wiredConnected = true;
                        break;
                    default:
                        break;
                }
            }
            // Runs for every received action, including ones that changed no field.
            checkState(true);
        }
    }

    private class BlueToothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.trace(TAG, "BlueToothReceiver receive:" + intent.getAction());
            if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                int state =
                        intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, Integer.MIN_VALUE);
                intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE,
                        Integer.MIN_VALUE);
                // A repeated "connected" notice returns early and skips checkState. CONNECTING
                // leaves the flag unchanged but still leads to checkState.
                if (blueToothConnected != null && blueToothConnected && state == BluetoothProfile.STATE_CONNECTED) {
                    //已连接,忽略重复的连接通知
                    return;
                }
                switch (state) {
                    case BluetoothHeadset.STATE_CONNECTING:
                        Logger.trace(TAG, "BluetoothHeadset.STATE_CONNECTING");
                        break;
                    case BluetoothHeadset.STATE_CONNECTED:
                        Logger.trace(TAG, "BluetoothHeadset.STATE_CONNECTED");
                        blueToothConnected = true;
                        break;
                    case BluetoothHeadset.STATE_DISCONNECTED:
                        Logger.trace(TAG, "BluetoothHeadset.STATE_DISCONNECTED");
                        blueToothConnected = false;

                        break;
                    case BluetoothHeadset.STATE_DISCONNECTING:
                        Logger.trace(TAG, "BluetoothHeadset.STATE_DISCONNECTING");
                        blueToothConnected = false;
                        break;
                    default:
                        break;
                }
            }
            // Runs after every broadcast except the repeated-connection case, so the routing is
            // recomputed from the updated Bluetooth state.
            checkState(true);
        }
    }
}
