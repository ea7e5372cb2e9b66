/*
 * Native methods that the page calls through dsbridge, each exposed under its Java name. Most of
 * them unpack a JSON argument and forward it to the host's DWebCallback or to shared helpers for
 * the database, contacts, messaging, playback and networking. WebView calls these on its bridge
 * thread, not the main thread, so keyboard work is posted to the main looper. After setClose,
 * callback-facing methods do nothing, and each reply sent through a CompletionHandler passes
 * through ch, op or rsp, which drop it. Database and helper calls still run after close; only
 * their replies are discarded.
 */
package com.talbeto.common.manager.dsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.talbeto.common.apis.BugReportApi;
import com.talbeto.common.apis.EventApi;
import com.talbeto.common.apis.HttpUtils;
import com.talbeto.common.apis.ImageCaptionApi;
import com.talbeto.common.apis.PlainResponse;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.ChatHistory;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.manager.ContactManager;
import com.talbeto.common.manager.MessageManager;
import com.talbeto.common.manager.TrainManager;
import com.talbeto.common.manager.share.SharePicManager;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.servertunnel.WebChatMsg;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.PhotoParam;
import com.talbeto.common.utils.StreamPlayer;
import com.talbeto.common.utils.TrackingHelper;
import com.talbeto.common.utils.WeiXinPayUtil;
import com.talbeto.common.utils.WeixinHelper;
import com.talbeto.common.utils.XunfeiHelper;
import com.talbeto.common.utils.audio.PcmManager;
import com.talbeto.common.utils.baidu.BaiduHelper;
import com.talbeto.common.view.HddWebView;

import wendu.dsbridge.CompletionHandler;

/**
 * 页面调用的原生方法（JS 名 = Java 方法名），注册在默认命名空间
 */
public class JSApi {
    private static final String TAG = JSApi.class.getSimpleName();

    /**
     * hideInputState and showInputState cast this to Activity, so they need an Activity context.
     */
    private final Context ctx;
    private final DWebCallback cb;
    /**
     * Handler on the main looper; bridge calls arrive off the main thread, so keyboard changes are
     * posted here.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private HddWebView webView;
    /**
     * Volatile because the bridge thread writes these flags while other threads, including the
     * main thread and helper callbacks, read them.
     */
    private volatile boolean canBack;
    private volatile boolean closed;

    public JSApi(Context ctx, DWebCallback cb) {
        this.ctx = ctx;
        this.cb = cb;
    }

    public void setWebView(HddWebView wv) {
        this.webView = wv;
    }

    public void setClose() {
        // Set before webView is cleared; nothing in this class sets it back to false, so once
        // closed the bridge stays closed.
        closed = true;
        webView = null;
    }

    public boolean isCanBack() {
        return canBack;
    }

    @JavascriptInterface
    public void setCanBack(Object arg) {
        // castToBoolean accepts values such as true or "true"; null or any false value leaves
        // canBack false.
        canBack = Boolean.TRUE.equals(TypeUtils.castToBoolean(arg));
    }

    // ---- 页面回调 (DWebCallback) ----
    @JavascriptInterface
    public void onUidToken(Object arg, CompletionHandler<Object> h) {
        // A missing argument becomes an empty object, so uid and token arrive as null; this
        // parsing runs even after close.
        JSONObject o = obj(arg);
        CompletionHandler<Object> c = ch(h);
        // The page is answered only when the host runs the Runnable, and the answer is dropped if
        // the bridge has closed by then.
        if (!closed) cb.onUidToken(o.getString("uid"), o.getString("token"), () -> c.complete());
    }

    @JavascriptInterface
    public void onRefresh(Object arg) { if (!closed) cb.onRefresh(); }

    @JavascriptInterface
    public void onRealAuthFinish(Object arg) { if (!closed) cb.onRealAuthFinish(); }

    @JavascriptInterface
    public void onQuit(Object arg, CompletionHandler<Object> h) { if (!closed) cb.onQuit(ch(h)); }

    @JavascriptInterface
    public void onGoMainWeb(Object arg) { if (!closed) cb.onGoMainWeb(); }

    @JavascriptInterface
    public void onClose(Object arg) { if (!closed) cb.onClose(); }

    @JavascriptInterface
    public void onExitApp(Object arg) { if (!closed) cb.onExitApp(); }

    @JavascriptInterface
    public void onLoadOk(Object arg) { if (!closed) cb.onLoadOk(); }

    @JavascriptInterface
    public void onShowSplash(Object arg) { if (!closed) cb.onShowSplash(); }

    /**
     * Returns null to the page once closed.
     */
    @JavascriptInterface
    public JSONObject getScreenParam(Object arg) { return closed ? null : cb.getScreenParam(); }

    @JavascriptInterface
    public void onSetLightStatusBar(Object arg) { if (!closed) cb.onSetLightStatusBar(bool(arg)); }

    @JavascriptInterface
    public void onNewUrl(Object arg) {
        JSONObject o = obj(arg);
        // getBoolean yields null for an absent key, so each flag reaches onNewUrl as a null
        // Boolean rather than false.
        if (!closed) cb.onNewUrl(o.getString("url"), o.getString("title"), o.getBoolean("ad"), o.getBoolean("needWeixin"), o.getBoolean("bar"), o.getBoolean("x5"));
    }

    /**
     * Answers false after close without asking the host.
     */
    @JavascriptInterface
    public boolean isUsingX5(Object arg) { return !closed && cb.isUsingX5(); }

    @JavascriptInterface
    public void onRegisterWeixinReceiver(Object arg) { if (!closed) cb.onRegisterWeixinReceiver(); }

    /**
     * lng turns a missing argument into a null aid.
     */
    @JavascriptInterface
    public void onStartTalk(Object arg) { if (!closed) cb.onStartTalk(lng(arg)); }

    @JavascriptInterface
    public void onStopTalk(Object arg) { if (!closed) cb.onStopTalk(); }

    @JavascriptInterface
    public void onStartVoiceRecognize(Object arg) { if (!closed) cb.onStartVoiceRecognize(); }

    @JavascriptInterface
    public void onStopVoiceRecognize(Object arg) { if (!closed) cb.onStopVoiceRecognize(); }

    @JavascriptInterface
    public void onSaveChatNotify(Object arg) { if (!closed) cb.onSaveChatNotify(); }

    @JavascriptInterface
    public void save2Album(Object arg) { if (!closed) cb.save2Album(str(arg)); }

    /**
     * bool maps a missing argument to false, so onOcr then receives false.
     */
    @JavascriptInterface
    public void onOcr(Object arg, CompletionHandler<Object> h) { if (!closed) cb.onOcr(bool(arg), ch(h)); }

    /**
     * The photo options are converted from the JSON argument; with none given, a PhotoParam built
     * from an empty object is passed.
     */
    @JavascriptInterface
    public void onTakePhoto(Object arg, CompletionHandler<Object> h) { if (!closed) cb.onTakePhoto(bean(arg, PhotoParam.class), ch(h)); }

    @JavascriptInterface
    public void onSelectPhoto(Object arg, CompletionHandler<Object> h) { if (!closed) cb.onSelectPhoto(bean(arg, PhotoParam.class), ch(h)); }

    @JavascriptInterface
    public void onSelectFile(Object arg, CompletionHandler<Object> h) { if (!closed) cb.onSelectFile(ch(h)); }

    // ---- 数据库 ----
    @JavascriptInterface
    public void saveChatHistory(Object arg, CompletionHandler<Object> h) {
        // A JSON array is saved as a batch of records; any other argument is treated as a single
        // record, through obj.
        if (arg instanceof JSONArray) DbHelper.saveChatHistory(((JSONArray) arg).toJavaList(ChatHistory.class), op(h));
        else DbHelper.saveChatHistory(bean(arg, ChatHistory.class), op(h));
    }

    @JavascriptInterface
    public void clearChatHistory(Object arg, CompletionHandler<Object> h) { DbHelper.clearChatHistory(lng(arg), ch(h)); }

    /**
     * Requires a JSON array of ids; the cast admits no other argument type.
     */
    @JavascriptInterface
    public void deleteChatHistoryByIds(Object arg, CompletionHandler<Object> h) { DbHelper.deleteChatHistoryByIds(((JSONArray) arg).toJavaList(Long.class), ch(h)); }

    @JavascriptInterface
    public void updateChatHistory(Object arg, CompletionHandler<Object> h) { DbHelper.updateChatHistory(bean(arg, ChatHistory.class), ch(h)); }

    @JavascriptInterface
    public void chatQueryById(Object arg, CompletionHandler<Object> h) { DbHelper.chatQueryById(lng(arg), op(h)); }

    @JavascriptInterface
    public void chatHistoryQuery(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        // getLong leaves a missing cid or start null, while getIntValue turns a missing ps or pn
        // into 0.
        DbHelper.chatHistoryQuery(o.getLong("cid"), o.getLong("start"), o.getIntValue("ps"), o.getIntValue("pn"), op(h));
    }

    @JavascriptInterface
    public void locateChatHistoryById(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        // Here id uses getLongValue, so a missing id becomes 0 rather than null.
        DbHelper.locateChatHistoryById(o.getLong("cid"), o.getLongValue("id"), o.getIntValue("ps"), op(h));
    }

    @JavascriptInterface
    public void queryChatFtsWithSnippet(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        DbHelper.queryChatFtsWithSnippet(o.getString("keyword"), o.getLong("cid"), o.getIntValue("ps"), o.getIntValue("pn"), op(h));
    }

    @JavascriptInterface
    public void queryChatFtsGroup(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        DbHelper.queryChatFtsGroup(o.getString("keyword"), o.getIntValue("ps"), o.getIntValue("pn"), op(h));
    }

    @JavascriptInterface
    public void queryContactFts(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        DbHelper.queryContactFts(o.getString("keyword"), o.getIntValue("ps"), o.getIntValue("pn"), op(h));
    }

    @JavascriptInterface
    public void queryContactFtsWithSnippet(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        DbHelper.queryContactFtsWithSnippet(o.getString("keyword"), o.getIntValue("ps"), o.getIntValue("pn"), op(h));
    }

    /**
     * Like deleteChatHistoryByIds, this needs a JSON array of ids.
     */
    @JavascriptInterface
    public void queryContacts(Object arg, CompletionHandler<Object> h) { DbHelper.queryContacts(((JSONArray) arg).toJavaList(Long.class), ch(h)); }

    @JavascriptInterface
    public void beginChatSession(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        // A missing clean flag counts as false.
        DbHelper.beginChatSession(o.getLong("aid"), o.getBooleanValue("clean"), ch(h));
    }

    @JavascriptInterface
    public void deleteChatSession(Object arg, CompletionHandler<Object> h) { DbHelper.deleteChatSession(lng(arg), ch(h)); }

    @JavascriptInterface
    public void updateChatSession(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        // top defaults to false when absent.
        DbHelper.updateChatSession(o.getLong("aid"), o.getBooleanValue("top"), ch(h));
    }

    @JavascriptInterface
    public void queryChatSession(Object arg, CompletionHandler<Object> h) { DbHelper.queryChatSession(ch(h)); }

    @JavascriptInterface
    public void queryChatSessionById(Object arg, CompletionHandler<Object> h) { DbHelper.queryChatSessionById(lng(arg), op(h)); }

    /**
     * str passes a string through unchanged; any other value is sent as its JSON text.
     */
    @JavascriptInterface
    public void removeDB(Object arg) { DbHelper.removeDB(str(arg)); }

    @JavascriptInterface
    public void queryAllData(Object arg) { DbHelper.queryAllData(); }

    @JavascriptInterface
    public void clearTestData(Object arg, CompletionHandler<Object> h) { DbHelper.clearTestData(op(h)); }

    // ---- 联系人 / 训练 ----
    @JavascriptInterface
    public void addContact(Object arg, CompletionHandler<Object> h) { ContactManager.getInstance().addContact(lng(arg), ch(h)); }

    @JavascriptInterface
    public void updateContact(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        // nick is null if the page omits it, and it is passed on unchanged.
        ContactManager.getInstance().updateContact(o.getLong("cid"), o.getString("nick"), ch(h));
    }

    @JavascriptInterface
    public void deleteContact(Object arg, CompletionHandler<Object> h) { ContactManager.getInstance().deleteContact(lng(arg), ch(h)); }

    @JavascriptInterface
    public void syncContact(Object arg, CompletionHandler<Object> h) { ContactManager.getInstance().syncContact(ch(h)); }

    @JavascriptInterface
    public void contactDetail(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        CompletionHandler<Object> c = ch(h);
        // Replies with no value once the detail work finishes; forceSync defaults to false.
        ContactManager.getInstance().contactDetail(o.getLong("cid"), o.getBooleanValue("forceSync"), () -> c.complete());
    }

    @JavascriptInterface
    public void trainUpload(Object arg, CompletionHandler<Object> h) { TrainManager.getInstance().trainUpload(str(arg), ch(h)); }

    // ---- 消息 / 语音 ----
    @JavascriptInterface
    public void sendChat(Object arg) { MessageManager.getInstance().sendChat(bean(arg, WebChatMsg.class)); }

    @JavascriptInterface
    public void stopGenerate(Object arg) {
        JSONObject o = obj(arg);
        // A missing istalk flag counts as false, and a missing aid is null.
        MessageManager.getInstance().stopGenerate(o.getLong("aid"), o.getBooleanValue("istalk"));
    }

    @JavascriptInterface
    public boolean isEnableMic(Object arg) { return MessageManager.getInstance().isEnableMic(); }

    @JavascriptInterface
    public void setEnableMic(Object arg) { MessageManager.getInstance().setEnableMic(bool(arg)); }

    /**
     * castToInt turns the argument into an Integer, or null when it is missing.
     */
    @JavascriptInterface
    public void setMemberId(Object arg) { MessageManager.getInstance().setMemberId(TypeUtils.castToInt(arg)); }

    @JavascriptInterface
    public void switchSpeaker(Object arg) {
        // A null argument calls the no-argument switchSpeaker; any other value is passed as an
        // explicit flag, false unless it casts to true.
        if (arg == null) MessageManager.getInstance().switchSpeaker();
        else MessageManager.getInstance().switchSpeaker(bool(arg));
    }

    @JavascriptInterface
    public void saveRecognizeFile(Object arg, CompletionHandler<Object> h) { XunfeiHelper.saveRecognizeFile(ctx, ch(h)); }

    // ---- 播放 ----
    @JavascriptInterface
    public void startStreamPlay(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        // end defaults to false when the page leaves it out.
        StreamPlayer.startStreamPlay(o.getString("msgid"), o.getLong("aid"), o.getString("text"), o.getBooleanValue("end"), ch(h));
    }

    @JavascriptInterface
    public void pauseStreamPlay(Object arg) { StreamPlayer.pauseStreamPlay(); }

    @JavascriptInterface
    public void resumeStreamPlay(Object arg) { StreamPlayer.resumeStreamPlay(); }

    @JavascriptInterface
    public void stopStreamPlay(Object arg) { StreamPlayer.stopStreamPlay(); }

    @JavascriptInterface
    public void startPlay(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        // Whether the fullpath key is present decides the overload, even when its value is null;
        // otherwise mid and path are resolved with the context. A missing stream becomes 0.
        if (o.containsKey("fullpath")) PcmManager.startPlay(o.getString("fullpath"), o.getIntValue("stream"), op(h));
        else PcmManager.startPlay(ctx, o.getString("mid"), o.getString("path"), o.getIntValue("stream"), op(h));
    }

    @JavascriptInterface
    public void pausePlay(Object arg) { PcmManager.pausePlay(); }

    @JavascriptInterface
    public void resumePlay(Object arg) { PcmManager.resumePlay(); }

    @JavascriptInterface
    public void stopPlay(Object arg) { PcmManager.stopPlay(); }

    // ---- 工具 ----
    @JavascriptInterface
    public void generateShare(Object arg, CompletionHandler<Object> h) {
        // The bitmap is converted to bytes and then to Base64 text without line breaks; a null
        // bitmap answers null.
        DbHelper.OpComplete<String> c = op(h);
        SharePicManager.generateShare(str(arg), bmp -> c.complete(bmp == null ? null : Base64.encodeToString(CommonUtils.bmpToByteArray(bmp, false), Base64.NO_WRAP)));
    }

    @JavascriptInterface
    public boolean copyText2Clipboard(Object arg) { return CommonUtils.copyText2Clipboard(ctx, str(arg)); }

    /**
     * Runs on the main thread and checks closed again there, because the screen may close between
     * posting and running.
     */
    @JavascriptInterface
    public void hideInputState(Object arg) { main.post(() -> { if (!closed) CommonUtils.hideInputState((Activity) ctx); }); }

    @JavascriptInterface
    public void showInputState(Object arg) { main.post(() -> { if (!closed) CommonUtils.showInputState((Activity) ctx); }); }

    @JavascriptInterface
    public String getCache(Object arg) { return CommonUtils.getCache(ctx); }

    @JavascriptInterface
    public String saveToFileServer(Object arg) {
        JSONObject o = obj(arg);
        // thumbnail and thumbSize stay boxed, so absent values reach the helper as null.
        return CommonUtils.saveToFileServer(o.getString("path"), o.getBoolean("thumbnail"), o.getInteger("thumbSize"));
    }

    @JavascriptInterface
    public void storeH5Data(Object arg) {
        JSONObject o = obj(arg);
        // key and val are null when missing from the argument.
        AppConfig.storeH5Data(o.getString("key"), o.getString("val"));
    }

    @JavascriptInterface
    public void removeH5Data(Object arg) { AppConfig.removeH5Data(str(arg)); }

    @JavascriptInterface
    public String getH5Data(Object arg) { return AppConfig.getH5Data(str(arg)); }

    @JavascriptInterface
    public boolean isWeixinInstalled(Object arg) { return WeixinHelper.isWeixinInstalled(); }

    @JavascriptInterface
    public void startWeixinAuth(Object arg) { WeixinHelper.startWeixinAuth(); }

    /**
     * castToInt converts the argument; for example, "16" becomes 16.
     */
    @JavascriptInterface
    public String getNonce(Object arg) { return WeiXinPayUtil.getNonce(TypeUtils.castToInt(arg)); }

    @JavascriptInterface
    public void imageFilter(Object arg, CompletionHandler<Object> h) { BaiduHelper.imageFilter(str(arg), op(h)); }

    @JavascriptInterface
    public String getOcrResult(Object arg) { return BaiduHelper.getOcrResult(str(arg)); }

    @JavascriptInterface
    public void imageCaption(Object arg, CompletionHandler<Object> h) { new ImageCaptionApi(str(arg)).sendRequest(rsp(h)); }

    @JavascriptInterface
    public void post(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        CompletionHandler<Object> c = ch(h);
        // params, headers and upfile may each be null when absent; a failed request answers the
        // page with null rather than an error object.
        HttpUtils.post(o.getJSONObject("params"), o.getJSONObject("headers"), o.getString("url"), o.getString("upfile"), new PlainResponse() {
            @Override
            public void onSuccess(String result) { c.complete(result); }

            @Override
            public void onError(String msg) {
                Logger.error(TAG, "post error:" + msg);
                c.complete(null);
            }
        });
    }

    @JavascriptInterface
    public void triggerEvent(Object arg) {
        JSONObject o = obj(arg);
        // pos and adParams are converted to their classes, and the action string is mapped through
        // Pos.AdAction.fromKey.
        EventApi.triggerEvent(o.getObject("pos", Pos.class), o.getObject("adParams", AdParams.class), Pos.AdAction.fromKey(o.getString("action")), o.getString("aparam"));
    }

    @JavascriptInterface
    public void triggerKeyEvent(Object arg) { TrackingHelper.triggerKeyEvent(); }

    // ---- 日志 / 反馈 ----
    @JavascriptInterface
    public int getPriority(Object arg) { return Logger.getPriority(); }

    /**
     * The argument is cast to an Integer before it reaches Logger.openLog.
     */
    @JavascriptInterface
    public boolean openLog(Object arg) { return Logger.openLog(TypeUtils.castToInt(arg)); }

    @JavascriptInterface
    public void closeLog(Object arg) { Logger.closeLog(); }

    @JavascriptInterface
    public void bugReport(Object arg, CompletionHandler<Object> h) {
        JSONObject o = obj(arg);
        // The log archive is built on the bridge thread before the request object exists, because
        // it is an argument evaluated first.
        new BugReportApi(o.getString("report"), o.getString("devinfo"), Logger.compiressAndTarLog()).sendRequest(rsp(h));
    }

    // ---- helpers ----
    private static JSONObject obj(Object arg) {
        // A JSONObject passes through, null becomes an empty object, and anything else is parsed
        // from its text, so a string such as {"cid":5} works; text that is not a JSON object makes
        // the parse throw.
        return arg instanceof JSONObject ? (JSONObject) arg : arg == null ? new JSONObject() : JSON.parseObject(arg.toString());
    }

    /**
     * Conversion goes through obj, so a null argument yields an object with default field values.
     */
    private static <T> T bean(Object arg, Class<T> clazz) { return obj(arg).toJavaObject(clazz); }

    private static Long lng(Object arg) { return TypeUtils.castToLong(arg); }

    /**
     * null gives false rather than an exception.
     */
    private static boolean bool(Object arg) { return Boolean.TRUE.equals(TypeUtils.castToBoolean(arg)); }

    /**
     * Strings and null pass through unchanged; other objects become JSON text, so an array of 1
     * and 2 becomes "[1,2]".
     */
    private static String str(Object arg) { return arg == null || arg instanceof String ? (String) arg : JSON.toJSONString(arg); }

    /** 关闭后丢弃迟到的完成回调 */
    private <T> CompletionHandler<T> ch(CompletionHandler<Object> h) {
        // closed is read at call time, not when the wrapper is made, and progress updates are
        // dropped as well; the free type parameter lets one wrapper stand in for the typed
        // handlers that DWebCallback declares.
        return new CompletionHandler<T>() {
            @Override
            public void complete(T v) { if (!closed) h.complete(v); }

            @Override
            public void complete() { if (!closed) h.complete(); }

            @Override
            public void setProgressData(T v) { if (!closed) h.setProgressData(v); }
        };
    }

    private <T> DbHelper.OpComplete<T> op(CompletionHandler<Object> h) {
        // Applies the same closed check to DbHelper.OpComplete, which has only a single
        // completion.
        return v -> { if (!closed) h.complete(v); };
    }

    private Response rsp(CompletionHandler<Object> h) {
        // The page receives a boolean: true only for code 200; errors are logged and answered with
        // false.
        return new Response() {
            @Override
            public void onSuccess(ResponseResult r) { if (!closed) h.complete(r.getCode() == 200); }

            @Override
            public void onError(Integer code, String msg) {
                Logger.error(TAG, "request error:" + code + " " + msg);
                if (!closed) h.complete(false);
            }
        };
    }

    /**
     * Host-side callbacks. The bridge calls each one only while it is open, and always on the
     * bridge thread, so implementations must move UI work to the main thread themselves.
     */
    public interface DWebCallback {
        /**
         * The host must run cb for the page's completion to be answered.
         */
        void onUidToken(String uid, String token, Runnable cb);

        void onRefresh();

        void onRealAuthFinish();

        /**
         * Receives the page's handler already wrapped by ch.
         */
        void onQuit(CompletionHandler jshandler);

        void onGoMainWeb();

        void onClose();

        void onExitApp();

        void onLoadOk();

        void onShowSplash();

        JSONObject getScreenParam();

        /**
         * Receives true only when the argument casts to true.
         */
        void onSetLightStatusBar(boolean isDark);

        void onNewUrl(String url, String title, Boolean ad, Boolean needWeixin, Boolean bar, Boolean x5);

        boolean isUsingX5();

        void onRegisterWeixinReceiver();

        void onStartTalk(Long aid);

        void onStopTalk();

        void onStartVoiceRecognize();

        void onStopVoiceRecognize();

        void onSaveChatNotify();

        void save2Album(String rpath);

        void onOcr(Boolean camera, CompletionHandler<JSONObject> h);

        void onTakePhoto(PhotoParam p, CompletionHandler<String> h);

        void onSelectPhoto(PhotoParam p, CompletionHandler<String> h);

        void onSelectFile(CompletionHandler<JSONObject> h);
    }
}
