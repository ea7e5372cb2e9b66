package com.talbeto.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.DbHelper;
import com.talbeto.stub.BackendServer;

import org.junit.Test;

/**
 * Tests the page's chat database calls, with all messages saved under the one contact AID.
 */
public class ChatDbTest extends BrainTestBase {
    private static final long AID = 10001;

    private Page open() {
        Page p = new Page(startApp());
        // The database opens after the app starts, so page calls made before this would find no
        // database.
        waitFor("db open", () -> DbHelper.db != null);
        return p;
    }

    private static JSONObject msg(String content, boolean unread) {
        JSONObject m = new JSONObject();
        m.put("cid", AID);
        m.put("sender", "");
        m.put("mediatype", "text");
        m.put("content", content);
        m.put("shortContent", content);
        m.put("unread", unread);
        m.put("updated_at", System.currentTimeMillis());
        return m;
    }

    private static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        // Takes alternating key and value; an odd count throws out of bounds, and a key that is
        // not a String fails the cast.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONArray many(Page p, String word, int n) {
        JSONArray lst = new JSONArray();
        // Saves all n messages in one call, numbered 0 to n-1 in save order.
        for (int i = 0; i < n; i++) lst.add(msg(word + " number " + i, false));
        p.await("saveChatHistory", lst);
        return lst;
    }

    /**
     * A null start reads from the newest message; ps is the page size and pn is a page number
     * counted from 1.
     */
    private JSONArray page(Page p, Long start, int ps, int pn) {
        return (JSONArray) p.await("chatHistoryQuery", o("cid", AID, "start", start, "ps", ps, "pn", pn));
    }

    @Test
    public void savesEditsDeletesAndClearsMessages() {
        Page p = open();
        // Syncs contacts first so that a session for AID exists to be queried.
        p.await("syncContact", null);
        long id = ((Number) p.await("saveChatHistory", msg("hello there", true))).longValue();
        p.await("saveChatHistory", msg("seen", false));
        many(p, "more", 2);
        JSONObject s = (JSONObject) p.await("queryChatSessionById", AID);
        // The test expects lastMsg to stay "seen" after the batch of two, and unread to count only
        // the one unread message.
        assertEquals("seen", s.getString("lastMsg"));
        assertEquals(1, s.getIntValue("unread"));

        JSONObject edit = (JSONObject) p.await("chatQueryById", id);
        edit.put("content", "edited");
        assertEquals(true, p.await("updateChatHistory", edit));
        assertEquals("edited", ((JSONObject) p.await("chatQueryById", id)).getString("content"));

        assertEquals(true, p.await("deleteChatHistoryByIds", JSONArray.parseArray("[" + id + "]")));
        assertNull(p.await("chatQueryById", id));
        // Four were saved and one was deleted, which leaves 3.
        assertEquals(3, page(p, null, 20, 1).size());

        p.await("clearChatHistory", AID);
        assertEquals(0, page(p, null, 20, 1).size());
    }

    @Test
    public void loadsHistoryByPageFromAnIdAndLocatesAMessage() {
        Page p = open();
        many(p, "line", 25);
        JSONArray first = page(p, null, 10, 1);
        assertEquals(10, first.size());
        // History pages run newest first, so of 25 messages page 1 opens with number 24.
        assertEquals("line number 24", first.getJSONObject(0).getString("content"));
        JSONArray last = page(p, null, 10, 3);
        assertEquals(5, last.size());
        // 25 messages at 10 a page leave 5 on page 3, numbers 4 down to 0.
        assertEquals("line number 0", last.getJSONObject(4).getString("content"));

        long id = first.getJSONObject(9).getLongValue("id");   // line 15
        // Paging from an id returns only older messages and leaves that message out: 14 down to 5.
        JSONArray older = page(p, id, 10, 1);
        assertEquals("line number 14", older.getJSONObject(0).getString("content"));
        assertEquals("line number 5", older.getJSONObject(9).getString("content"));

        JSONObject loc = (JSONObject) p.await("locateChatHistoryById", o("cid", AID, "id", id, "ps", 10));
        // 25 messages at 10 a page round up to 3 pages.
        assertEquals(3, loc.getIntValue("totalPage"));
        // Number 15 is the last of page 1 (24 to 15), so the located page must hold it.
        JSONArray located = page(p, null, 10, loc.getIntValue("pn"));
        assertTrue(located.stream().anyMatch(m -> ((JSONObject) m).getLongValue("id") == id));
    }

    @Test
    public void searchesOneChatAndAllChatsGrouped() {
        Page p = open();
        p.await("syncContact", null);
        p.await("saveChatHistory", msg("一段很长的文字 我们 明天 一起 去 北京 看看 长城 然后 回家 吃饭 睡觉 "
                + "the quick brown fox jumps over the lazy dog again and again and again and again until night", false));
        many(p, "Apple", 2);

        JSONArray hits = (JSONArray) p.await("queryChatFtsWithSnippet", o("keyword", "北京", "cid", AID, "ps", 10, "pn", 1));
        assertEquals(1, hits.size());
        String snippet = hits.getJSONObject(0).getString("shortContent");
        // The long text has to come back shortened, still holding the keyword and ending in "...".
        assertTrue(snippet, snippet.contains("北京") && snippet.endsWith("..."));

        // "APPLE" finds the "Apple" messages, so matching ignores case; the nick comes from the
        // synced contact.
        JSONArray groups = (JSONArray) p.await("queryChatFtsGroup", o("keyword", "APPLE", "ps", 10, "pn", 1));
        assertEquals(1, groups.size());
        assertEquals(AID, groups.getJSONObject(0).getLongValue("cid"));
        assertEquals("Alice", groups.getJSONObject(0).getString("nick"));
        assertEquals(2, groups.getJSONObject(0).getIntValue("count"));
    }

    @Test
    public void searchPageSizeIsClampedAndEmptyKeywordFindsNothing() {
        Page p = open();
        many(p, "word", 25);
        // A page size of 50 is cut to 20.
        assertEquals(20, ((JSONArray) p.await("queryChatFtsWithSnippet", o("keyword", "word", "cid", AID, "ps", 50, "pn", 1))).size());
        // Page 3 holding one of 25 hits only works out for a page size of 12 (12 + 12 + 1), which
        // is what ps 0 gives.
        JSONArray one = (JSONArray) p.await("queryChatFtsWithSnippet", o("keyword", "word", "cid", AID, "ps", 0, "pn", 3));
        assertEquals(1, one.size());
        assertEquals("word number 24", one.getJSONObject(0).getString("content"));
        // An empty keyword returns no hits rather than every message.
        assertEquals(0, ((JSONArray) p.await("queryChatFtsWithSnippet", o("keyword", "", "cid", AID, "ps", 10, "pn", 1))).size());
        assertEquals(0, ((JSONArray) p.await("queryChatFtsGroup", o("keyword", "", "ps", 10, "pn", 1))).size());
    }

    @Test
    public void sessionListOpenPinAndDelete() {
        Page p = open();
        p.await("syncContact", null);
        p.await("saveChatHistory", msg("hi", true));
        JSONArray all = (JSONArray) p.await("queryChatSession", null);
        // The four synced contacts each have a session.
        assertEquals(4, all.size());
        assertEquals(AID, all.getJSONObject(0).getLongValue("id"));

        // A pinned session goes ahead of the one holding the newest message.
        assertEquals(true, p.await("updateChatSession", o("aid", 10002L, "top", true)));
        all = (JSONArray) p.await("queryChatSession", null);
        assertEquals(10002L, all.getJSONObject(0).getLongValue("id"));
        assertEquals(AID, all.getJSONObject(1).getLongValue("id"));
        p.await("updateChatSession", o("aid", 10002L, "top", false));
        assertEquals(AID, ((JSONArray) p.await("queryChatSession", null)).getJSONObject(0).getLongValue("id"));

        JSONObject s = (JSONObject) p.await("beginChatSession", o("aid", AID, "clean", true));
        assertEquals(0, s.getIntValue("unread"));
        assertEquals(0, ((JSONObject) p.await("queryChatSessionById", AID)).getIntValue("unread"));

        p.await("deleteChatSession", 10000L);
        assertEquals(3, ((JSONArray) p.await("queryChatSession", null)).size());
        // Beginning a session again rebuilds it from the stored contact, which comes back pinned
        // with top 10000 and so listed first.
        s = (JSONObject) p.await("beginChatSession", o("aid", 10000L, "clean", false));
        assertEquals("小助手", s.getString("nick"));
        assertEquals(10000, s.getIntValue("top"));
        assertEquals(10000L, ((JSONArray) p.await("queryChatSession", null)).getJSONObject(0).getLongValue("id"));
        // No session is begun for an id with no stored contact.
        assertNull(p.await("beginChatSession", o("aid", 99999L, "clean", false)));
    }

    @Test
    public void dbFollowsLoginAndLogout() {
        Page p = open();
        // Kept so the first user can log back in later.
        String uid = AppConfig.getUid(), token = AppConfig.getToken();
        p.await("saveChatHistory", msg("mine", false));
        p.await("onQuit", null);
        // With the database closed the query returns null, not an empty list.
        assertNull(page(p, null, 20, 1));

        BackendServer.User other = new BackendServer.User();
        other.uid = "29999";
        other.token = "t29999";
        server.users.putIfAbsent(other.uid, other);
        p.await("onUidToken", o("uid", other.uid, "token", other.token));
        // Each user gets a separate database, so the new user sees no messages.
        assertEquals(0, page(p, null, 20, 1).size());
        p.await("onQuit", null);
        p.await("onUidToken", o("uid", uid, "token", token));
        assertEquals("mine", page(p, null, 20, 1).getJSONObject(0).getString("content"));
    }

    @Test
    public void removedDbIsEmptyAtNextLoginAndClearingWithoutDbFails() {
        Page p = open();
        String uid = AppConfig.getUid(), token = AppConfig.getToken();
        p.await("saveChatHistory", msg("mine", false));
        p.await("onQuit", null);
        // Clearing while logged out reports result false.
        assertEquals(false, ((JSONObject) p.await("clearChatHistory", AID)).getBoolean("result"));
        p.call("removeDB", uid);
        p.await("onUidToken", o("uid", uid, "token", token));
        // After removeDB the same user's next login starts with empty history.
        assertEquals(0, page(p, null, 20, 1).size());
    }
}
