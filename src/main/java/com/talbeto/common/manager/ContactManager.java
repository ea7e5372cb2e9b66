/*
 * Keeps the local contact table in step with the contact service and builds the search text for
 * contacts from their pinyin. syncContact drives a paged pull: triggerSyncContact sends the stored
 * globalSeq, and handleSyncResponse converts the returned items with syncItem2Contact, writes and
 * deletes rows through DbHelper, then moves globalSeq forward and asks for the next page while the
 * server reports more. The add, update, delete and detail calls write their single result locally
 * first, then replay the response through handleSyncResponse without moving globalSeq. The shared
 * cached thread pool runs this follow-up work off the network callbacks.
 */
package com.talbeto.common.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.apis.ContactApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.ContactResult;
import com.talbeto.common.apis.entity.ContactSyncItemDto;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.Contact;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.pinyin.PingYinUtil;
import com.talbeto.common.utils.pinyin.PinyinDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wendu.dsbridge.CompletionHandler;

/**
 * Lazily created singleton; all sync state lives on the one instance that getInstance returns.
 */
public class ContactManager {
    public static final String TAG = "ContactManager";
    public static ContactManager instance;
    /**
     * Created in the same locked block as the instance, so it is set whenever getInstance has
     * returned at least once.
     */
    private static ExecutorService executorService;
    /**
     * Sequence sent to the server as the sync cursor, as a decimal string. Full-mode sync pages
     * overwrite it. A negative value makes syncContact wait and retry, and a value of zero or less
     * marks a first sync.
     */
    public volatile Long globalSeq = 0L;

    /**
     * Double-checked locking: the second null test inside the lock stops two threads from each
     * building an instance.
     */
    public static ContactManager getInstance() {
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null) {
                    instance = new ContactManager();
                    executorService = Executors.newCachedThreadPool();
                }
            }
        }
        return instance;
    }

    public void setGlobalSeq(Long seq) {
        this.globalSeq = seq;
    }

    /**
     * Adds the string only when an equal one is not already present, so the search token list
     * stays free of duplicates.
     */
    private void addToList(List<String> list, String s) {
        if (!list.contains(s)) {
            list.add(s);
        }
    }

    /**
     * Puts a space before every entry, so ["zhang","san"] gives " zhang san", and an empty list
     * gives "".
     */
    public String getStringFromList(List<String> strs) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < strs.size(); i++) {
            stringBuffer.append(" " + strs.get(i));
        }
        return stringBuffer.toString();
    }

    /**
     * Adds search tokens for a name: every substring of the initials, every substring of each full
     * syllable, the prefixes of the joined full pinyin, and every substring of the original text.
     * Nothing is added for a null dto or an empty original.
     */
    private void addNameToFtsContent(List<String> ftscontents, PinyinDto pinyinDto) {
        if (pinyinDto == null || pinyinDto.getOrig() == null || pinyinDto.getOrig().length() == 0) {
            return;
        }
        //简拼获取
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < pinyinDto.getHeadPinyin().size(); i++) {
            stringBuffer.append(pinyinDto.getHeadPinyin().get(i));
        }
        // The initials are joined first, so for initials ["z","s"] the string "zs" yields "z", "s"
        // and "zs".
        addStringToFts(ftscontents, stringBuffer.toString(), true);
        //全拼的获取
        stringBuffer = new StringBuffer();
        for (int i = 0; i < pinyinDto.getFullPinyin().size(); i++) {
            String p = pinyinDto.getFullPinyin().get(i);
            stringBuffer.append(p);
            addStringToFts(ftscontents, p, true);
        }
        // fromZero is false here, so only single characters and prefixes of the whole spelling are
        // added: "abc" gives a, ab, b, abc, c. Substrings that start mid-word are left out.
        addStringToFts(ftscontents, stringBuffer.toString(), false);
        //原文的获取
        addStringToFts(ftscontents, pinyinDto.getOrig(), true);
    }

    /**
     * Walks the string, adding each single character and each growing prefix. When fromZero is
     * set, it recurses on every suffix, so all contiguous substrings end up in the list. For "abc"
     * that is a, b, c, ab, bc and abc. An empty string adds nothing.
     */
    private void addStringToFts(List<String> ftscontents, String head, boolean fromZero) {
        if (head == null || head.length() < 0) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < head.length(); i++) {
            stringBuffer.append(head.charAt(i));
            addToList(ftscontents, "" + head.charAt(i));
            addToList(ftscontents, stringBuffer.toString());
            // The recursion is skipped on the last character, since that suffix would be empty.
            if (fromZero && i + 1 < head.length()) {
                addStringToFts(ftscontents, head.substring(i + 1), fromZero);
            }
        }
    }

    /**
     * Turns a server item into a Contact with a sort key. The key is the pinyin first letter, or
     * else the name's first ASCII letter, or else "#". It is followed by the spaced full pinyin
     * and lowercased. Exceptions raised while converting propagate, and every caller catches them.
     */
    private Contact syncItem2Contact(boolean fullmode, ContactSyncItemDto contactDto) throws Exception {
        Contact contact = contactDto.toContact();
        contact.seq = contactDto.getSeq();
        contact.aiseq = contactDto.getAiseq();
        PinyinDto pinyinDto = PingYinUtil.getPinYin(contact.getShowNick());
        if (pinyinDto != null && !TextUtils.isEmpty(pinyinDto.getFirstChar())) {
            contact.firstChar = pinyinDto.getFirstChar();
        } else {
            // With no pinyin result the key falls back to '#'. Otherwise it takes the first
            // character of the original text and keeps it only if it is an ASCII letter.
            char fc = pinyinDto == null ? '#' : pinyinDto.getOrig().charAt(0);
            if ((fc >= 'a' && fc <= 'z') || (fc >= 'A' && fc <= 'Z')) {
                contact.firstChar = fc + "";
            } else {
                contact.firstChar = "#";
            }
        }
        // For example, a first char "Z" and full pinyin ["zhang","san"] give "Z zhang san", which
        // the next line lowercases to "z zhang san".
        contact.firstChar = contact.firstChar + (pinyinDto == null ? "" : getStringFromList(pinyinDto.getFullPinyin()));
        contact.firstChar = contact.firstChar.toLowerCase();
        contact.content = contact.getShowNick();

        // Outside full sync the seq is forced to 1, so single-item results never carry a server
        // sequence into the table or into globalSeq.
        if (!fullmode) {
            contact.seq = 1L;
        }
        return contact;
    }

    /**
     * Applies one page of sync results, and reports to cb exactly once, either here or at the end
     * of the chained page requests. An empty or null result counts as success.
     */
    private void handleSyncResponse(boolean fullmode, String uid, ContactResult result, SyncListener cb) {
        if (result == null || result.getList().size() == 0) {
            Logger.trace(TAG, "handleSyncResponse, list is empty");
            if (cb != null) {
                cb.onFinish(true, "");
            }
            return;
        }
        List<Contact> contacts = new ArrayList<>();
        List<Long> delIds = new ArrayList<>();
        Long maxSeq = null;
        try {
            for (int j = 0; j < result.getList().size(); j++) {
                Contact contact = syncItem2Contact(fullmode, result.getList().get(j));
                // Takes the seq of the last item in the page, not a computed maximum. In partial
                // mode every item has seq 1, so this stays non-null unless conversion throws.
                maxSeq = contact.seq;
                if (result.getList().get(j).getStatus() == -1) {
                    delIds.add(contact.id);
                } else {
                    contacts.add(contact);
                }
            }

        } catch (Exception e) {
            Logger.error(TAG, "handleSync error:" + e.getMessage());
            maxSeq = null;
        }

        Long finalMaxSeq = maxSeq;
        // A null seq means the loop ended in the catch, or the last item carried no seq. Nothing
        // is written to the database in that case, and the callback reports failure.
        if (finalMaxSeq == null) {  //有异常
            if (cb != null) {
                cb.onFinish(false, "");
            }
            return;
        }
        DbHelper.syncContacts(contacts, delIds, err -> {
            if (err != null) {
                if (cb != null) {
                    cb.onFinish(false, err.toString());
                }
                return;
            }
            // The cursor moves only after the database write succeeds, so a failed write leaves
            // globalSeq where it was and the same page is requested again next time.
            if (fullmode) {
                globalSeq = finalMaxSeq;
            }
            // When more pages remain, the next request runs on the pool with the same cb. The
            // listener then fires only once the final page is stored.
            if (fullmode && result.isPending()) { //有剩余
                executorService.submit(() -> {
                    triggerSyncContact(uid, cb);
                });
            } else {
                if (cb != null) {
                    cb.onFinish(true, "");
                }
            }
        });
    }

    /**
     * The request is dropped if the logged-in uid changed since the sync began. This check also
     * runs before each follow-up page, so data for one account is never stored under another.
     */
    private void triggerSyncContact(String uid, SyncListener cb) {
        if (!uid.equals(AppConfig.getUid())) {
            Logger.error(TAG, "uid is changed, abort");
            if (cb != null) {
                cb.onFinish(false, "uid is changed");
            }
            return;
        }
        // The cursor is read at send time, so each chained page uses the globalSeq set by the page
        // before it.
        new ContactApi(uid, null, null, globalSeq + "").sendRequest("/geeputao/contact/sync", new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                ContactResult contactResult = ((ContactResult) result.getData());
                if (contactResult == null) {
                    if (cb != null) {
                        cb.onFinish(false, "empty response");
                    }
                    return;
                }
                // Database work for the page is moved off the network callback and onto the shared
                // pool.
                executorService.submit(() -> {
                    handleSyncResponse(true, uid, contactResult, cb);
                });

            }

            @Override
            public void onError(Integer code, String msg) {
                String m = "sync error:" + code + "    msg:" + msg;
                Logger.error(TAG, m);
                if (cb != null) {
                    cb.onFinish(false, m);
                }
            }
        });
    }

    /**
     * Reports to the bridge as a JSON object {"result": bool, "msg": text}. A null handler is
     * ignored.
     */
    public void callComplete(boolean result, String msg, CompletionHandler<JSONObject> handler) {
        if (handler != null) {
            JSONObject ret = new JSONObject();
            ret.put("result", result);
            ret.put("msg", msg);
            handler.complete(ret);
        }
    }

    /**
     * Creates a contact on the server and saves the returned item locally with seq 0. The handler
     * is completed before the response's list is applied in the background with no listener.
     */
    public void addContact(Long touid, CompletionHandler<JSONObject> handler) {
        String uid = AppConfig.getUid();
        new ContactApi(uid, touid, null, globalSeq + "").sendRequest("/geeputao/contact/add", new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                ContactResult contactResult = (ContactResult) result.getData();
                if (contactResult == null || TextUtils.isEmpty(contactResult.getResponse())) {
                    callComplete(false, "未知错误", handler);
                    return;
                }
                try {
                    // The single new contact comes from the raw response string, separate from the
                    // list that handleSyncResponse reads later.
                    Contact contact = syncItem2Contact(false, JSON.parseObject(contactResult.getResponse(), ContactSyncItemDto.class));
                    contact.seq = 0L;
                    DbHelper.saveContact(contact, err -> {
                        if (err != null) {
                            callComplete(false, "未知错误", handler);
                            return;
                        }
                        callComplete(true, contactResult.getResponse(), handler);
                        executorService.submit(() -> {
                            // Partial mode: the list is stored with seq 1 and globalSeq stays
                            // untouched.
                            handleSyncResponse(false, uid, contactResult, null);
                        });
                    });
                } catch (Exception e) {
                    Logger.error(TAG, "addContact error:" + e.getMessage());
                    callComplete(false, "未知错误", handler);
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                callComplete(false, msg, handler);
            }
        });
    }

    /**
     * Refreshes one contact from the server. cb runs on every path, including an unknown id, a
     * recent check and any failure.
     */
    public void contactDetail(Long cid, boolean forceSync, Runnable cb) {
        String uid = AppConfig.getUid();
        DbHelper.getContactById(cid, c -> {
            if (c == null) {
                if (cb != null) {
                    cb.run();
                }
                return;
            }
            // Skips the network when the last check was under 300000 ms (five minutes) ago, unless
            // forceSync is set. For example, a lastcheck made 120000 ms ago returns early.
            if (!forceSync && c.lastcheck != null && System.currentTimeMillis() - c.lastcheck < 300000) {
                if (cb != null) {
                    cb.run();
                }
                return;
            }
            // The check time is stored before the request goes out, so repeated calls inside the
            // window are skipped even while this request is still pending. The save error is
            // ignored.
            c.lastcheck = System.currentTimeMillis();
            DbHelper.saveContact(c, err -> {
                new ContactApi(uid, cid, null, c.aiseq + "").sendRequest("/geeputao/contact/detail", new Response() {
                    @Override
                    public void onSuccess(ResponseResult result) {
                        ContactResult contactResult = (ContactResult) result.getData();
                        if (contactResult == null || TextUtils.isEmpty(contactResult.getResponse())) {
                            Logger.error(TAG, "contactDetail 未知错误");
                        } else {
                            try {
                                ContactSyncItemDto st = JSON.parseObject(contactResult.getResponse(), ContactSyncItemDto.class);
                                Contact contact = syncItem2Contact(false, st);
                                if (st.getStatus() == -1) {
                                    DbHelper.deleteContact(contact.id, null);
                                } else {
                                    // seq is set to 1 and the earlier check time is carried over,
                                    // so the refreshed row keeps its five-minute window.
                                    contact.seq = 1L;
                                    contact.lastcheck = c.lastcheck;
                                    DbHelper.saveContact(contact, null);
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, "contactDetail error:" + e.getMessage());
                            }
                        }
                        if (cb != null) {
                            cb.run();
                        }
                    }

                    @Override
                    public void onError(Integer code, String msg) {
                        Logger.error(TAG, "contactDetail on error:" + code + "   msg:" + msg);
                        if (cb != null) {
                            cb.run();
                        }
                    }
                });
            });
        });
    }

    /**
     * Renames a contact on the server, then updates the local row and replays the response the
     * same way addContact does.
     */
    public void updateContact(Long contactId, String nick, CompletionHandler<JSONObject> handler) {
        String uid = AppConfig.getUid();
        new ContactApi(uid, contactId, nick, globalSeq + "").sendRequest("/geeputao/contact/update", new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                ContactResult contactResult = (ContactResult) result.getData();
                if (contactResult == null || TextUtils.isEmpty(contactResult.getResponse())) {
                    callComplete(false, "未知错误", handler);
                    return;
                }
                try {
                    Contact contact = syncItem2Contact(false, JSON.parseObject(contactResult.getResponse(), ContactSyncItemDto.class));
                    contact.seq = 0L;
                    // Dropped if the account changed while the request was pending, so another
                    // user's table is never updated.
                    if (!uid.equals(AppConfig.getUid())) {
                        callComplete(false, "未知错误", handler);
                        return;
                    }
                    DbHelper.updateContact(contact, err -> {
                        if (err != null) {
                            callComplete(false, "未知错误", handler);
                            return;
                        }
                        callComplete(true, contactResult.getResponse(), handler);
                        executorService.submit(() -> {
                            handleSyncResponse(false, uid, contactResult, null);
                        });
                    });
                } catch (Exception e) {
                    Logger.error(TAG, "updateContact error:" + e.getMessage());
                    callComplete(false, "未知错误", handler);
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                callComplete(false, msg, handler);
            }
        });
    }

    /**
     * Deletes on the server, then removes the row locally by the given id. Its response is not
     * parsed before the local delete.
     */
    public void deleteContact(Long contactId, CompletionHandler<JSONObject> handler) {
        String uid = AppConfig.getUid();
        new ContactApi(uid, contactId, null, globalSeq + "").sendRequest("/geeputao/contact/delete", new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                ContactResult contactResult = (ContactResult) result.getData();
                if (contactResult == null || TextUtils.isEmpty(contactResult.getResponse())) {
                    callComplete(false, "未知错误", handler);
                    return;
                }
                try {
                    if (!uid.equals(AppConfig.getUid())) {
                        callComplete(false, "未知错误", handler);
                        return;
                    }
                    // The local delete happens only while the same uid is still logged in, which
                    // the check just above makes sure of.
                    DbHelper.deleteContact(contactId, err -> {
                        if (err != null) {
                            callComplete(false, "未知错误", handler);
                            return;
                        }
                        callComplete(true, contactResult.getResponse(), handler);
                        executorService.submit(() -> {
                            handleSyncResponse(false, uid, contactResult, null);
                        });
                    });
                } catch (Exception e) {
                    Logger.error(TAG, "deleteContact error:" + e.getMessage());
                    callComplete(false, "未知错误", handler);
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                callComplete(false, msg, handler);
            }
        });
    }

    /**
     * Single completion callback for a whole chained sync. msg is empty on success and holds the
     * error text otherwise.
     */
    public interface SyncListener {
        void onFinish(boolean result, String msg);
    }

    /**
     * Entry point for a full sync. It waits while globalSeq is negative, pulls every page, and on
     * the first sync also opens a chat session for each stored contact before completing the
     * handler.
     */
    public void syncContact(CompletionHandler<JSONObject> handler) {
        if (globalSeq < 0) {
            // new Handler() binds to the calling thread's Looper, so this one-second retry needs a
            // thread that has one.
            new Handler().postDelayed(() -> {
                syncContact(handler);
            }, 1000);
            return;
        }
        // The cursor is captured before paging moves it, so the first-sync test below still sees
        // the starting value.
        Long start = globalSeq;
        String uid = AppConfig.getUid();
        triggerSyncContact(uid, new SyncListener() {
            @Override
            public void onFinish(boolean result, String msg) {
                if (result) {
                    // A starting cursor of zero or less means nothing was synced before, so a
                    // session is begun for every stored contact.
                    if (start <= 0) { //第一次同步，需要拉取会话
                        DbHelper.queryContacts(contacts -> {
                            if (contacts != null && contacts.size() > 0) {
                                for (Contact c : contacts) {
                                    DbHelper.beginChatSession(c.id, false, new CompletionHandler<JSONObject>() {
                                        @Override
                                        public void complete(JSONObject retValue) {
                                            // The handler completes when the callback for the
                                            // contact matching the last list entry's id arrives,
                                            // whether or not the other session callbacks have
                                            // returned.
                                            if (Objects.equals(c.id, contacts.get(contacts.size() - 1).id)) {
                                                callComplete(result, msg, handler);
                                            }
                                        }

                                        @Override
                                        public void complete() {

                                        }

                                        @Override
                                        public void setProgressData(JSONObject value) {

                                        }
                                    });
                                }
                            } else {
                                callComplete(result, msg, handler);
                            }
                        });
                    } else {
                        callComplete(result, msg, handler);
                    }
                    // The flag is cleared on success right away, without waiting for the session
                    // callbacks above.
                    AppConfig.removeSyncFlag(AppConfig.getUid());
                } else {
                    callComplete(result, msg, handler);
                }
            }
        });
    }


    /**
     * Runs the search-token builder on a sample name and prints the pinyin data and the
     * space-joined tokens.
     */
    public static void main(String[] args) {
        ArrayList<String> full = new ArrayList<>();
        PinyinDto pinyinDto = PingYinUtil.getPinYin("一二三四");
        getInstance().addNameToFtsContent(full, pinyinDto);
        System.out.println(JSON.toJSONString(pinyinDto));
        System.out.println(getInstance().getStringFromList(full));
    }

}
