/*
 * Stores string values as one file per key, named ".hddcfg_<key>", in a directory on external
 * storage or, when that is unusable, in the app's cache directory. Both directory paths are
 * resolved on first use by getPath and kept in static fields. Every file operation runs inside a
 * block synchronized on the shared lock object. save writes only to the external location when it
 * is available, get prefers the external file over the cache file, and remove and clearAll act on
 * both locations.
 */
package com.talbeto.common.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.FileUtils;

import java.io.File;

/**
 * 储存到SD卡上的一些数据，路径为：外部存储/Hdd_gtype/cfg
 * SD卡不可用时，存放在缓存目录下
 */
public class HddConfig {
    /**
     * save, get, remove and clearAll all synchronize on this object, so reads and writes of files
     * and the cached paths never overlap.
     */
    public static String lock="lock";
    /**
     * Null until getPath first runs. An empty string then means external storage was unusable at
     * that moment.
     */
    public static String sd_path;
    public static String cache_path;

    /**
     * 获取外部sdcard上保存信息的路径
     */
    public  static String getDiskSdDir() {
        String path=CommonUtils.getExternalStoragePath();
        if(!TextUtils.isEmpty(path)&&CommonUtils.isExternalStorageWriteable()) {
            // The directory is created under the external storage path as "Hdd_<gtype>/cfg" and
            // made if missing.
            path=path+String.format("/Hdd_%s/cfg",AppApplication.runtimeConfig.getGtype());
            File file=new File(path);
            if(!file.exists()){
                file.mkdirs();
            }
            return path;
        }
        else {
            // An empty path tells callers to fall back to the cache directory.
            return "";
        }
    }

    private static void getPath(){
        // The paths are resolved only once. Because an unusable SD path is cached as "" rather
        // than null, storage that becomes writable later is not picked up until the process
        // restarts.
        if(sd_path==null){//对于配置文件，若是sd卡上保存，就首选保存在sd上
            sd_path=getDiskSdDir();
            cache_path =getDiskCacheDir();
        }
    }

    /**
     * 缓存信息的路径
     */
    public static  String getDiskCacheDir() {
        Context context=AppApplication.getInstance();
        String cachePath;
        // Uses the external cache when external storage is mounted or not removable and the
        // directory exists. Otherwise it uses internal cache storage.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getPath();

        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static String getConfigPath(String path,String key){
        // For example, path "/x" and key "score" give "/x/.hddcfg_score".
        return String.format("%s/.hddcfg_%s",path,key);
    }


    public static void save(String key, String val) {
        synchronized (lock) {
            getPath();
            // Writes go to one location only: the cache directory when no SD path was found,
            // otherwise the SD path.
            if(TextUtils.isEmpty(sd_path)) {
                String cache_file = getConfigPath(cache_path,key);
                FileUtils.writeFileData(cache_file, val);
            }
            else{
                String sd_file=getConfigPath(sd_path,key);
                FileUtils.writeFileData(sd_file,val);
            }
        }
    }

    public static void remove(String key){
        synchronized (lock) {
            getPath();
            // Deletes the file in both locations, so a copy left in the cache from an earlier run
            // without storage is removed too.
            String cache_file = getConfigPath(cache_path,key);
            String sd_file=getConfigPath(sd_path,key);
            FileUtils.removeFile(cache_file);
            FileUtils.removeFile(sd_file);
        }
    }

    public static  String get(String key) {
        synchronized (lock) {
            getPath();
            String cache_file = getConfigPath(cache_path,key);
            String sd_file=getConfigPath(sd_path,key);
            File sdfile=new File(sd_file);
            // The SD file wins whenever it exists, so a stale cache copy is read only when no SD
            // copy is present.
            if(sdfile.exists()){//若是sd卡上存在这个文件，就直接读取sd卡路径上的数据;否则就从缓存目录中找
                return FileUtils.readFileData(sd_file);
            }
            else{
                return FileUtils.readFileData(cache_file);
            }
        }
    }

    public static void clearAll(){
        // Exceptions are caught and printed, so a failed deletion does not propagate to
        // AppConfig.clearAll.
        try {
            synchronized (lock) {
                getPath();
                if(!TextUtils.isEmpty(sd_path)){
                    CommonUtils.deleteFolderFile(sd_path,true);
                }
                if(!TextUtils.isEmpty(cache_path)){
                    CommonUtils.deleteFolderFile(cache_path,true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
