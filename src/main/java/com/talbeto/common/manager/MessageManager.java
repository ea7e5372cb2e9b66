/*
 * Singleton that links the WebSocket server, a HddWebView page and on-device audio for text chat
 * and voice calls ("talk") with an assistant id (aid). Incoming socket strings are routed by
 * prefix in onWebSocketData. The handlers build streamed reply text per (aid, talk flag) in
 * receiveCtl and push results to the page through callHandler. Talk replies are cut into phrases,
 * queued in speakQueue and spoken by TTS, after which the mic reopens for speech recognition. A
 * call runs startTalking, then the dialing tone, innerStartTalk, the server's talk-session reply,
 * the greeting and startMic; recognized text goes back through sendTalk while handler timers watch
 * for slow replies and idle users, and stopTalking tears it all down. Several handlers use
 * mWebView without a null check, so init must run first; speakLock guards speakQueue, speakIndex
 * and speakend between socket callbacks and audio callbacks.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.Contact;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.servertunnel.GeeputaoEnumType;
import com.talbeto.common.servertunnel.ImageCaptionResultDTO;
import com.talbeto.common.servertunnel.SystemMsg;
import com.talbeto.common.servertunnel.TalkSessionMsg;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.servertunnel.WebChatAck;
import com.talbeto.common.servertunnel.WebChatMsg;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.StreamPlayer;
import com.talbeto.common.utils.TrackingHelper;
import com.talbeto.common.utils.XunfeiHelper;
import com.talbeto.common.utils.audio.AiVoiceManager;
import com.talbeto.common.utils.audio.AudioRecorder;
import com.talbeto.common.utils.audio.AudioSensorBinder;
import com.talbeto.common.utils.audio.PcmManager;
import com.talbeto.common.utils.audio.RecordStreamListener;
import com.talbeto.common.utils.audio.VoiceConfigDto;
import com.talbeto.common.utils.baidu.BaiduHelper;
import com.talbeto.common.view.HddWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives connection status and every socket frame as a WSManager.WebSocketDataListener and keeps
 * all chat and call state in one shared instance.
 */
public class MessageManager implements WSManager.WebSocketDataListener {
    private static final String TAG="MessageManager";
    /**
     * Spoken once by startServerReplyCheck when the server has set a pending time for the
     * assistant since the user's utterance was sent.
     */
    private static final String AskRed="抱歉呀，当前找我的人特别多，非常忙，好辛苦的，对我满意的话，可以发个红包奖励我一下，我一开心，可能就会优先处理你的请求哦！不想发的话也没有关系哦，我也会尽快处理你的请求的，毕竟我们是好朋友嘛！";
    /**
     * This phrase and the next end the call when either appears in a recognized result shorter
     * than 8 characters.
     */
    private static final String ShutDownCommand0="挂断挂断";
    private static final String ShutDownCommand1="挂吧挂吧";
    private static final String PleasWait="当前排队人数较多，请稍候";
    private static final String ShutDownPrompt="好的，那我挂了，再见";
    private static final String IdlePrompt="你还在么? 这么半天没有理我，那我就先挂了，有事你再call我，拜拜";
    private static final String ServerErrorPrompt="当前网络信号差，请重新打给我";
    /**
     * 60000 ms of user silence, measured from waitUserSpeakBeginTime, before the idle prompt plays
     * and, if silence continues, the call is hung up.
     */
    private static final long ShutdownIdleTime=60*1000;
    private static final String CONTENT_FORBID_CHAT="抱歉，您的内容可能违反了我们的社区规范，请调整后再试。";
    private static final String CONTENT_FORBID_TALK="抱歉，您的内容可能违反了我们的社区规范，请调整后再试。";
    /**
     * Appended to the last chunk of a talk reply; tryPlay checks that the played text ends with it
     * to tell that the whole reply is over and call onAiTalkEnd instead of polling for more text.
     */
    private static final String VoiceEndFlag="\n\n\n\n\n\n\n\n\n";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully set-up object.
     */
    private static volatile MessageManager instance;

    /**
     * Assistant id of the active call, or null when there is none; stopTalking clears it first,
     * and most talk callbacks check it to do nothing after hangup.
     */
    public volatile Long talking_aid=null;

    private Context context;
    private Activity activity;
    private HddWebView mWebView;
    private Activity mainActivity;

    private Handler handler;
    private volatile boolean recording=false;
    /**
     * Per-stream receive state keyed by generateCtlKey, e.g. "12.true" for the talk stream of
     * assistant 12 and "12.false" for its text chat, so the two never share a buffer.
     */
    private Map<String, MsgReceiveCtl> receiveCtl = new ConcurrentHashMap<>();
    /**
     * Text waiting to be spoken; tryPlay takes all of it as one TTS request and sets it to null.
     */
    private volatile StringBuffer speakQueue;
    /**
     * Offset into the accumulated reply text up to which text has already been queued for speech.
     */
    private volatile int speakIndex=0;
    /**
     * True when no TTS or PCM playback started by this class is running; a new utterance starts
     * only when it is true.
     */
    private volatile Boolean speakend=true;
    private final Object speakLock=new Object();
    private volatile boolean dialing=false;
    private volatile boolean enableMic=true;
    public volatile boolean enableSpeaker=true;

    /**
     * msgid of the talk reply for which the page last got aiTalk(true), so each reply announces
     * its start once.
     */
    private volatile Long currentServerMsgId=null;

    /**
     * Send time in ms of the latest user utterance, also used as the sequence for
     * startServerReplyCheck; zeroing it (reply starts playing, server error, hangup) ends that
     * check loop.
     */
    private volatile long talkSeq=0;
    /**
     * Start of the current wait for the user to speak; set to 0 while recognized text arrives so
     * the idle checks do not fire during speech.
     */
    private volatile static long waitUserSpeakBeginTime;
    /**
     * Number of utterances sent in this call; talk replies are voiced only once it is above zero.
     */
    private volatile long talkCount=0;

    private volatile VoiceConfigDto voiceConfigDto=null;

    private volatile Contact contact=null;

    /**
     * Run once per call from stopTalking.
     */
    private volatile Runnable afterTalkCb=null;

    /**
     * Member id stamped on every outgoing chat message by _sendChat.
     */
    private volatile Integer memberId=null;


    /**
     * Double-checked locking: the handler and memberId are set before the object is stored in the
     * volatile field, so no caller sees a manager without its main-looper handler.
     */
    public static MessageManager getInstance() {
        if(instance==null){
            synchronized (MessageManager.class) {
                if (instance==null){
                    MessageManager manager=new MessageManager();
                    manager.handler = new Handler(AppApplication.getInstance().getMainLooper());
                    manager.memberId= AppConfig.getMemberId();
                    instance=manager;
                }
            }
        }
        return instance;
    }

    /**
     * Stores the web view that receives every page callback and the main activity.
     */
    public void init(Context context,HddWebView mWebView,Activity activity){
        this.mWebView=mWebView;
        this.context=context;
        this.mainActivity=activity;
    }

    public boolean isEnableMic() {
        return enableMic;
    }

    /**
     * Only a change from false to true opens the mic, so repeated true calls do not start a second
     * recognizer; false always stops recording. startMic still refuses when there is no call or
     * the AI is speaking.
     */
    public void setEnableMic(boolean enableMic) {
        boolean old=this.enableMic;
        this.enableMic = enableMic;
        if (enableMic){
            if (old!=true) {
                startMic();
            }
        }else{
            stopMic();
        }
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    /**
     * Toggles from enableSpeaker, which onSwitchSpeaker updates when the audio route actually
     * changes.
     */
    public void switchSpeaker(){
        switchSpeaker(!enableSpeaker);
    }

    public void switchSpeaker(boolean enable){
        AudioSensorBinder.getInstance().setSpeakerForTalk(enable);
    }

    /**
     * Appends each streamed fragment to the stream's buffer and returns the full text so far, e.g.
     * fragments "Hel" then "lo" return "Hel" then "Hello"; empty content returns the buffered text
     * unchanged.
     */
    private String combineMessage(WebChatMsg msg,MsgReceiveCtl ctl){
        if (ctl.getSb()==null){
            ctl.setSb(new StringBuffer());
        }
        if (!TextUtils.isEmpty(msg.getContent())) {
            ctl.getSb().append(msg.getContent());
        }
        return ctl.getSb().toString();
    }

    /**
     * Receives the whole reply text so far and queues only the new part. Each pass searches from
     * speakIndex for the StreamPlayer.splitter entries in array order, takes the first one found
     * at an index above 0 and queues text up to it. If msg is "你好。今天", speakIndex is 0 and "。" is
     * a splitter, the first pass queues "你好。" and sets speakIndex to 3; the next pass finds no
     * mark, and without finish the 2 remaining characters wait for more text.
     */
    private void handleAiTalk(String msg,boolean finish){
        if (TextUtils.isEmpty(msg)){
            return;
        }
        synchronized (speakLock) {
            String key = generateCtlKey(this.talking_aid, true);
            MsgReceiveCtl ctl = receiveCtl.get(key);
            // Generation was stopped locally, so the reply is not spoken; the AI turn is ended and
            // the mic reopened.
            if (ctl != null && Boolean.TRUE.equals(ctl.getStopped())) {
                //当前终止的生成，也不再语音播放
                onAiTalkEnd();
                return;
            }

            if (speakQueue == null) {
                speakQueue = new StringBuffer();
            }
            while (true) {
                int maxIndexOfSpecialMark = -1;
                for (int i = 0; i < StreamPlayer.splitter.length; i++) {
                    String sptr = StreamPlayer.splitter[i];
                    int inx = msg.indexOf(sptr, this.speakIndex);
                    if (inx > 0) {
                        maxIndexOfSpecialMark = inx;
                        break;
                    }
                }

                if (maxIndexOfSpecialMark > 0) {
                    // The substring end includes the mark's first character, so a one-character
                    // punctuation mark stays with its phrase.
                    this.speakQueue.append(msg.substring(this.speakIndex, maxIndexOfSpecialMark + 1));
                    this.speakIndex = maxIndexOfSpecialMark + 1;
                }
                // No further mark: on the final fragment the remainder plus VoiceEndFlag is queued
                // and speakIndex reset; otherwise, when nothing is waiting and more than 30
                // characters are unqueued, the rest is queued so a long phrase with no marks still
                // starts playing.
                if (maxIndexOfSpecialMark <= 0) {
                    if (finish) {//全部结束，全部没朗读完，就放到队列
                        this.speakQueue.append(msg.substring(this.speakIndex));
                        this.speakQueue.append(VoiceEndFlag);
                        this.speakIndex = 0;
                    } else if (this.speakQueue.length() <= 0 && msg.length() - this.speakIndex > 30) {
                        //未结束，但句子过长，也直接放到队列播放
                        this.speakQueue.append(msg.substring(this.speakIndex));
                        this.speakIndex = msg.length();
                    }
                    break;
                }
            }
        }
        // Called outside the lock because tryPlay takes speakLock itself.
        tryPlay();
    }

    /**
     * 仅是播放，不改变相关数据
     */
    private void directPlay(String playText,Runnable cb){
        synchronized (speakLock) {
            if (!speakend || TextUtils.isEmpty(playText)) {
                return;
            }
            // Claims the player before starting, so tryPlay and other prompts wait until the
            // callback sets speakend back; a prompt requested while something plays is dropped.
            speakend = false;

            Logger.trace(TAG, "play text:" + playText);

            // A cached voice file for this voice name and text is replayed directly; on a miss the
            // text goes to TTS and the result is cached only if synthesis succeeded. The callback
            // runs either way after playback ends.
            String voiceFile=AiVoiceManager.getInstance().get(voiceConfigDto.getN(),playText);
            if (TextUtils.isEmpty(voiceFile)) {
                XunfeiHelper.startTextToVoice(voiceConfigDto, playText, null, 0, (success, err) -> {
                    speakend = true;
                    if (success) AiVoiceManager.getInstance().put(voiceConfigDto.getN(),playText,XunfeiHelper.getDefaultTtsPath());
                    if (cb != null) {
                        cb.run();
                    }
                });
            }else{
                PcmManager.startPlay(voiceFile,0, (str) -> {
                    speakend=true;
                    if (cb!=null){
                        cb.run();
                    }
                });
            }
        }
    }
    /**
     * After a fixed prompt, resumes any queued reply text 10 ms later on the main looper.
     */
    private void directPlay(String playText){
        directPlay(playText,()->{handler.postDelayed(()->tryPlay(),10);});
    }

    /**
     * Speaks everything queued as one TTS request and chains itself through the TTS callback until
     * the text ending in VoiceEndFlag has played.
     */
    private void tryPlay(){
        // With no call active, queued text is thrown away so nothing is spoken after hangup.
        if (this.talking_aid==null){
            speakQueue=null;
            return;
        }
        synchronized (speakLock) {
            if (!speakend) {
                return;
            }
            String playText = null;
            if (speakQueue!=null) {
                playText = speakQueue.toString();
                speakQueue = null;
            }
            if (TextUtils.isEmpty(playText)){
                return;
            }
            speakend = false;
            // A reply is now audible, so the reply-wait prompts stop: startServerReplyCheck only
            // continues while talkSeq is non-zero.
            this.talkSeq=0;//正常回复，就立即结束

            Logger.trace(TAG, "play text:" + playText);

            final String fplayText=playText;
            XunfeiHelper.startTextToVoice(voiceConfigDto, playText, null, 0, (success, err) -> {
                Logger.trace(TAG, "startTextToVoice end here:");
                String key = generateCtlKey(this.talking_aid, true);
                MsgReceiveCtl ctl = receiveCtl.get(key);
                // speakend stays false here on purpose: stopGenerate already called onAiTalkEnd,
                // which resets playback state and opens the mic.
                if (ctl != null && Boolean.TRUE.equals(ctl.getStopped())) {
                    //当前被通知终止生成，什么也不再干，会在被终止的时候，调用结束语音
                    Logger.trace(TAG, "current stream is stop generate");
                    return;
                }
                Logger.trace(TAG, "continue handle");
                // The last chunk ends the AI turn (speakend reset and mic reopened in
                // onAiTalkEnd); any other chunk frees the player and polls 10 ms later for newly
                // queued text.
                if (fplayText.endsWith(VoiceEndFlag)) {
                    handler.postDelayed(()->onAiTalkEnd(),10);
                } else {
                    speakend=true;
                    handler.postDelayed(()->tryPlay(),10);
                }
            });
        }
    }

    @Override
    public void onStatusChange(boolean status) {
        // A lost connection ends the active call; the status is still forwarded to the page on the
        // main thread.
        if (this.talking_aid!=null && !status) {
            stopTalking("连接中断");
        }
        if (this.mWebView!=null) {
            handler.post(()->{
                Logger.trace(TAG,"wsStatus:"+status);
                this.mWebView.callHandler("wsStatus",new Object[]{status});
            });
        }
    }

    public void sendChatResult(Long aid,Long msgid,String content,String extra,List<Long> replyIds,Long tm,boolean finish){
        // Text-chat form with type Chat and no prompt, width or height.
        sendChatResult(aid,msgid, GeeputaoEnumType.ChatType.Chat.getType(),content,extra,null,null,null,replyIds,tm,finish);
    }

    public void sendChatResult(Long aid,Long msgid,String type,String content,String extra,String prompt,Integer width,Integer height,List<Long> replyIds,Long tm,boolean finish){
        // Optional keys (prompt, width, height, tm, extra) are left out when null or empty, so the
        // page sees them as absent; the call to the web view is posted to the main looper.
        JSONObject result=new JSONObject();
        result.put("aid",aid);
        result.put("msgid",msgid);
        result.put("replyIds",replyIds);
        result.put("type",type);
        result.put("content",content);
        if (!TextUtils.isEmpty(prompt)){
            result.put("prompt",prompt);
        }
        if (width!=null){
            result.put("width",width);
        }
        if (height!=null){
            result.put("height",height);
        }
        result.put("finish",finish);
        if (tm!=null){
            result.put("tm",tm);
        }
        if (extra!=null) {
            result.put("extra",extra);
        }
        handler.post(()->{
            Logger.trace(TAG,"chatResult:"+result.toJSONString());
            this.mWebView.callHandler("chatResult",new Object[]{result});
        });
    }

    /**
     * Sends the buffered text of an unfinished stream as a final result with finish true, then
     * clears the buffer; an empty buffer sends nothing.
     */
    private void forceChatFinish(Long aid,MsgReceiveCtl ctl,Long tm,String key){
        WebChatMsg msg=new WebChatMsg();
        msg.setAid(aid);
        msg.setType(GeeputaoEnumType.ChatType.Chat.getType());
        msg.setContent("");
        msg.setFinish(true);
        String finalContent=combineMessage(msg,ctl);
        if (finalContent!=null && finalContent.length()>0){
            sendChatResult(aid,ctl.getMsgId(),finalContent,null,ctl.getReplyIds(),tm,true);
        }
        ctl.setSb(null);
    }

    private void handleChatMsg(String msg){
        try {
            // The first four characters are dropped before the rest is parsed as JSON.
            WebChatMsg chatMsg=JSON.parseObject(msg.substring(4),WebChatMsg.class);
            if (chatMsg==null || chatMsg.getAid()==null) {
                Logger.error(TAG,"msg or msg.aid is null");
                return;
            }

            // Talk and text replies for the same assistant are tracked under different keys.
            boolean istalk=GeeputaoEnumType.ChatType.Talk.getType().equals(chatMsg.getType());

            String keyStr=generateCtlKey(chatMsg.getAid(),istalk);
            MsgReceiveCtl ctl=receiveCtl.get(keyStr);
            if (ctl==null){
                ctl=new MsgReceiveCtl(chatMsg.getMsgid(),chatMsg.getReplyIds());
                receiveCtl.put(keyStr,ctl);
            }else{
                // A new msgid replaces the stream state; for text chat an unfinished earlier reply
                // is first sent as final so the page does not keep a half-built message.
                if (!ctl.getMsgId().equals(chatMsg.getMsgid())){
                    if(!istalk && ctl.getSb()!=null && ctl.getSb().length()>0){
                        //前面的消息还没有接收结束，就收到了新的，强制结束之前的
                        Logger.error(TAG,"prev msg is not finished, force end");
                        forceChatFinish(chatMsg.getAid(),ctl,chatMsg.getTm(),keyStr);
                    }
                    ctl=new MsgReceiveCtl(chatMsg.getMsgid(),chatMsg.getReplyIds());
                    receiveCtl.put(keyStr,ctl);
                }else{
                    //同一条消息，如果本地停止了该消息的生成，不再处理
                    if (Boolean.TRUE.equals(ctl.getStopped())) {
                        Logger.trace(TAG,"stop generating, ignore");
                        return;
                    }
                }
            }

            String newText=combineMessage(chatMsg,ctl);

            if(istalk){
                // Talk replies are voiced only for the active call and only after the user has
                // sent an utterance.
                if (chatMsg.getAid().equals(this.talking_aid) && this.talkCount>0) {
                    if (!chatMsg.getMsgid().equals(this.currentServerMsgId)) {
                        this.currentServerMsgId = chatMsg.getMsgid();
                        Logger.trace(TAG, "aiTalk: Begin");
                        this.mWebView.callHandler("aiTalk", new Object[]{true});
                    }

                    if (Boolean.TRUE.equals(ctl.getStopped())) {
                        return;//处理语音时候，如果被停止，直接不处理
                    }
                    boolean finish=chatMsg.getFinish();
                    // handleAiTalk runs on the main looper with the text and finish flag captured
                    // from this frame.
                    handler.postDelayed(()->{
                        handleAiTalk(newText, finish);
                    },0);
                }
            }else{
                // Image replies go to imageHandle; text replies are forwarded with extra only on
                // the final fragment.
                if(GeeputaoEnumType.ChatType.Image.getType().equals(chatMsg.getType())){
                    this.imageHandle(chatMsg);
                }else {
                    //文字的处理
                    if (!chatMsg.getFinish()) {
                        sendChatResult(chatMsg.getAid(), chatMsg.getMsgid(), newText, null, chatMsg.getReplyIds(), chatMsg.getTm(), chatMsg.getFinish());
                    }else{
                        sendChatResult(chatMsg.getAid(), chatMsg.getMsgid(), newText, chatMsg.getExtra(), chatMsg.getReplyIds(), chatMsg.getTm(), chatMsg.getFinish());
                    }
                }

                // Only text-chat buffers are cleared on finish; talk buffers stay until a new
                // msgid replaces the stream state.
                if (chatMsg.getFinish()){
                    ctl.setSb(null);
                }
            }

        }catch (Exception e){
            // Any parse or handling error drops this frame after logging.
            Logger.error(TAG,"handle msg error:"+e.getMessage());
            e.printStackTrace();
        }
    }

    private void imageHandle(WebChatMsg msg){
        // First sends a result with no content but with the image size, then loads the bitmap from
        // base64 or a URL, saves it as a PNG at one fixed path in the app's external "msc" folder,
        // uploads it and sends the returned URL with finish true. A null bitmap sends nothing
        // more, and an unknown subtype leaves only the first result.
        sendChatResult(msg.getAid(), msg.getMsgid(), msg.getType(), null,null,null,msg.getWidth(),msg.getHeight(), msg.getReplyIds(), msg.getTm(), msg.getFinish());
        DbHelper.OpComplete<Bitmap> cb=(bitmap)->{
            if (bitmap!=null) {
                String localPath=AppApplication.getInstance().getExternalFilesDir("msc").getAbsolutePath()+"/text2image.png";
                CommonUtils.saveBitmap2file(bitmap,Bitmap.CompressFormat.PNG,localPath);
                String url = CommonUtils.saveToFileServer(localPath,true,256);
                bitmap.recycle();
                sendChatResult(msg.getAid(), msg.getMsgid(), msg.getType(), url,null,msg.getPrompt(),msg.getWidth(),msg.getHeight(), msg.getReplyIds(), msg.getTm(), true);
            }
        };
        if (msg.getSubtype().equals(GeeputaoEnumType.IMAGE_SUBTYPE_BASE64)){
            byte[] bytes=null;
            try{
                bytes= Base64.decode(msg.getContent(),Base64.DEFAULT);
            }catch (Exception e){
                Logger.trace(TAG,"base64 decode error:"+e.getMessage());
            }
            CommonUtils.loadBitmapFromByte(bytes,cb);
        }else if (msg.getSubtype().equals(GeeputaoEnumType.IMAGE_SUBTYPE_URL)){
            CommonUtils.loadBitmapFromUrl(msg.getContent(),cb);
        }
    }

    /**
     * Stores the member id and the assistant's pending time from the server (read later by
     * startMic and startServerReplyCheck) and forwards the ack to the page.
     */
    private void handleAckMsg(String msg) {
        try {
            String msgContent=msg.substring(4);
            WebChatAck chatMsg=JSON.parseObject(msgContent,WebChatAck.class);
            if (chatMsg==null || chatMsg.getAid()==null) {
                Logger.error(TAG,"msg or msg.aid is null");
                return;
            }
            AppConfig.setMemberId(chatMsg.getMember());
            AppConfig.setPendingTime(chatMsg.getAid(),chatMsg.getPending());
            Logger.trace(TAG,"chatAck:"+msgContent);
            this.mWebView.callHandler("chatAck",new Object[]{JSONObject.toJSON(chatMsg)});
        }catch (Exception e){
            Logger.error(TAG,"handle msg error:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Forwards an image caption result to the page as JSON.
     */
    private void handleImageCaption(String msg){
        try {
            Logger.trace(TAG,"handleImageCaption:");
            String msgContent=msg.substring(4);
            ImageCaptionResultDTO chatMsg=JSONObject.parseObject(msgContent,ImageCaptionResultDTO.class);
            if (this.mWebView!=null) {
                Logger.trace(TAG,"imageCaptionResult:"+msgContent);
                this.mWebView.callHandler("imageCaptionResult",new Object[]{JSON.toJSON(chatMsg)});
            }
        }catch (Exception e){
            Logger.error(TAG,"handleImageCaption msg error:"+e.getMessage());
            e.printStackTrace();
        }
    }

    private void handleTokenChange(){
        // Ends any call without a message, then logs out 500 ms later on the main looper.
        this.stopTalking("");
        handler.postDelayed(() -> WebViewActivity.logout(),500);
    }

    /**
     * The server has opened the talk session, so the contact's greeting is played and the mic
     * opened after it; contact is set in startTalking's DbHelper callback.
     */
    private void  handleTalkSessionMsg(String msg) {
        try {
            TalkSessionMsg chatMsg=JSON.parseObject(msg.substring(4),TalkSessionMsg.class);
            if (chatMsg==null || chatMsg.getAid()==null) {
                Logger.error(TAG,"msg or msg.aid is null");
                return;
            }
            //服务器连接建立，取ai语音数据，播放
            this.directPlay(this.contact.helloText,()->this.startMic());
        }catch (Exception e){
            Logger.error(TAG,"handleTalkSessionMsg msg error:"+e.getMessage());
            e.printStackTrace();
        }
    }

    private void handleServerError(){
        Logger.trace(TAG,"handleServerError:");
        // Zeroing talkSeq stops the reply-wait prompts; during a call TTS is stopped, the player
        // freed, and after 1 s a network prompt plays and then the call ends.
        this.talkSeq=0;
        if (talking_aid!=null){
            XunfeiHelper.stopTextToVoice();
            this.speakend=true;
            this.handler.postDelayed(()->this.directPlay(ServerErrorPrompt,()->this.stopTalking("")),1000);
        }
    }

    private void handleSystemMsg(String msg){
        try {
            Logger.trace(TAG,"handleSystemMsg:");
            String msgContent=msg.substring(4);
            SystemMsg chatMsg= JSONObject.parseObject(msgContent, SystemMsg.class);
            // System messages of Talk type are treated as call errors; all others are forwarded to
            // the page as their raw JSON.
            if (GeeputaoEnumType.ChatType.Talk.getType().equals(chatMsg.getType())) {
                handleServerError();
            }else{
                sendSystemMsgToWeb(msgContent);
            }
        }catch (Exception e){
            Logger.error(TAG,"handleSystemMsg msg error:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 会员丢失
     */
    private void handleMemberInvalidMsg(String msg){
        // Clears both the in-memory and the stored member id, so later chats carry no member, and
        // tells the page.
        this.memberId=null;
        AppConfig.setMemberId(null);
        this.mWebView.callHandler("memberInvalid",new Object[]{});
    }

    @Override
    public void onWebSocketData(String msg){
        Logger.trace(TAG,"onWebSocketData:"+msg);
        // The first prefix that matches decides the handler; unmatched frames are only logged.
        if(msg.startsWith(GeeputaoEnumType.SocketHeader.Chat.getType())){
            this.handleChatMsg(msg);
        }else if (msg.startsWith(GeeputaoEnumType.SocketHeader.Ack.getType())){
            handleAckMsg(msg);
        }else if (msg.startsWith(GeeputaoEnumType.SocketHeader.TalkSession.getType())){
            handleTalkSessionMsg(msg);
        }else if(msg.startsWith(GeeputaoEnumType.SocketHeader.TokenChange.getType())){
            handleTokenChange();
        }else if(msg.startsWith(GeeputaoEnumType.SocketHeader.ImageCaptionResult.getType())){
            this.handleImageCaption(msg);
        }else if (msg.startsWith(GeeputaoEnumType.SocketHeader.System.getType())){
            this.handleSystemMsg(msg);
        }else{
            Logger.error(TAG,"unknow msg type");
        }
    }

    /**
     * Dictation outside a call: refused while another recognition or a call runs, with the refusal
     * reported to the page as a finished result. Recorder bytes feed the recognizer, whose results
     * go to the page; the final one stops both.
     */
    public void startVoiceRecognize() {
        if (this.recording){
            Logger.trace(TAG,"previous record is not finish");
            this.notifyRecognizeResult(true,"上一个识别未结束","");
            return;
        }else if (this.talking_aid!=null){
            Logger.trace(TAG,"previous talking is not finish");
            this.notifyRecognizeResult(true,"当前正在通话中","");
            return;
        }
        this.recording=true;
        XunfeiHelper.startVoiceRecognize("10000", "10000", new XunfeiHelper.RecognizeListener() {
            @Override
            public void onRecognizeResult(boolean end, String err,String text) {
                notifyRecognizeResult(end,err,text);
                if (end){
                    stopVoiceRecognize();
                }
            }
        });

        AudioRecorder.getInstance().startRecord(XunfeiHelper.getRecognizeAudioSource(),new RecordStreamListener(){
            @Override
            public void recordOfByte(byte[] audiodata, int readsize, int status) {
                XunfeiHelper.writeRecognizeData(audiodata,readsize,status);
            }
        });
    }

    /**
     * Clears recording so the next dictation or call can start.
     */
    public void stopVoiceRecognize(){
        AudioRecorder.getInstance().stopRecord();
        XunfeiHelper.stopVoiceRecognize();
        this.recording=false;
    }

    public void onSwitchSpeaker(boolean enable) {
        // Records the real audio route and tells the page only when it changed.
        boolean changed=this.enableSpeaker!=enable;
        this.enableSpeaker=enable;
        if (changed){
            notifyTalkStatus(GeeputaoEnumType.TalkStatus.SpeakerSwitch.getType(),"");
        }
    }

    public void notifyRecognizeResult(boolean end, String err,String text){
        JSONObject result=new JSONObject();
        result.put("end",end);
        result.put("err",err);
        result.put("result",text);
        if (this.mWebView!=null) {
            Logger.trace(TAG,"recognizeResult:"+result.toJSONString());
            this.mWebView.callHandler("recognizeResult",new Object[]{result});
        }
    }

    /**
     * Every talk status sent to the page also carries the current speaker state.
     */
    public void notifyTalkStatus(String status, String desc){
        JSONObject result=new JSONObject();
        result.put("status",status);
        result.put("speaker",this.enableSpeaker);
        result.put("msg",desc);
        if (this.mWebView!=null) {
            Logger.trace(TAG,"talkStatus:"+result.toJSONString());
            this.mWebView.callHandler("talkStatus",new Object[]{result});
        }
    }

    /**
     * @param seq 序号，避免重新打电话后，调用了之前的循环检查
     * @param pending 已经提示过挂起
     */
    void startServerReplyCheck(long seq,Long pending){
        Logger.trace(TAG,String.format("startServerReplyCheck: seq:%s, talkSeq:%s",seq,this.talkSeq));
        long tm;
        // Continues only while talkSeq still holds this utterance's seq, is non-zero (no reply
        // playing yet) and a call is active. Without a pending time, elapsed ms since sending
        // picks a prompt: sent at 0 and checked near 510 plays "嗯!" and rechecks at the 2500 mark,
        // then a prompt and recheck at 5500, then one more and a 5 s wait; past 8000 a prompt
        // every 6.5 s, and past 50000 the call ends. Prompts are dropped by directPlay while
        // something plays.
        if (this.talkSeq==seq && this.talkSeq!=0 && this.talking_aid!=null) {
            long cur=System.currentTimeMillis();
            long aiSpeakTim=this.talkSeq;

            long internal;

            long peding=AppConfig.getPendingTime(this.talking_aid);
            // With a pending time, AskRed plays only if the utterance was sent with pending 0,
            // followed by a 25 s wait; after that, PleasWait plays every 10 s once 5 s have passed
            // since sending, with no timeout.
            if (peding>0){
                if (pending==0 && peding>0){
                    directPlay(AskRed);
                    pending=peding;
                    internal=25*1000;
                }else{
                    internal=5*1000;
                    long tt=cur-aiSpeakTim;
                    if (tt<internal){
                        internal=internal-tt;
                    }else{
                        directPlay(PleasWait);
                        internal=10*1000;
                    }
                }
                final Long fpending=pending;
                handler.postDelayed(()->{this.startServerReplyCheck(seq,fpending);},internal);
            }else {
                final Long fpending=pending;
                tm = cur - aiSpeakTim;
                if (tm > 50 * 1000) {
                    this.stopTalking("网络超时");
                } else if (tm > 8000) {
                    directPlay("当前网络信号差，请稍候");
                    internal=6500;
                    handler.postDelayed(()->{this.startServerReplyCheck(seq,fpending);},internal);
                } else if (tm > 5500) {
                    directPlay("别着急，马上就好");
                    internal=5000;
                    handler.postDelayed(()->{this.startServerReplyCheck(seq,fpending);},internal);
                } else if(tm>2500){
                    directPlay("稍等一下");
                    internal= aiSpeakTim+5500-cur;
                    handler.postDelayed(()->{this.startServerReplyCheck(seq,fpending);},internal);
                } else if (tm>=500){
                    directPlay("嗯!");
                    internal= aiSpeakTim+2500-cur;
                    handler.postDelayed(()->{this.startServerReplyCheck(seq,fpending);},internal);
                } else {
                    handler.postDelayed(()->{this.startServerReplyCheck(seq,fpending);},10*1000);
                }
            }
        }
    }

    private void startMic(){
        // The mic opens only during a call, when not muted and when the AI is not speaking, so it
        // never records the assistant's own voice.
        if (this.talking_aid==null || !this.enableMic || !this.speakend){
            Logger.trace(TAG,"not in talk or not enableMic or ai is speaking");
            return;
        }
        Logger.trace(TAG,"打开mic");

        XunfeiHelper.startVoiceRecognize("10000", "1500", new XunfeiHelper.RecognizeListener(){
            @Override
            public void onRecognizeResult(boolean end, String err, String text) {
                // A recognizer error while the mic is enabled ends the call.
                if (!TextUtils.isEmpty(err) && MessageManager.this.enableMic) {//静音关mic时的识别错误不挂断
                    MessageManager.this.stopTalking("设备错误");
                    return;
                }

                if (!TextUtils.isEmpty(text)){
                    // Text arriving means the user is speaking, so the idle timer is paused.
                    waitUserSpeakBeginTime=0;
                }

                if (end) {
                    if (MessageManager.this.talking_aid == null) {
                        return;
                    }
                    // Recognition of this utterance ended; the mic stays closed until the reply or
                    // a prompt finishes.
                    stopMic();

                    if (!TextUtils.isEmpty(text)) {
                        if ((text.indexOf(ShutDownCommand0)>=0 || text.indexOf(ShutDownCommand1)>=0) && text.length()<8) {
                            directPlay(ShutDownPrompt, () -> stopTalking(""));
                        } else {
                            // Runs after filtering, which may be asynchronous, so the call is
                            // checked again; the send time becomes talkSeq, the utterance is
                            // counted, and reply checks start 500 ms later before the talk message
                            // is sent.
                            Runnable sucBlock = () -> {
                                if (MessageManager.this.talking_aid != null) {
                                    final long seq = System.currentTimeMillis();
                                    MessageManager.this.talkSeq = seq;
                                    MessageManager.this.talkCount++;

                                    final Long pending = AppConfig.getPendingTime(MessageManager.this.talking_aid);
                                    handler.postDelayed(() -> {
                                        startServerReplyCheck(seq, pending);
                                    }, 500);

                                    MessageManager.this.sendTalk(WebChatMsg.newChatMsg(MessageManager.this.talking_aid,text));
                                }
                            };
                            // Filtering is skipped only when the limit result explicitly sets the
                            // content filter to false. A null filter result ends the call, and
                            // rejected text plays a notice and reopens the mic.
                            if (RedLimitHelper.redLimitResult!=null && RedLimitHelper.redLimitResult.getContentFilter()!=null && !RedLimitHelper.redLimitResult.getContentFilter()) {
                                sucBlock.run();
                            }else {
                                BaiduHelper.contentFilter(text, (result) -> {
                                    if (result==null){
                                        stopTalking("连接中断");
                                    }else if (result) {
                                        sucBlock.run();
                                    } else {
                                        directPlay(CONTENT_FORBID_TALK, ()-> MessageManager.this.startMic());
                                    }
                                });
                            }
                        }
                    }else{
                        // Nothing was recognized, so listening starts again.
                        MessageManager.this.startMic();
                    }
                }
            }
        });

        // Recorder bytes are written straight into the running recognizer.
        AudioRecorder.getInstance().startRecord(XunfeiHelper.getRecognizeAudioSource(), new RecordStreamListener(){
            @Override
            public void recordOfByte(byte[] audiodata, int readsize, int status) {
                XunfeiHelper.writeRecognizeData(audiodata,readsize,status);
            }
        });
    }

    private void stopMic(){
        Logger.trace(TAG,"关闭mic");
        AudioRecorder.getInstance().stopRecord();
        XunfeiHelper.stopVoiceRecognize();
    }

    /**
     * Runs after the random dial delay; clearing dialing ends the dial-tone loop, and a call hung
     * up meanwhile stops here.
     */
    private void innerStartTalk(){
        this.dialing=false;
        if (this.talking_aid==null){
            Logger.error(TAG,"通话已挂断？");
            return;
        }
        try {
            // A missing or invalid voice setting on the contact falls back to
            // AiVoiceManager.defaultVoice.
            this.voiceConfigDto = JSONObject.parseObject(this.contact.voice, VoiceConfigDto.class);
        }catch (Exception e){}

        if (this.voiceConfigDto==null){
            this.voiceConfigDto=AiVoiceManager.defaultVoice;
        }

        // Stops the dial tone that is playing.
        dialVoiceControl(null,false,(path)->{});

        handler.postDelayed(()->{
            this.notifyTalkStatus(GeeputaoEnumType.TalkStatus.Begin.getType(),"通话开始");
            // The talk session message carries the current time as text, which meets
            // sendTalkSession's non-empty content rule; the server's reply triggers the greeting.
            this.sendTalkSession(TalkSessionMsg.newMsg(this.talking_aid, ""+System.currentTimeMillis()));
        },200);
    }

    /**
     * Plays a bundled PCM from the "resource:sound/" path, or stops PCM playback; cb is used only
     * when starting.
     */
    private void dialVoiceControl(String filename, boolean start, DbHelper.OpComplete<String> cb){
        if (start) {
            PcmManager.startPlay(context,null, String.format("%s%s","resource:","sound/"+filename),0,cb);
        }else{
            PcmManager.stopPlay();
        }
    }

    private void dialVoiceStart(){
        // Replays the dial tone 300 ms after each play ends, for as long as dialing stays true.
        if (this.dialing) {
            dialVoiceControl("dialStart.pcm",true,(path)-> {
                handler.postDelayed(()->dialVoiceStart(),300);
            });
        }
    }

    public void startTalking(Long aid,Activity activity,Runnable innerCb,Runnable afterTalkCb){
        // Only one dictation, call or dial may run at a time; each refusal reaches the page as an
        // End status.
        if (this.recording){
            Logger.trace(TAG,"previous record is not finish");
            this.notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(),"上一个语音识别未结束");
            return;
        }else if (this.talking_aid!=null){
            Logger.trace(TAG,"previous talking is not finish");
            this.notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(),"上一个通话未结束");
            return ;
        }else if (this.dialing){
            Logger.trace(TAG,"previous talking is dialing");
            this.notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(),"上一个通话未结束");
            return;
        }

        if (WSManager.getInstance().getStatus() !=9) {
            this.notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(),"无法接通");
            return;
        }

        // Set before anything else so handlers and timers see a call in progress, and a second
        // startTalking is refused.
        this.talking_aid=aid;

        if (innerCb != null) {
            innerCb.run();
        }

        this.afterTalkCb=afterTalkCb;

        this.dialing=true;
        dialVoiceStart();
        // Per-call state is reset and leftover TTS stopped, so a previous call's queue or position
        // cannot leak into this one.
        this.talkCount=0;
        this.enableMic=true;
        this.speakQueue=new StringBuffer();
        this.speakIndex=0;
        this.speakend=true;
        XunfeiHelper.stopTextToVoice();
        waitUserSpeakBeginTime=System.currentTimeMillis();

        // Speakerphone is turned off when a headset is in use.
        this.enableSpeaker=!AudioSensorBinder.getInstance().isUsingHeadSet();

        this.notifyTalkStatus(GeeputaoEnumType.TalkStatus.Prepare.getType(),"拨号ing");

        String key=generateCtlKey(aid,true);
        // Drops the old talk stream state so a stopped flag from an earlier call cannot silence
        // this call's replies.
        receiveCtl.remove(key);

        this.activity=activity;
        // Keeps the screen on during the call; stopTalking clears the flag.
        handler.post(()->activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));//防止锁屏

        // After the contact loads, idle checks start in 10 s and the call connects after a delay
        // from CommonUtils.randomInt(2500,4500).
        DbHelper.getContactById(aid,(c)->{
            this.contact=c;
            this.handler.postDelayed(()->this.checkForIdle(),10*1000);
            this.handler.postDelayed(()->this.innerStartTalk(),CommonUtils.randomInt(2500,4500));
        });
    }

    private void checkForShutdown(){
        // Runs 5 s after the idle prompt; if the user is still silent past ShutdownIdleTime the
        // call ends, otherwise idle checks resume every 10 s.
        if (this.talking_aid==null){
            return;
        }
        if (waitUserSpeakBeginTime>0 && (System.currentTimeMillis()-waitUserSpeakBeginTime)>ShutdownIdleTime){
            this.stopTalking("");
        }else {
            handler.postDelayed(()->this.checkForIdle(),10*1000);
        }
    }

    private void checkForIdle(){
        // Polls every 10 s; when silence passes 60 s it plays IdlePrompt, reopens the mic and
        // schedules the shutdown check. A user silent from the call start is prompted at the first
        // check past 60 s.
        if (this.talking_aid==null){
            return;
        }
        if (waitUserSpeakBeginTime>0 && (System.currentTimeMillis()-waitUserSpeakBeginTime)>ShutdownIdleTime){
            this.directPlay(IdlePrompt,()->{startMic();handler.postDelayed(()->this.checkForShutdown(),5000);});
        }else {
            handler.postDelayed(()->this.checkForIdle(),10*1000);
        }
    }

    private void stopSpeak(){
        // Stops both TTS and PCM playback, covering replies, cached prompts and the dial tone.
        XunfeiHelper.stopTextToVoice();
        PcmManager.stopPlay();
    }

    public void stopTalking(String msg) {
        // Does nothing without a call; talking_aid is cleared first so pending callbacks see the
        // call as over.
        if (this.talking_aid==null){
            return;
        }

        this.talking_aid=null;

        if (this.afterTalkCb !=null) {
            this.afterTalkCb.run();
        }

        this.dialing=false;

        stopMic();
        stopSpeak();
        // Only null gets the default end text; an empty string is passed on as is.
        if (msg==null) {
            msg = "通话结束";
        }
        this.speakQueue =null;
        this.speakIndex =0;

        this.talkSeq=0;

        notifyTalkStatus(GeeputaoEnumType.TalkStatus.End.getType(),msg);
        // Plays the hang-up tone and turns the speaker back on after it finishes.
        dialVoiceControl("dialStop.pcm",true,(path)->this.switchSpeaker(true));

        if (this.activity!=null) {
            handler.post(()->this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        }
    }

    /**
     * Joins aid and the talk flag, e.g. aid 12 in a call gives "12.true"; a null aid gives
     * "null.true".
     */
    private String generateCtlKey(Long aid,boolean istalk){
        return String.format("%s.%s",aid,istalk);
    }

    /**
     * 停止生成
     */
    public void stopGenerate(Long aid, boolean istalk){
        Logger.trace(TAG,"stopGenerate "+aid+"   istalk:"+istalk);
        String key=generateCtlKey(aid,istalk);
        MsgReceiveCtl ctl=receiveCtl.get(key);
        if (ctl==null){
            return;
        }
        Logger.trace(TAG,"set ctl to stop:"+ctl);
        // A stopped stream makes handleChatMsg ignore further fragments of this msgid and makes
        // handleAiTalk and tryPlay stop speaking. A finish message with no content then goes to
        // the server as talk or chat.
        ctl.setStopped(true);

        WebChatMsg finishMsg=new WebChatMsg();
        finishMsg.setAid(aid);
        finishMsg.setFinish(true);
        if (istalk){
            this.sendTalk(finishMsg);
        }else{
            this.sendChat(finishMsg);
        }

        if (istalk){
            // Stopping TTS first makes its callback return early on the stopped flag; onAiTalkEnd
            // then resets playback and reopens the mic. Text chat instead sends the buffered text
            // as final.
            synchronized (speakLock) {
                Logger.trace(TAG, "check spead end:" + speakend);
                //先停止说话，会再改变状态，催动发请求。该请求携带的终止状态生成消息，也一并终止
                if (!speakend) {
                    Logger.trace(TAG, "call stop TextToVoice");
                    XunfeiHelper.stopTextToVoice();
                }
                onAiTalkEnd();
            }
        }else{
            forceChatFinish(aid,ctl,null,key);
        }
    }

    private void onAiTalkEnd(){
        Logger.trace(TAG,"onAiTalkEnd");
        // Frees the player, drops unspoken text, restarts the user's silence timer, tells the page
        // the AI stopped and reopens the mic.
        this.speakend=true;
        this.speakQueue =null;//ai语音播放结束，在说的时候，不再继续处理
        this.speakIndex =0;
        waitUserSpeakBeginTime= System.currentTimeMillis();
        Logger.trace(TAG, "aiTalk: end");
        this.mWebView.callHandler("aiTalk",new Object[]{false});
        startMic();
    }

    private void _sendChat(WebChatMsg message,String type){
        // Talk and text chat both use the Chat header; the type set here tells them apart, and the
        // member id is stamped on each message.
        if (message==null || message.getAid()==null) {
            Logger.trace(TAG,"chat with empty assistant, return");
            return;
        }
        message.setType(type);
        message.setMember(this.memberId);
        String msg=GeeputaoEnumType.SocketHeader.Chat.getType()+ JSONObject.toJSONString(message);
        Logger.trace(TAG,"send chat message:"+msg);
        TrackingHelper.onChat();
        WSManager.getInstance().send(msg);
    }

    public void sendChat(WebChatMsg message){
        // Empty content, such as the finish message from stopGenerate, skips the filter. Otherwise
        // a null filter result sends a network error and a rejection sends a filter error to the
        // page, with replyIds holding the message's own msgid.
        if (TextUtils.isEmpty(message.getContent())){
            _sendChat(message,GeeputaoEnumType.ChatType.Chat.getType());
        }else if (RedLimitHelper.redLimitResult!=null && RedLimitHelper.redLimitResult.getContentFilter()!=null && !RedLimitHelper.redLimitResult.getContentFilter()) {
            _sendChat(message,GeeputaoEnumType.ChatType.Chat.getType());
        } else {
            BaiduHelper.contentFilter(message.getContent(),(result)->{
                SystemMsg msg=new SystemMsg();
                msg.setType(GeeputaoEnumType.ChatType.Chat.getType());
                msg.setAid(message.getAid());
                msg.setMsgid(message.getMsgid());
                msg.setReplyIds(new ArrayList<>());
                msg.getReplyIds().add(message.getMsgid());
                if (result==null){
                    msg.setErrCode(GeeputaoEnumType.ERRCODE_CLIENT_NETWORK);
                    sendSystemMsgToWeb(JSON.toJSONString(msg));
                }else if (result){
                    _sendChat(message,GeeputaoEnumType.ChatType.Chat.getType());
                }else{
                    msg.setErrCode(GeeputaoEnumType.ERRCODE_CLIENT_CONTENT_FILTER);
                    msg.setContent(CONTENT_FORBID_CHAT);
                    sendSystemMsgToWeb(JSON.toJSONString(msg));
                }
            });
        }
    }

    public void sendSystemMsgToWeb(String message){
        if (this.mWebView!=null) {
            // Parses the JSON string back into an object so the page gets structured data.
            JSONObject jsonObject = JSONObject.parseObject(message);
            Logger.trace(TAG,"systemMsg:"+message);
            this.mWebView.callHandler("systemMsg", new Object[]{jsonObject});
        }
    }


    public void sendTalk(WebChatMsg message){
        // No content filter here; startMic filters recognized text before sending.
        _sendChat(message,GeeputaoEnumType.ChatType.Talk.getType());
    }

    public void sendTalkSession(TalkSessionMsg message){
        // Dropped unless it has an aid and non-empty content.
        if (message==null || message.getAid()==null || TextUtils.isEmpty(message.getContent())) {
            Logger.trace(TAG,"sendTalkSession with empty message, return");
            return;
        }
        String msg= GeeputaoEnumType.SocketHeader.TalkSession.getType()+JSONObject.toJSONString(message);
        Logger.trace(TAG,"send talk session message:"+msg);
        WSManager.getInstance().send(msg);
    }
}
