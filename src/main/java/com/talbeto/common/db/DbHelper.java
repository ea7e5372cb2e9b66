/*
 * Keeps one Room database per user id and runs chat-history, chat-session and contact reads and
 * writes on a shared thread pool, handing results to callbacks rather than returning them. initDb
 * must run first: it creates the pool, closes any open database, builds a new one in an
 * external-storage folder named by the uid, and then loads the stored contact sequence into
 * ContactManager. The other pool methods read the static db field from a pool thread and must be
 * called after initDb, because they submit to the pool it creates. Most of them catch exceptions,
 * log them and pass null, false or an error value to the callback. Contact writes keep the
 * matching chat session's nick and avatar in step, and contact deletes also remove that contact's
 * session and history.
 */
package com.talbeto.common.db;

import androidx.room.Room;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.manager.ContactManager;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wendu.dsbridge.CompletionHandler;

public class DbHelper {
    private static final String TAG = DbHelper.class.getSimpleName();
    /**
     * Created by the first initDb call and never replaced. A cached pool can run several submitted
     * tasks at once, so tasks from separate calls have no guaranteed order relative to each other.
     */
    private static ExecutorService executorService;
    /**
     * Null until the builder task in initDb finishes, and set back to null by shutdownDb. Tasks
     * read this field when they run, not when they are submitted.
     */
    public static AppDb db;

    /**
     * The database is built on a pool thread, so initDb returns before it exists. cb runs on that
     * same thread once db is assigned and the sequence load has been queued.
     */
    public static void initDb(String uid, Runnable cb) {
        Logger.trace(TAG, "initDB:" + uid);
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }

        // Closing first leaves db null, so the rebuild branch below runs even when a database for
        // another or the same uid was already open.
        shutdownDb(null);
        if (db == null) {
            // The global sequence holds -1 until loadContactSeq stores the loaded value, or 0 when
            // there are no contacts.
            ContactManager.getInstance().setGlobalSeq(-1L);
            executorService.submit(() -> {
                String path = getDBPath(uid);
                try {
                    // A failure here is only logged, and the Room build below still proceeds with
                    // the same path.
                    new File(path).mkdirs();
                }catch(Exception e){
                    Logger.error(TAG, "initDB path error:"+e.getMessage());
                }
                // The file is named roomdb inside the per-user folder. For uid "42" this gives the
                // external storage path plus /db/42/roomdb.
                db = Room.databaseBuilder(AppApplication.getInstance(), AppDb.class, path+"/roomdb")
                        .build();

                // This queues a separate task, so cb below can run before the global sequence has
                // been set.
                loadContactSeq();
                if (cb != null) {
                    cb.run();
                }
            });
        }
    }

    /**
     * Closes whatever database is open, whichever uid it belongs to, and then deletes the folder
     * for the given uid. The shutdownDb callback runs on the calling thread, so the deletion
     * starts only after the close and also runs on the calling thread.
     */
    public static void removeDB(String uid) {
        shutdownDb(ok -> {
            String path = getDBPath(uid);
            try {
                CommonUtils.deleteFolderFile(path, true);
            } catch (Exception e) {
                Logger.error(TAG, "removeDB error:" + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    private static String getDBPath(String uid) {
        return CommonUtils.getExternalStoragePath() + "/db/" + uid;
    }

    /**
     * Runs synchronously on the caller's thread, not on the pool. cb is always invoked with null,
     * whether or not a database was open.
     */
    public static void shutdownDb(OpComplete cb) {
        Logger.trace(TAG, "shutdownDb");
        if (db != null) {
            db.close();
            db = null;
        }
        if (cb != null) {
            cb.complete(null);
        }
    }

    /**
     * Inserts the message, then updates its session's summary with the short content and the
     * current wall-clock time. unread true raises the unread count; false or null only updates the
     * last message. The id is captured before the session update, so the handler still receives it
     * if only the session update fails. It receives null when the insert itself fails.
     */
    public static void saveChatHistory(ChatHistory chat, OpComplete<Long>  handler){
        executorService.submit(() -> {
            Long id = null;
            try {
                id = db.chatHistoryDao().insert(chat);
                if (chat.unread != null && chat.unread) {
                    db.chatSessionDao().incUnread(chat.cid, chat.shortContent,System.currentTimeMillis());
                } else {
                    db.chatSessionDao().updateLastMsg(chat.cid, chat.shortContent,System.currentTimeMillis());
                }
            } catch (Exception e) {
                Logger.error(TAG, "saveChatHistory error:" + e.getMessage());
            }
            if(handler!=null){
                handler.complete(id);
            }
        });
    }

    /**
     * The handler receives null on success. On failure it receives a JSON object with result false
     * and msg holding the error text.
     */
    public static void clearChatHistory(Long aid, CompletionHandler<JSONObject> handler){
        executorService.submit(() -> {
            JSONObject err = null;
            try {
                db.chatHistoryDao().deleteByAid(aid);
            } catch (Exception e) {
                Logger.error(TAG, "clearChatHistory error:" + e.getMessage());
                err = new JSONObject().fluentPut("result", false).fluentPut("msg", "clearChatHistory error:" + e.getMessage());
            }
            if(handler!=null){
                handler.complete(err);
            }
        });
    }

    /**
     * The handler receives true on success and false if the delete threw.
     */
    public static void deleteChatHistoryByIds(List<Long> ids, CompletionHandler<Boolean> handler){
        executorService.submit(() -> {
            boolean result = true;
            try {
                db.chatHistoryDao().deleteByIds(ids);
            } catch (Exception e) {
                Logger.error(TAG, "deleteChatHistoryByIds error:" + e.getMessage());
                result = false;
            }
            if(handler!=null){
                handler.complete(result);
            }
        });
    }



    /**
     * The handler receives true unless the DAO update threw.
     */
    public static void updateChatHistory(ChatHistory chat, CompletionHandler<Boolean> handler){
        executorService.submit(() -> {
            boolean suc = true;
            try {
                db.chatHistoryDao().update(chat);
            } catch (Exception e) {
                Logger.error(TAG, "updateChatHistory error:" + e.getMessage());
                suc = false;
            }
            if(handler!=null){
                handler.complete(suc);
            }
        });
    }

    /**
     * The handler gets null when the lookup throws, and otherwise whatever the DAO returns.
     */
    public static void chatQueryById(Long id, OpComplete<ChatHistory> handler){
        executorService.submit(() -> {
            ChatHistory chat = null;
            try {
                chat = db.chatHistoryDao().getById(id);
            } catch (Exception e) {
                Logger.error(TAG, "chatQueryById error:" + e.getMessage());
            }
            if(handler!=null){
                handler.complete(chat);
            }
        });
    }

    /**
     * pn is 1-based and there is no clamping here: ps 20, pn 3 gives offset 40. pn 0 would produce
     * a negative offset. A null start selects the query without a start bound.
     */
    public static void chatHistoryQuery(Long cid, Long start, int ps, int pn, OpComplete<List<ChatHistory>> handler){
        executorService.submit(() -> {
            List<ChatHistory> lst = null;
            int offset = (pn-1)*ps;
            try {
                if(start==null) {
                    lst = db.chatHistoryDao().chatQuery(cid, offset, ps);
                }else{
                    lst = db.chatHistoryDao().chatQueryWithStart(cid, start, offset, ps);
                }
            } catch (Exception e) {
                Logger.error(TAG, "chatHistoryQuery error:" + e.getMessage());
            }
            if(handler!=null){
                handler.complete(lst);
            }
        });
    }

    /**
     * Logs every stored message as JSON at error level. Unlike the other methods it has no
     * callback and no catch, so an exception ends the task without a log line.
     */
    public static void queryAllData(){
        executorService.submit(() -> {
            List<ChatHistory> lst = db.chatHistoryDao().getAll();
            Logger.error(TAG,"total get:"+lst.size());
            for(int i=0;i<lst.size();i++){
                Logger.error(TAG,i+"   "+JSON.toJSONString(lst.get(i)));
            }
        });
    }

    /**
     * The keyword is lowercased before the search. A null keyword throws inside the try, so cb
     * receives null.
     */
    public static void queryChatFtsWithSnippet(String keyword,Long cid,int psInput, int pnInput, OpComplete<List<ChatHistorySearchWithSnippet>> cb){
        executorService.submit(() -> {
            List<ChatHistorySearchWithSnippet> lst = null;
            try{
                String q = keyword.toLowerCase();
                int ps = psInput;
                int pn = pnInput;
                // page size is kept within 1..20; an invalid size also resets to the first page
                if(ps<1){
                    ps = 1;
                    pn = 1;
                }
                if(ps>20){
                    ps = 20;
                }
                int offset = (pn-1)*ps;
                lst = db.chatHistoryDao().queryChatFtsWithSnippet(q,cid,offset, ps);

            }catch (Exception e){
                Logger.error(TAG,"queryChatFts error:"+e.getMessage());
            }
            if(cb!=null){
                cb.complete(lst);
            }
        });
    }

    /**
     * Uses the same lowercase-and-clamp steps as queryChatFtsWithSnippet, but calls a grouped
     * search with no chat id filter.
     */
    public static void queryChatFtsGroup(String keyword,int psInput, int pnInput, OpComplete<List<ChatHistorySearchGroup>> cb){
        executorService.submit(() -> {
            List<ChatHistorySearchGroup> lst = null;
            try{
                String q = keyword.toLowerCase();
                int ps = psInput;
                int pn = pnInput;
                if(ps<1){
                    ps = 1;
                    pn = 1;
                }
                if(ps>20){
                    ps = 20;
                }
                int offset = (pn-1)*ps;
                lst = db.chatHistoryDao().queryFtsGroup(q,offset, ps);
            }catch (Exception e){
                Logger.error(TAG,"queryChatFtsqueryChatFtsGroup error:"+e.getMessage());
            }
            if(cb!=null){
                cb.complete(lst);
            }
        });
    }

    /**
     * The contact search takes page size and offset in that order, the reverse of the chat-history
     * searches above. The clamping is the same.
     */
    public static void queryContactFts(String keyword,int psInput, int pnInput, OpComplete<List<ContactWithSnippet>> cb){
        executorService.submit(() -> {
            List<ContactWithSnippet> lst = null;
            try{
                String q = keyword.toLowerCase();
                int ps = psInput;
                int pn = pnInput;
                if(ps<1){
                    ps = 1;
                    pn = 1;
                }
                if(ps>20){
                    ps = 20;
                }
                int offset = (pn-1)*ps;
                lst = db.contactDao().queryFtsWithSnippet(q,ps, offset);
            }catch (Exception e){
                Logger.error(TAG,"queryContactFts error:"+e.getMessage());
            }
            if(cb!=null){
                cb.complete(lst);
            }
        });
    }

    /**
     * Has the same body and makes the same DAO call as queryContactFts.
     */
    public static void queryContactFtsWithSnippet(String keyword,int psInput, int pnInput, OpComplete<List<ContactWithSnippet>> cb){
        executorService.submit(() -> {
            List<ContactWithSnippet> lst = null;
            try{
                String q = keyword.toLowerCase();
                int ps = psInput;
                int pn = pnInput;
                if(ps<1){
                    ps = 1;
                    pn = 1;
                }
                if(ps>20){
                    ps = 20;
                }
                int offset = (pn-1)*ps;
                lst = db.contactDao().queryFtsWithSnippet(q,ps, offset);
            }catch (Exception e){
                Logger.error(TAG,"queryContactFts error:"+e.getMessage());
            }
            if(cb!=null){
                cb.complete(lst);
            }
        });
    }
    /**
     * Runs as its own pool task. The contact returned by fetchLastSeqContact supplies the global
     * sequence; an empty table sets 0. On an exception the sequence keeps its previous value,
     * which is -1 right after initDb.
     */
    public static void loadContactSeq(){
        executorService.submit(() -> {
            try {
                Contact c = db.contactDao().fetchLastSeqContact();
                if (c != null) {
                    Logger.trace(TAG, "loadContactSeq:" + c.seq);
                    ContactManager.getInstance().setGlobalSeq(c.seq);
                } else {
                    ContactManager.getInstance().setGlobalSeq(0L);
                }
            }catch(Exception e){
                Logger.error(TAG,"loadContactSeq error:"+e.getMessage());
            }
        });
    }

    /**
     * Converts each element with fastjson and casts the result to JSONObject, so elements must
     * serialize to JSON objects. Each key named in ignores is removed from every element. A null
     * list returns null, and an empty list returns an empty list.
     */
    public static List<JSONObject> toJsonList(List lst, String ignores[]){
        List<JSONObject> jsonLst = null;
        if(lst!=null) {
            jsonLst = new ArrayList<>();
            for (int i = 0; i < lst.size(); i++) {
                JSONObject jo = (JSONObject) JSON.toJSON(lst.get(i));
                if(ignores!=null && ignores.length>0) {
                    for (int j = 0; j < ignores.length; j++) {
                        jo.remove(ignores[j]);
                    }
                }
                jsonLst.add(jo);
            }
        }
        return jsonLst;
    }

    public static void queryContacts(OpComplete<List<Contact>> handler){
        executorService.submit(() -> {
            List<Contact> lst = null;
            try {
                lst = db.contactDao().getAll();
            } catch (Exception e) {
                Logger.error(TAG, "queryContacts error:" + e.getMessage());
            }
            if(handler!=null){
                handler.complete(lst);
            }
        });
    }

    /**
     * Finds the page that holds a message, using ceiling division. Example: 45 messages with ps 20
     * give totalPage (45+19)/20 = 3, and rank 21 gives pn (21+19)/20 = 2. A rank of 0 gives page
     * 0. ps 0 throws ArithmeticException, which is caught, and cb receives null.
     */
    public static void locateChatHistoryById(Long cid, long id, int ps, OpComplete<ChatHistoryLocation> cb){
        executorService.submit(() -> {
            ChatHistoryLocation loc = null;
            try {
                int totalCount = db.chatHistoryDao().getTotalCountByCid(cid);
                int rank = db.chatHistoryDao().getRankPos(cid,id);

                loc = new ChatHistoryLocation();
                int totalPage = (totalCount+ps-1)/ps;
                int pn = (rank+ps-1)/ps;
                loc.setPn(pn);
                loc.setTotalPage(totalPage);

            } catch (Exception e) {
                Logger.error(TAG, "locateChatHistoryById error:" + e.getMessage());
            }
            if(cb!=null){
                cb.complete(loc);
            }
        });
    }

    /**
     * cb receives null if the lookup throws.
     */
    public static void getContactById(Long id, OpComplete<Contact> cb){
        executorService.submit(() -> {
            Contact contact = null;
            try {
                contact = db.contactDao().getById(id);
            } catch (Exception e) {
                Logger.error(TAG, "getContactById error:" + e.getMessage());
            }
            if(cb!=null){
                cb.complete(contact);
            }
        });
    }
    /**
     * Returns the contacts as JSON with their content field removed. The handler receives null if
     * the query or the conversion throws.
     */
    public static void queryContacts(List<Long> uids, CompletionHandler<List<JSONObject>> handler){
        executorService.submit(() -> {
            List<JSONObject> lst = null;
            try {
                List<Contact> contactLst = db.contactDao().getListByIds(uids);
                lst = toJsonList(contactLst,new String[]{"content"});
            } catch (Exception e) {
                Logger.error(TAG, "queryContacts error:" + e.getMessage());
            }
            if(handler!=null){
                handler.complete(lst);
            }
        });
    }

    /**
     * Inserts the contacts first, then makes sure each one has a chat session. Missing sessions
     * are inserted one at a time. Existing sessions whose display nick or avatar differ are
     * collected and updated in one batch. Each id in deleteLst then loses its contact, session and
     * history. The steps are separate DAO calls, so an exception keeps the writes already made and
     * skips the rest. cb receives null or the error text.
     */
    public static void syncContacts(List<Contact> insertLst, List<Long> deleteLst, OpComplete cb){
        executorService.submit(() -> {
            String err = null;
            try {
                if (insertLst != null && insertLst.size() > 0) {
                    db.contactDao().insert(insertLst);

                    List<ChatSession> updateLst = new ArrayList<>();
                    //create Session
                    for (int i = 0; i < insertLst.size(); i++) {
                        ChatSession s = db.chatSessionDao().getById(insertLst.get(i).id);
                        if (s == null) {
                            s = ChatSession.fromContact(insertLst.get(i), null);
                            db.chatSessionDao().insert(s);
                        } else {
                            //>update
                            if (s != null) {
                                // The nick is compared with equals and the avatar with
                                // Objects.equals, so two null avatars count as unchanged.
                                if (!insertLst.get(i).getShowNick().equals(s.nick) || !Objects.equals(insertLst.get(i).avatar, s.avatar)) {
                                    s.nick = insertLst.get(i).getShowNick();
                                    s.avatar = insertLst.get(i).avatar;
                                    updateLst.add(s);
                                }
                            }
                        }
                    }
                    //>some session update
                    if (updateLst.size() > 0) {
                        db.chatSessionDao().update(updateLst);
                    }
                }
                //delete
                if (deleteLst != null) {
                    for (Long id : deleteLst) {
                        db.contactDao().deleteById(id);
                        //>delete session
                        db.chatSessionDao().deleteById(id);
                        //>delete logs
                        db.chatHistoryDao().deleteByAid(id);
                    }
                }
            }catch (Exception e){
                err = "syncContacts error:" + e.getMessage();
                Logger.error(TAG, err);
            }
            if(cb!=null){
                cb.complete(err);
            }
        });
    }

    /**
     * Inserts the contact, then copies its display nick and avatar into an existing session, or
     * creates a new session from the contact. cb receives null on success or the error text.
     */
    public static void saveContact(Contact c, OpComplete cb){
        executorService.submit(() -> {
            String err = null;
            try {
                db.contactDao().insert(c);
                ChatSession s = db.chatSessionDao().getById(c.id);
                if (s != null) {
                    s.nick = c.getShowNick();
                    s.avatar = c.avatar;
                    db.chatSessionDao().update(s);
                } else {
                    s = ChatSession.fromContact(c, null);
                    db.chatSessionDao().insert(s);
                }
            }catch (Exception e){
                err = "saveContact error:" + e.getMessage();
                Logger.error(TAG, err);
            }
            if(cb!=null){
                cb.complete(err);
            }
        });
    }

    /**
     * Removes the contact row, then its session, then its history. An exception stops the
     * remaining steps, and cb receives the error text.
     */
    public static void deleteContact(Long aid, OpComplete cb){
        executorService.submit(() -> {
            String err = null;
            try {
                db.contactDao().deleteById(aid);
                //>delete session
                db.chatSessionDao().deleteById(aid);
                //>delete logs
                db.chatHistoryDao().deleteByAid(aid);
            }catch (Exception e){
                err = "deleteContact error:" + e.getMessage();
                Logger.error(TAG, err);
            }
            if(cb!=null){
                cb.complete(err);
            }
        });
    }

    /**
     * Only refreshes a session that already exists, rebuilding it from the contact and the old
     * session. Unlike saveContact, it never creates a session.
     */
    public static void updateContact(Contact c, OpComplete cb){
        executorService.submit(() -> {
            String err = null;
            try {
                db.contactDao().update(c);
                ChatSession s = db.chatSessionDao().getById(c.id);
                if (s != null) {
                    s = ChatSession.fromContact(c, s);
                    db.chatSessionDao().update(s);
                }
            }catch (Exception e){
                err = "updateContact error:" + e.getMessage();
                Logger.error(TAG, err);
            }
            if(cb!=null){
                cb.complete(err);
            }
        });
    }

    /**
     * For an existing session, clean resets unread to 0 and saves it. Otherwise a session is built
     * from the stored contact and inserted. The handler always receives the session as JSON, or
     * null when no session object was reached before an error.
     */
    public static void beginChatSession(Long aid, boolean clean, CompletionHandler<JSONObject> handler){
        executorService.submit(() -> {
            ChatSession session = null;
            try {
                session = db.chatSessionDao().getById(aid);
                if (session != null) {
                    if (clean) {
                        session.unread = 0;
                        db.chatSessionDao().update(session);
                    }
                } else {
                    Contact c = db.contactDao().getById(aid);
                    session = ChatSession.fromContact(c, null);
                    // the session of contact 10000 is pinned on top
                    if (10000L == c.id.longValue()) {
                        session.top = 10000;
                    }
                    db.chatSessionDao().insert(session);
                }
            }catch (Exception e){
                Logger.error(TAG,"beginChatSession error:"+e.getMessage());
            }
            if(handler!=null){
                handler.complete((JSONObject)JSON.toJSON(session));
            }
        });
    }

    public static void deleteChatSession(Long aid, CompletionHandler<JSONObject> handler){
        executorService.submit(() -> {
            JSONObject err = null;
            try {
                db.chatSessionDao().deleteById(aid);
                //>delete history
                db.chatHistoryDao().deleteByAid(aid);
            }catch (Exception e){
                Logger.error(TAG,"deleteChatSession error:"+e.getMessage());
                err = new JSONObject().fluentPut("result", false).fluentPut("msg", "deleteChatSession error:" + e.getMessage());
            }
            if(handler!=null){
                handler.complete(err);
            }
        });
    }

    /**
     * Overwrites top with 1 or 0. A missing session throws when its field is set, which is caught,
     * and the handler receives false.
     */
    public static void updateChatSession(Long aid, boolean top, CompletionHandler<Boolean> handler){
        executorService.submit(() -> {
            boolean ok = false;
            try {
                ChatSession session = db.chatSessionDao().getById(aid);
                session.top = top ? 1 : 0;
                db.chatSessionDao().update(session);
                ok = true;
            }catch (Exception e){
                Logger.error(TAG,"updateChatSession error:"+e.getMessage());
            }
            if(handler!=null){
                handler.complete(ok);
            }
        });
    }

    /**
     * When the query throws, lst stays null and toJsonList passes null to the handler.
     */
    public static void queryChatSession(CompletionHandler<List<JSONObject>> handler){
        executorService.submit(() -> {
            List<ChatSession> lst = null;
            try {
                lst = db.chatSessionDao().getAll();
            }catch (Exception e){
                Logger.error(TAG,"queryChatSession error:"+e.getMessage());
            }
            if(handler!=null){
                handler.complete(toJsonList(lst,null));
            }
        });
    }

    /**
     * The handler gets null when the lookup throws.
     */
    public static void queryChatSessionById(Long id, OpComplete<ChatSession> handler){
        executorService.submit(() -> {
            ChatSession session = null;
            try {
                session = db.chatSessionDao().getById(id);
            }catch (Exception e){
                Logger.error(TAG,"queryChatSessionById error:"+e.getMessage());
            }
            if(handler!=null){
                handler.complete(session);
            }
        });
    }

    /**
     * Deletes every contact and every chat-history row but leaves chat sessions in place. cb
     * receives null or the error text.
     */
    public static void clearTestData(OpComplete cb){
        executorService.submit(() -> {
            String err = null;
            try {
                List<Contact> lst = db.contactDao().getAll();
                if (lst != null && lst.size() > 0) {
                    db.contactDao().delete(lst);
                }
                List<ChatHistory> chatLst = db.chatHistoryDao().getAll();
                if (chatLst != null && chatLst.size() > 0) {
                    db.chatHistoryDao().delete(chatLst);
                }
            }catch (Exception e){
                err = "clearTestData error:" + e.getMessage();
                Logger.error(TAG, err);
            }
            if(cb!=null){
                cb.complete(err);
            }
        });
    }



    /**
     * Batch insert without the per-message session updates of the single-message overload. The
     * handler always receives null, even on success.
     */
    public static void saveChatHistory(List<ChatHistory> chatLst, OpComplete<Long>  handler){
        executorService.submit(() -> {
            try {
                db.chatHistoryDao().insert(chatLst);
            } catch (Exception e) {
                Logger.error(TAG, "saveChatHistory error:" + e.getMessage());
            }
            if(handler!=null) {
                handler.complete(null);
            }
        });
    }

    /**
     * Callback used by most methods here. It is invoked on a pool thread, except from shutdownDb,
     * which calls it on the caller's thread.
     */
    public interface OpComplete<T>{
        public void complete(T result);
    }
}
