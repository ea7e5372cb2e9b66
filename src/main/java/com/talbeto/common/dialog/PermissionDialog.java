/*
 * Walks the user through granting a set of Android runtime permissions one at a time, in a
 * full-screen dialog. goWithPermission runs the plain callback at once when every permission is
 * already held, or below API 23. Otherwise it stores the permissions and both callbacks in static
 * fields, shows the dialog and asks for the first missing permission. The host activity must
 * forward its onRequestPermissionsResult and onActivityResult calls to the static methods here.
 * Those methods either advance to the next missing permission or, after a denial, show settings
 * guidance. doFinish runs the granted or failure callback and clears all the shared static state.
 */
package com.talbeto.common.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.talbeto.brain.R;
import com.talbeto.common.activity.BaseActivity;
import com.talbeto.common.activity.PermissionHelper;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.audio.AudioSensorBinder;

import java.util.HashMap;
import java.util.Map;

public class PermissionDialog extends Dialog {
    private TextView tvTitle, tv_setting_text, tvContent;
    private ImageView tvCancel;
    private TextView tv_gosetting;

    /**
     * Static and shared by all instances; each constructor call overwrites it. The settings click
     * and requestPermissions cast it to Activity, so an Activity must be passed in. doFinish sets
     * it to null.
     */
    private static Context mContext;
    private static final String TAG = "PermissionDialog";
    /**
     * Set by goWithPermission and run at most once, by doFinish, before it clears them.
     */
    private static Runnable pendingPermissionGotCb, pendingPermissionFailCb;
    private static String[] pendingPermissons;
    /**
     * The dialog driving the current flow; both static result handlers return early while this is
     * null.
     */
    private static PermissionDialog instance;

    /**
     * The first listed permission not yet granted, or null when none remains. onActivityResult
     * resumes the flow only while it is non-empty.
     */
    private String currentRequesting = null;

    /**
     * Static maps refilled on every onCreate; the puts reuse the same keys, so the maps never
     * grow. A permission missing from them yields null text.
     */
    private static Map<String, String> descMap = new HashMap<>();
    private static Map<String, String> secondMap = new HashMap<>();

    public PermissionDialog(Context context) {
        super(context, R.style.loading_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);

        // Consuming Back leaves the cancel button and the end of the flow as the only ways out, so
        // doFinish always gets a chance to run the callbacks.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        setCanceledOnTouchOutside(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Explanation text shown in tvContent while the system prompt for that permission is
        // pending.
        descMap.put(Manifest.permission.CAMERA,
                "在下方弹窗中选择允许后，你可以获取拍摄照片或录制视频权限，用户可以录制视频、拍照等，你还可以完整使用其它与拍照相关的功能。您还可以通过“设置-隐私政策“查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");

        descMap.put(Manifest.permission.RECORD_AUDIO,
                "在下方弹窗中选择允许后，你可以获取录制音频权限，用户可以录制音频、语音输入等，你还可以完整使用其它与录制音频相关的功能。您还可以通过“设置-隐私政策“查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");

        descMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "在下方弹窗中选择允许后，你可以查看和选择相册里的图片/文档里的文件，以发送给对方。你还可以在其它场景访问设备里的图片和文件，以及保存内容到设备。您还可以通过“设置-隐私政策“查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");

        descMap.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                "在下方弹窗中选择允许后，你可以查看和选择相册里的图片/文档里的文件，以发送给对方。你还可以在其它场景访问设备里的图片和文件，以及保存内容到设备。您还可以通过“设置-隐私政策“查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");

        descMap.put(Manifest.permission.READ_PHONE_STATE,
                "在下方弹窗中选择允许后，申请的权限是读取通话状态和移动网络信息，有接入电话时自动挂断当前通话，您还可以完整使用其它与设备信息相关的功能。 您还可以通过“设置-隐私政策“查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");

        descMap.put(Manifest.permission.BLUETOOTH,
                "在下方弹窗中选择允许后，你可以获取附近设备信息权限，用户蓝牙设备的发现、蓝牙设备的配对、蓝牙设备的接入、切换通讯语音、你还可以完整使用其它与获取附近设备信息相关的功能。您还可以通过“设置-隐私政策“查看更多的权限 说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");

        descMap.put(Manifest.permission.BLUETOOTH_ADMIN,
                "在下方弹窗中选择允许后，你可以获取附近设备信息权限，用户蓝牙设备的发现、蓝牙设备的配对、蓝牙设备的接入、切换通讯语音、你还可以完整使用其它与获取附近设备信息相关的功能。您还可以通过“设置-隐私政策“查看更多的权限 说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");

        descMap.put(Manifest.permission.BLUETOOTH_CONNECT,
                "在下方弹窗中选择允许后，你可以获取附近设备信息权限，用户蓝牙设备的发现、蓝牙设备的配对、蓝牙设备的接入、切换通讯语音、你还可以完整使用其它与获取附近设备信息相关的功能。您还可以通过“设置-隐私政策“查看更多的权限 说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");

        // Text shown after a denial, with a hint to press the settings button appended in
        // onRequestPermissionsResult.
        secondMap.put(Manifest.permission.CAMERA,
                "未获取拍摄照片或录制视频，无法使用对应的内容。请打开设置->应用->权限->找到相机->将访问权限改为允许");
        secondMap.put(Manifest.permission.RECORD_AUDIO, "未获取录制音频，无法使用对应的内容。请打开设置->应用->权限->找到录音/麦克风->将访问权限改为允许");
        secondMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "未获取照片及文件权限，无法访问对应的内容。请授权请打开设置->应用->权限->找到存储和相机->将访问权限改为允许");
        secondMap.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                "未获取照片及文件权限，无法访问对应的内容。请授权请打开设置->应用->权限->找到存储和相机->将访问权限改为允许");

        secondMap.put(Manifest.permission.READ_PHONE_STATE,
                "未获取设备信息，无法使用对应的内容。请打开设置->应用->权限->找到电话->将访问权限改为允许。");
        secondMap.put(Manifest.permission.BLUETOOTH,
                "未获取附近设备信息，无法使用对应的内容。请打开设置->应用->权限->找到附近的设备->将访问权限改为允许");
        secondMap.put(Manifest.permission.BLUETOOTH_ADMIN,
                "未获取附近设备信息，无法使用对应的内容。请打开设置->应用->权限->找到附近的设备->将访问权限改为允许");
        secondMap.put(Manifest.permission.BLUETOOTH_CONNECT,
                "未获取附近设备信息，无法使用对应的内容。请打开设置->应用->权限->找到附近的设备->将访问权限改为允许");

        tvTitle = findViewById(R.id.tv_title);
        tv_setting_text = findViewById(R.id.tv_setting_text);
        tvContent = findViewById(R.id.tv_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tv_gosetting = findViewById(R.id.tv_gosetting);

        // Cancel still goes through doFinish, which checks the whole list, so the granted callback
        // runs if everything happens to be held.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                doFinish();
            }
        });

        tv_gosetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prevents launching settings twice; only removeGoSetting clears the flag, so the
                // host must call it after returning, or later clicks do nothing.
                if (gosetting) {
                    return;
                }
                gosetting = true;
                // Opens this app's details page in system settings; the host receives the result
                // under BaseActivity.REQUEST_PERMISSON_CODE and should then call onActivityResult.
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                ((Activity) mContext).startActivityForResult(localIntent, BaseActivity.REQUEST_PERMISSON_CODE);
            }
        });
    }

    private static volatile boolean gosetting = false;

    public static void removeGoSetting() {
        gosetting = false;
    }

    /**
     * Called after returning from settings; doNextPermission rescans the list from its start, so
     * permissions granted there are skipped.
     */
    public static void onActivityResult() {
        Logger.trace(TAG, "----------------onActivityResult-----------------");
        if (instance == null) {
            return;
        }
        if (TextUtils.isEmpty(instance.currentRequesting)) {
            return;
        }
        instance.doNextPermission();
    }

    /**
     * Scans in array order: with {CAMERA, RECORD_AUDIO} and only CAMERA granted, currentRequesting
     * becomes RECORD_AUDIO.
     */
    private void doNextPermission() {
        currentRequesting = null;
        for (int i = 0; i < pendingPermissons.length; i++) {
            if (ActivityCompat.checkSelfPermission(mContext, pendingPermissons[i]) != PackageManager.PERMISSION_GRANTED) {
                currentRequesting = (pendingPermissons[i]);
                break;
            }
        }
        if (TextUtils.isEmpty(currentRequesting)) {
            doFinish();
        } else {

            String[] arr = new String[]{currentRequesting};

            // Stays empty if the lookup throws, so the title then shows empty quotes.
            String permDisplayName = "";
            PackageManager pm = mContext.getPackageManager();
            try {
                PermissionInfo permInfo = pm.getPermissionInfo(currentRequesting, 0);
                permDisplayName = permInfo.loadLabel(pm).toString();
                PermissionGroupInfo pgi = pm.getPermissionGroupInfo(permInfo.group, 0);

                if (pgi.name.indexOf("UNDEFINED") <= 0) {
                    pgi.loadLabel(pm).toString();
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
            }


            tvContent.setText(descMap.get(currentRequesting));
            tvTitle.setText(String.format("请允许本软件使用\"%s\"权限", permDisplayName));
            // The settings hint and button stay hidden while the system prompt is pending; only a
            // denial brings the button back.
            tv_setting_text.setVisibility(View.INVISIBLE);
            tv_gosetting.setVisibility(View.INVISIBLE);

            // Requests one permission at a time with request code 123; the result reaches the
            // activity, which must forward it to onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) mContext, arr, 123);
        }
    }

    /**
     * The Bluetooth receiver is registered whether or not the permissions were granted.
     */
    private void doFinish() {
        AudioSensorBinder.getInstance().registerBlueToothReceiver();
        // Checks the whole original list, not only the last permission asked for.
        if (PermissionHelper.isPermissinoGranted(mContext, pendingPermissons)) {
            dismiss();
            if (pendingPermissionGotCb != null) {
                pendingPermissionGotCb.run();
            }
        } else {
            dismiss();
            if (pendingPermissionFailCb != null) {
                pendingPermissionFailCb.run();
            }
        }
        // Reset after the callbacks run, so the next goWithPermission starts from a clean state.
        pendingPermissons = null;
        pendingPermissionGotCb = null;
        pendingPermissionFailCb = null;
        instance = null;
        mContext = null;
        currentRequesting = null;
    }

    /**
     * requestCode and grantResults are ignored; grant status is re-read through PermissionHelper
     * for the returned permissions.
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  @NonNull String[] permissions,
                                                  @NonNull int[] grantResults) {
        Logger.trace(TAG, "----------------onRequestPermissionsResult-----------------");
        if (instance == null) {
            return;
        }
        // On a denial the flow stays on the same permission and shows the settings text and
        // button; the user then cancels or goes to settings.
        if (PermissionHelper.isPermissinoGranted(mContext, permissions)) {
            instance.doNextPermission();
        } else {

            instance.tvContent.setText(String.format("%s\n或者直接点击下面的\"去授权\"", secondMap.get(instance.currentRequesting)));
            instance.tv_gosetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * cb runs only when nothing has to be asked. The two pending callbacks run only through the
     * dialog flow, including on a later success.
     */
    public static void goWithPermission(Context context, Runnable cb, Runnable pendingPermissionGotCb,
                                        Runnable pendingPermissionFailCb,
                                        String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionHelper.isPermissinoGranted(context, permissions)) {
                cb.run();
            } else {
                PermissionDialog.pendingPermissionGotCb = pendingPermissionGotCb;
                PermissionDialog.pendingPermissionFailCb = pendingPermissionFailCb;
                PermissionDialog.pendingPermissons = permissions;
                // Replaces any earlier instance held in the static field.
                instance = new PermissionDialog(context);
                instance.show();
                // Dialog.show() runs onCreate on first display, so the views filled by
                // doNextPermission already exist.
                instance.doNextPermission();
            }
        } else {
            cb.run();
        }
    }

}
