/*
 * Static helpers that check the storage permissions in mPermissionList on API 23 and later.
 * getNextUnGrantedPermission picks one permission to request, throttled by AppConfig's request
 * records. getAllUnGrantedPermission lists every missing one, and isPermissinoGranted tests any
 * given array. Below API 23 they report null, an empty list and true respectively. Channels in
 * auditChannel skip READ_EXTERNAL_STORAGE in both lookups.
 */
package com.talbeto.common.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.talbeto.common.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private static Context     context;
    // 所需的全部权限
    public  static final String[] mPermissionList  = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Channel strings matched by exact equality through isAuditChannel.
     */
    private static List<String> auditChannel = new ArrayList<>();
    static{
        auditChannel.add("90137");
        auditChannel.add("90197");
        auditChannel.add("90163");
    }

    /**
     * 获取下一个尚未获得的权限
     *
     * @return 返回下一个尚未获得的权限名，如果都获得了，返回null
     */
    public static String getNextUnGrantedPermission(Context ctx, String channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : mPermissionList) {
                // For an audit channel such as "90137", READ_EXTERNAL_STORAGE is passed over, so
                // only WRITE_EXTERNAL_STORAGE can be returned.
                if(isAuditChannel(channel) && (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))){
                    continue;
                }
                // A missing permission qualifies only if AppConfig.getReqPermission gives 0 for
                // it, or if more than 2*24*3600*1000 = 172,800,000 ms (two days) have passed since
                // the last recorded request. The long literal keeps the product out of int
                // arithmetic.
                if (ActivityCompat.checkSelfPermission(ctx,
                        permission) != PackageManager.PERMISSION_GRANTED
                        && (AppConfig.getReqPermission(permission) == 0
                        || ((System.currentTimeMillis() - (AppConfig.getLastReqPermissionTime())) > 2 * 24 * 3600 * 1000L))
                    ) {
                    return permission;
                }
            }
        }
        return null;
    }

    public static boolean isAuditChannel(String channel){
        return auditChannel.contains(channel);
    }

    /**
     * 获取全部尚未获得的权限
     *
     * @return 返回所有尚未获得的权限名
     */
    public static List<String> getAllUnGrantedPermission(Context ctx, String channel) {
        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : mPermissionList) {
                if(isAuditChannel(channel) && (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))){
                    continue;
                }
                // No time throttle applies here: every ungranted permission is collected, in
                // mPermissionList order.
                if (ActivityCompat.checkSelfPermission(ctx,
                        permission) != PackageManager.PERMISSION_GRANTED
                        ) {
                    permissionList.add(permission);
                }
            }
        }
        return permissionList;
    }

    /**
     * Returns true for an empty array, and stops at the first permission that is not granted.
     */
    public static boolean isPermissinoGranted(Context ctx, String[] permissionList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissionList) {
                if (ActivityCompat.checkSelfPermission(ctx,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                }
            }
        }
        return true;
    }

}
