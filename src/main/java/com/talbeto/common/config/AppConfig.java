/*
 * Keeps app settings and per-user state as key-value pairs behind static getters and setters. Most
 * accessors read AppApplication.runtimeConfig.getUserMMKV() on every call and send the value
 * either to one MMKV instance or to AppPreferences. The permission counters, channel, storage
 * prefix, first-enter flags, total pay and first CPM always use AppPreferences. H5 data goes to
 * MMKV under a prefixed key or to HddConfig files. Because the store is chosen per call, a value
 * written while the flag had one value is not read back after it changes. clearLocalConfig saves
 * the device code and permission request records, wipes the stores, then writes those records
 * back.
 */
package com.talbeto.common.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.AppPreferences;
import com.talbeto.common.activity.PermissionHelper;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.utils.CommonUtils;
import com.tencent.mmkv.MMKV;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * 系统中常规配置
 */
public class AppConfig {
    /**
     * These strings are the stored keys themselves, so changing any of them leaves values saved
     * under the old key unreachable.
     */
    private static final String UID_KEY="uid";
    private static final String CHANNEL="channel";
    private static final String STORAGE_KEY_PREFIX="storeage_prefix";

    private static final String REQ_PERMISSION="REQ_PERMISSION";//申请权限的次数
    private static final String LAST_REQ_PERMISSION_TIME = "LAST_REQ_PERMISSION_TIME";//最后一次申请权限的时间
    private static final String A_TOKEN_KEY="A-Token-Header";
    private static final String REAL_NAME = "real_name";

    private static final String INSPIRE_COUNT = "inspire_count";

    /** 用于保存游戏会员ID */
    private static final String MEMBER_ID = "MEMBER_ID";

    private static final String DEVICE_CODE = "device_code";
    private static final String REG_GIFT = "reg_gift";
    private static final String PENDING_TIME = "PENDING_time";


    private static final String SYSTEM_CONFIG = "system_config";

    private static final String SYNC_FLAG = "SYNCFLAG";

    private static final String SEQ = "seq";
    private static final String DEVICE_INFO = "device_info_update";
    /**
     * Joined to the H5 key with a dot, so H5 key "score" is stored in MMKV as "_M_.score".
     */
    private static final String GAMEDATA_PREFIX = "_M_";//H5数据的前缀

    private static final String ADGRUOP = "adgroup";

    private static final String ACTIVE_TIME = "ACTIVE_time";

    private static final String REGISTER_TIME = "register_time";

    /**
     * The event name is appended with no separator, so event "login" is marked under
     * "undup_eventlogin".
     */
    private static final String UNDUP_EVENT = "undup_event";// 去重埋点事件
    private static final String RED_LIMIT = "red_limit";

    private static final String VIDEO_COUNT = "video_count";

    private static final String TOTAL_PAY = "total_pay";// 成功充值的总金额
    private static final String FIRST_IN = "first_in";

    private static final String FIRST_ENTER = "FIRST_ENTER";//是否首次打开APP
    private static final String FIRST_PERMISSION = "FIRST_PERMISSION";//是否首次申请权限
    private static final String FIRST_CPM = "first_cpm";

    private static final String USER_INFO = "user_info";// 用户信息

    private static final String TRAIN_UPLOAD = "trupload";

    public static String getStoragePrefix() {
        return AppPreferences.getStringValue(STORAGE_KEY_PREFIX);
    }

    /**
     * 保存当前的储存key前缀
     */
    public static void saveStoragePrefix() {
        // Takes the prefix CommonUtils computes now and persists it, so later getStoragePrefix
        // calls return this saved value.
        String key= CommonUtils.getStorageKeyPrefix();
        AppPreferences.setStringValue(STORAGE_KEY_PREFIX,key);
    }

    public static int getReqPermission(String permission){
        int pcount=0;
        // Each permission has its own counter under "REQ_PERMISSION.<permission>", for example
        // "REQ_PERMISSION.android.permission.CAMERA". A missing value counts as 0.
        Integer val= AppPreferences.getIntegerValue(String.format("%s.%s",REQ_PERMISSION,permission));
        if(Objects.nonNull(val)) pcount=val;
        return pcount;
    }

    public static long getLastReqPermissionTime(){
        long timeSecond=0;
        // A missing value is reported as 0.
        Long val= AppPreferences.getLongValue(LAST_REQ_PERMISSION_TIME);
        if(Objects.nonNull(val)) timeSecond=val;
        return timeSecond;
    }

    public static void setLastReqPermissionTime(long timeSecond){
        AppPreferences.setLongValue(LAST_REQ_PERMISSION_TIME,timeSecond);
    }

    public static void setReqPermission(String permission){
        // Read, increment and write are separate steps with no locking. The last-request time is
        // then stamped from System.currentTimeMillis().
        int pcount = getReqPermission(permission);
        pcount+=1;
        AppPreferences.setIntegerValue(String.format("%s.%s",REQ_PERMISSION,permission),pcount);
        setLastReqPermissionTime(System.currentTimeMillis());
    }

    /**
     * Writes the count as given and leaves the last-request time untouched, so clearLocalConfig
     * can restore counts without re-stamping the time.
     */
    private static void setReqPermission(String permission,int cnt){
        AppPreferences.setIntegerValue(String.format("%s.%s",REQ_PERMISSION,permission),cnt);
    }

    public static boolean isFirstEnterApp(String ver){
        String val = AppPreferences.getStringValue(FIRST_ENTER);
        // True when ver is null or differs from the saved version. For example, saved "1.2" and
        // ver "1.3" gives true; after saveFirstEnterApp("1.3") the same call gives false.
        return ver==null||!ver.equals(val);
    }
    public static void saveFirstEnterApp(String ver){
        AppPreferences.setStringValue(FIRST_ENTER,ver);
    }

    public static boolean isFirstPermission(){
        String val = AppPreferences.getStringValue(FIRST_PERMISSION);
        // Any non-empty saved value means the first request has happened. saveFirstPermission
        // writes "1".
        return TextUtils.isEmpty(val);
    }

    public static void saveFirstPermission(){
        AppPreferences.setStringValue(FIRST_PERMISSION,"1");
    }

    public static void setChannel(String channel){
        AppPreferences.setStringValue(CHANNEL,channel);
    }

    public static String getChannel(){
        return AppPreferences.getStringValue(CHANNEL);
    }

    private static MMKV getMMKV() {
        // Every MMKV branch in this class goes through this call, so all of them share the same
        // default instance in single-process mode.
        return MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "APP_ROOT_DIRECTORY");
    }

    public static void setDeviceInfo() {
        // The flag is read on every call rather than once, so both stores stay reachable depending
        // on the current runtime config.
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(DEVICE_INFO, "1");
        } else {
            AppPreferences.setStringValue(DEVICE_INFO, "1");
        }
    }

    public static boolean getDeviceInfo() {
        String val = "";
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            val = getMMKV().decodeString(DEVICE_INFO);
        } else {
            val = AppPreferences.getStringValue(DEVICE_INFO);
        }
        // Only the exact marker "1" counts as set, and an absent value gives false.
        return "1".equals(val);
    }

    public static void setAdgruop(String key, String value) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            // Each ad-group entry gets its own key "adgroup_<key>", for example
            // "adgroup_campaign".
            getMMKV().encode(String.format("%s_%s", ADGRUOP, key), value);
        } else {
            AppPreferences.setStringValue(String.format("%s_%s", ADGRUOP, key), value);
        }
    }

    public static String getAdgruop(String key) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeString(String.format("%s_%s", ADGRUOP, key));
        } else {
            return AppPreferences.getStringValue(String.format("%s_%s", ADGRUOP, key));
        }
    }

    public static void setActiveTime(String time) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(ACTIVE_TIME, time);
        } else {
            AppPreferences.setStringValue(ACTIVE_TIME, time);
        }
    }

    public static String getActiveTime() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeString(ACTIVE_TIME);
        } else {
            return AppPreferences.getStringValue(ACTIVE_TIME);
        }
    }

    public static void setRealName(String name) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(REAL_NAME, name);
        } else {
            AppPreferences.setStringValue(REAL_NAME, name);
        }
    }

    public static String getRealName() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeString(REAL_NAME);
        } else {
            return AppPreferences.getStringValue(REAL_NAME);
        }
    }


    public static void setUndupEvent(String key) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            // Marks the event with "1". Callers tell whether an event was already reported by
            // checking what getUndupEvent returns for the same key.
            getMMKV().encode(UNDUP_EVENT + key, "1");
        } else {
            AppPreferences.setStringValue(UNDUP_EVENT + key, "1");
        }
    }

    public static String getUndupEvent(String key) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeString(UNDUP_EVENT + key);
        } else {
            return AppPreferences.getStringValue(UNDUP_EVENT + key);
        }
    }

    public static void setSyncFlag(String val) {
        // The flag name becomes part of the key, for example val "order" is stored under
        // "SYNCFLAG.order".
        String key = String.format("%s.%s", SYNC_FLAG, val);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(key, "1");
        } else {
            AppPreferences.setStringValue(key, "1");
        }
    }

    public static String getSyncFlag(String val) {
        String key = String.format("%s.%s", SYNC_FLAG, val);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeString(key);
        } else {
            return AppPreferences.getStringValue(key);
        }
    }

    public static void removeSyncFlag(String val) {
        // Deletes the key outright rather than storing another value, so a later getSyncFlag no
        // longer returns "1".
        String key = String.format("%s.%s", SYNC_FLAG, val);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().remove(key);
        } else {
            AppPreferences.delete(key);
        }
    }

    public static void setRegisterTime(String time) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(REGISTER_TIME, time);
        } else {
            AppPreferences.setStringValue(REGISTER_TIME, time);
        }
    }

    public static String getRegisterTime() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {

            return getMMKV().decodeString(REGISTER_TIME);
        } else {

            return AppPreferences.getStringValue(REGISTER_TIME);
        }
    }

    public static void setRedLimit(String redLimit) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(RED_LIMIT, redLimit);
        } else {
            AppPreferences.setStringValue(RED_LIMIT, redLimit);
        }
    }

    public static String getRedLimit() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeString(RED_LIMIT);
        } else {
            return AppPreferences.getStringValue(RED_LIMIT);
        }
    }

    public static void setVideoCount(int videoCount) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(VIDEO_COUNT, videoCount);
        } else {
            AppPreferences.setIntegerValue(VIDEO_COUNT, videoCount);
        }
    }

    public static int getVideoCount() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            // MMKV supplies 0 when the key is absent.
            return getMMKV().decodeInt(VIDEO_COUNT, 0);
        } else {
            return AppPreferences.getIntegerValue(VIDEO_COUNT);
        }
    }

    public static void setTotalPay(BigDecimal amt) {
        // toPlainString avoids exponent notation, so the amount round-trips through getTotalPay;
        // for example 1E+3 is stored as "1000". A null amount is saved as "0".
        AppPreferences.setStringValue(TOTAL_PAY, amt==null?"0":amt.toPlainString());
    }

    /**
     * 获取成功充值的总金额
     */
    public static BigDecimal getTotalPay() {
        String tmp = AppPreferences.getStringValue(TOTAL_PAY);
        // An empty or absent value becomes zero. Any stored text must be a valid decimal, or the
        // BigDecimal constructor throws NumberFormatException.
        return new BigDecimal(TextUtils.isEmpty(tmp)?"0":tmp);
    }

    public static void setFirstCpm(String cpmMore) {
        AppPreferences.setStringValue(FIRST_CPM, cpmMore);
    }

    public static BigDecimal getFirstCpm() {
        String tmp = AppPreferences.getStringValue(FIRST_CPM);
        // Returns null when nothing is stored, unlike getTotalPay, which falls back to zero.
        return TextUtils.isEmpty(tmp)?null:new BigDecimal(tmp);
    }

    public static void setMemberId(Integer memberId) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            // A null member id removes the key instead of storing a value.
            if (memberId == null) getMMKV().remove(MEMBER_ID);
            else getMMKV().encode(MEMBER_ID, memberId.intValue());
        } else {
            if (memberId == null) AppPreferences.delete(MEMBER_ID);
            else AppPreferences.setIntegerValue(MEMBER_ID, memberId);
        }
    }

    public static Integer getMemberId() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            int memberId = getMMKV().decodeInt(MEMBER_ID, 0);
            // In the MMKV branch a stored 0 is read back the same as absent, so member id 0
            // becomes null. The preferences branch returns what AppPreferences gives.
            return memberId == 0 ? null : memberId;
        } else {
            return AppPreferences.getIntegerValue(MEMBER_ID);
        }
    }

    public static void setInspireCount(int count) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(INSPIRE_COUNT, count);
        } else {
            AppPreferences.setIntegerValue(INSPIRE_COUNT, count);
        }
    }

    public static int getInspireCount() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeInt(INSPIRE_COUNT, 0);
        } else {
            return AppPreferences.getIntegerValue(INSPIRE_COUNT);
        }
    }

    public static void setUid(String uid) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(UID_KEY, uid);
        } else {
            AppPreferences.setStringValue(UID_KEY, uid);
        }
    }

    public static String getUid() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeString(UID_KEY);
        } else {
            return AppPreferences.getStringValue(UID_KEY);
        }
    }

    public static void setToken(String token) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(A_TOKEN_KEY, token);
        } else {
            AppPreferences.setStringValue(A_TOKEN_KEY, token);
        }
    }
    public static String getToken(){
        if(AppApplication.runtimeConfig.getUserMMKV()) {
           return getMMKV().decodeString(A_TOKEN_KEY);
        } else{
           return AppPreferences.getStringValue(A_TOKEN_KEY);
        }
    }
    public static void setRegGift(String regGift){
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(REG_GIFT, regGift);
        } else {
            AppPreferences.setStringValue(REG_GIFT, regGift);
        }
    }

    public static String getRegGift(){
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeString(REG_GIFT);
        } else {
            return AppPreferences.getStringValue(REG_GIFT);
        }
    }

    public static void setSeq(int seq) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(SEQ, seq);
        } else {
            AppPreferences.setIntegerValue(SEQ, seq);
        }
    }

    public static int getSeq() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeInt(SEQ, 0);
        } else {
            return AppPreferences.getIntegerValue(SEQ);
        }
    }

    /**
     * 保存系统配置
     */
    public static void saveSystemCfg(SystemConfigResult configResult){
        // The whole result is serialized to one JSON string with fastjson. getSystemConfig parses
        // it back into SystemConfigResult.
        String val= JSONObject.toJSONString(configResult);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(SYSTEM_CONFIG, val);
        } else {
            AppPreferences.setStringValue(SYSTEM_CONFIG, val);
        }
    }

    public static SystemConfigResult getSystemConfig(){
        String val="";
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            val= getMMKV().decodeString(SYSTEM_CONFIG);
        } else {
            val=AppPreferences.getStringValue(SYSTEM_CONFIG);
        }
        // Nothing stored gives null rather than an empty config object.
        if(TextUtils.isEmpty(val)) return null;
        return JSONObject.parseObject(val,SystemConfigResult.class);
    }

    public static void setDeviceCode(String deviceCode){
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(DEVICE_CODE, deviceCode);
        } else {
            AppPreferences.setStringValue(DEVICE_CODE, deviceCode);
        }
    }

    public static String getDeviceCode(){
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeString(DEVICE_CODE);
        } else {
            return AppPreferences.getStringValue(DEVICE_CODE);
        }
    }

    public static void setPendingTime(Long bigAmt ,Long time) {
        // The amount is concatenated through its string form, so bigAmt 500 gives key
        // "PENDING_time500" and a null bigAmt gives "PENDING_timenull".
        String key = PENDING_TIME+bigAmt;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            // time is unboxed here, so a null time throws NullPointerException in the MMKV branch.
            getMMKV().encode(key, time.longValue());
        } else {
            AppPreferences.setLongValue(key, time);
        }
    }

    public static long getPendingTime(Long bigAmt) {
        String key = PENDING_TIME+bigAmt;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeLong(key, 0L);
        } else {
            return AppPreferences.getLongValue(key);
        }
    }

    /**
     * 保存H5数据，通常是游戏保存的数据
     */
    public static void storeH5Data(String key, String val) {
        // An empty key is ignored, so no file or entry is created without a name.
        if(TextUtils.isEmpty(key)) return;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            // The MMKV branch adds the prefix to keep H5 entries apart from the other keys.
            // HddConfig gets the bare key because it already names each file ".hddcfg_<key>".
            String k = String.format("%s.%s", GAMEDATA_PREFIX, key);
            getMMKV().encode(k, val);
        } else {
            HddConfig.save(key, val);
        }
    }

    public static void removeH5Data(String key){
        if(AppApplication.runtimeConfig.getUserMMKV()){
            // Same prefixed key as storeH5Data, so removal hits the entry that was written.
            String k = String.format("%s.%s", GAMEDATA_PREFIX, key);
            getMMKV().remove(k);
        }
        else{
            HddConfig.remove(key);
        }
    }

    /**
     * 获取H5存放的数据
     */
    public static String getH5Data(String key) {
        String val = "";
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            String k = String.format("%s.%s", GAMEDATA_PREFIX, key);
            val = getMMKV().decodeString(k);
        } else {
            // Reads from HddConfig's files, which checks the external-storage copy before the
            // cache copy.
            val = HddConfig.get(key);
        }

        return val;
    }

    /**
     * 将本地配置清空，保留设备码和权限申请记录
     */
    public static void clearLocalConfig() {

        // The records to keep must be read before clearAll runs, because clearAll wipes them along
        // with everything else.
        String deviceCode = AppConfig.getDeviceCode();
        // Counts are held in an array parallel to PermissionHelper.mPermissionList, index for
        // index, so the restore loop writes each count back to the same permission.
        int[] reqCounts = new int[PermissionHelper.mPermissionList.length];
        for (int i=0;i<PermissionHelper.mPermissionList.length;i++) {
            String permission = PermissionHelper.mPermissionList[i];
            int cnt = AppConfig.getReqPermission(permission);
            reqCounts[i] = cnt;
        }

        long tmLast = AppConfig.getLastReqPermissionTime();

        // Wipes AppPreferences, plus MMKV or the HddConfig files, depending on the current flag.
        clearAll();
        // The device code is written back only if one existed, so an empty code stays cleared.
        if (!TextUtils.isEmpty(deviceCode)) {
            AppConfig.setDeviceCode(deviceCode);
        }

        for (int i=0;i<PermissionHelper.mPermissionList.length;i++) {
            String permission = PermissionHelper.mPermissionList[i];
            int cnt = reqCounts[i];
            // Uses the private overload, so each count is restored exactly, without incrementing
            // or stamping a new time.
            AppConfig.setReqPermission(permission,cnt);
        }

        // The saved timestamp is restored last, after the per-permission writes.
        AppConfig.setLastReqPermissionTime(tmLast);

    }

    private static void clearAll() {
        // AppPreferences is always cleared. Only the store that matches the current flag is
        // cleared besides it, so data in the other store survives.
        AppPreferences.clearAllConfig();
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().clearAll();
        } else {
            HddConfig.clearAll();
        }
    }
}
