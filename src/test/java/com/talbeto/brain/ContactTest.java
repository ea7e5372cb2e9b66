/*
 * Tests contact sync, add, rename, delete, detail and search. It makes page calls against the stub
 * backend, counts the requests the server sees, and reads the results back through the page's
 * local queries. synced() starts the app and finishes a first sync. elsewhere() changes server
 * data through ContactApi, behind the page's back, so a later sync or detail call has something
 * new to fetch. Listing order puts letter groups first and '#' last. The last test logs the user
 * out while requests are still in flight and logs back in between steps.
 */
package com.talbeto.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.apis.ContactApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.ContactManager;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.stub.BackendServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactTest extends BrainTestBase {
    /**
     * Request paths, used with server.count to see how many calls reached the backend.
     */
    private static final String SYNC = "/api/v1/geeputao/contact/sync", DETAIL = "/api/v1/geeputao/contact/detail";
    /**
     * Every stub contact id, passed to queryContacts. Tests compare the order the page returns,
     * not this order.
     */
    private static final List<Long> ALL = Arrays.asList(10004L, 10003L, 10002L, 10001L, 10000L);
    /**
     * The page's reply for a successful call. fastjson JSONObject equality compares entries, so
     * key order does not matter.
     */
    private static final JSONObject OK = JSON.parseObject("{\"result\":true,\"msg\":\"\"}");

    /** Starts the app and lets the page sync contacts on load, as the main URL asks. */
    private Page synced() {
        Page page = new Page(startApp());
        assertEquals(OK, page.await("syncContact", null));
        return page;
    }

    /** The same user changes a contact from another client. */
    private void elsewhere(String op, long aid, String note) {
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads. onError fails the test with the server's message.
        boolean[] done = {false};
        new ContactApi(AppConfig.getUid(), aid, note, "0").sendRequest("/geeputao/contact/" + op, new Response() {
            @Override public void onSuccess(ResponseResult r) { done[0] = true; }
            @Override public void onError(Integer c, String m) { fail(m); }
        });
        waitFor(op, () -> done[0]);
    }

    /** Sends a page call and logs the user out once the backend has it, before its answer is handled. */
    private static Object logoutWhileInFlight(Page page, String method, Object data, String path) throws InterruptedException {
        waitFor("database idle", () -> dbIdle() && ContactManager.getInstance().globalSeq >= 0); // Room deadlocks closing mid-query
        // Count before the call, so the loop below can tell when this call's request has reached
        // the server.
        int n = server.count(path);
        String cb = page.callAsync(method, data);
        // Polls every 5 ms for up to 20 s of wall time. The logout happens only once the server
        // has counted the request, so it lands while the page is still waiting for the answer.
        for (long end = System.currentTimeMillis() + 20000; server.count(path) == n; Thread.sleep(5))
            if (System.currentTimeMillis() > end) fail("no " + path);
        CommonUtils.logout(null);
        return page.result(cb);
    }

    /**
     * Casts the reply to a JSONArray of objects and keeps each id in order. A reply that is not an
     * array throws ClassCastException.
     */
    private static List<Long> ids(Object list) {
        List<Long> ids = new ArrayList<>();
        for (Object o : (JSONArray) list) ids.add(((JSONObject) o).getLong("id"));
        return ids;
    }

    /**
     * The keyword is pasted into the JSON text as is, so it must not contain quotes or
     * backslashes.
     */
    private static JSONArray search(Page page, String keyword) {
        return (JSONArray) page.await("queryContactFtsWithSnippet", JSON.parseObject("{\"ps\":10,\"pn\":1,\"keyword\":\"" + keyword + "\"}"));
    }

    /**
     * Returns null when the page finds no such contact, for example after a delete.
     */
    private static JSONObject contact(Page page, long id) {
        JSONArray a = (JSONArray) page.await("queryContacts", Arrays.asList(id));
        return a.isEmpty() ? null : a.getJSONObject(0);
    }

    @Test
    public void firstSyncPagesThroughAllAndBeginsSessions() {
        Page page = new Page(startApp());
        int n = server.count(SYNC);
        assertEquals(OK, page.await("syncContact", null));
        assertEquals(2, server.count(SYNC) - n); // 4 contacts, batches of 3: pending, then the rest
        assertEquals(Arrays.asList(10001L, 10003L, 10002L, 10000L), ids(page.await("queryContacts", ALL))); // a b l x
        // Each synced contact gets a chat session: exactly these four, no more.
        List<Long> sessions = ids(page.await("queryChatSession", null));
        assertTrue(sessions.toString(), sessions.containsAll(Arrays.asList(10000L, 10001L, 10002L, 10003L)) && sessions.size() == 4);
    }

    @Test
    public void laterSyncFetchesOnlyChangesAndDropsDeletedContact() {
        synced();
        // Renames 10001 and deletes 10003 on the server, then ends the process so the next start
        // syncs from what was stored.
        elsewhere("update", 10001, "艾丽斯");
        elsewhere("delete", 10003, null);
        endProcess();

        Page page = new Page(startApp());
        int n = server.count(SYNC);
        assertEquals(OK, page.await("syncContact", null));
        assertEquals(1, server.count(SYNC) - n); // from the stored seq; from 0 it would take two batches
        // 10003 drops out, and the remaining contacts keep their order.
        assertEquals(Arrays.asList(10001L, 10002L, 10000L), ids(page.await("queryContacts", ALL)));
        assertEquals("艾丽斯", contact(page, 10001).getString("showNick"));
        // The deleted contact's session goes too, and the renamed contact's session nick follows
        // the new note.
        assertNull(page.await("queryChatSessionById", 10003));
        assertEquals("艾丽斯", ((JSONObject) page.await("queryChatSessionById", 10001)).getString("nick"));
    }

    @Test
    public void addedContactIsStoredAndListedAfterLetters() {
        Page page = synced();
        JSONObject r = (JSONObject) page.await("addContact", 10004);
        assertTrue(r.toString(), r.getBooleanValue("result"));
        // The reply's msg is itself a JSON string that describes the added contact.
        assertEquals("42号机器人", JSON.parseObject(r.getString("msg")).getString("nick"));
        assertEquals(Arrays.asList(10001L, 10003L, 10002L, 10000L, 10004L), ids(page.await("queryContacts", ALL))); // '#' last
        assertEquals("42号机器人", ((JSONObject) page.await("queryChatSessionById", 10004)).getString("nick"));
    }

    @Test
    public void renameSetsNoteAndSearchMarksMatchesLettersFirst() {
        Page page = synced();
        page.await("addContact", 10004);
        JSONObject r = (JSONObject) page.await("updateContact", JSON.parseObject("{\"cid\":10001,\"nick\":\"机器猫\"}"));
        // A rename is stored as the note. The note also becomes the session nick.
        assertEquals("机器猫", JSON.parseObject(r.getString("msg")).getString("note"));
        assertEquals("机器猫", contact(page, 10001).getString("note"));
        assertEquals("机器猫", ((JSONObject) page.await("queryChatSessionById", 10001)).getString("nick"));

        // Search marks each match in the snippet with gwd tags. The note 机器猫 matches 10001 and the
        // nick 42号机器人 matches 10004.
        JSONArray found = search(page, "机器");
        assertEquals(Arrays.asList(10001L, 10004L), ids(found)); // j before #
        assertEquals("<gwd>机器</gwd>猫", found.getJSONObject(0).getString("snippet"));
        assertEquals("42号<gwd>机器</gwd>人", found.getJSONObject(1).getString("snippet"));
        assertEquals(0, search(page, "alice").size());
    }

    @Test
    public void deleteRemovesContactAndSession() {
        Page page = synced();
        JSONObject r = (JSONObject) page.await("deleteContact", 10003);
        // For a deleted contact the reply's msg JSON carries status -1.
        assertEquals(-1, JSON.parseObject(r.getString("msg")).getIntValue("status"));
        assertNull(contact(page, 10003));
        assertNull(page.await("queryChatSessionById", 10003));
        assertEquals(0, search(page, "bob").size());
    }

    @Test
    public void detailRefreshesAtMostEveryFiveMinutesUnlessForced() {
        Page page = synced();
        // Changes the note on the server so a real detail fetch can be told apart from a cached
        // one.
        elsewhere("update", 10000, "助理");
        int n = server.count(DETAIL);
        // The fetched note may be stored after await returns, hence the wait. A second call within
        // five minutes sends no request, so the count stays 1. forceSync skips that check and
        // makes it 2.
        page.await("contactDetail", JSON.parseObject("{\"cid\":10000}"));
        waitFor("detail stored", () -> "助理".equals(contact(page, 10000).getString("note")));
        page.await("contactDetail", JSON.parseObject("{\"cid\":10000}"));
        assertEquals(1, server.count(DETAIL) - n);
        page.await("contactDetail", JSON.parseObject("{\"cid\":10000,\"forceSync\":true}"));
        assertEquals(2, server.count(DETAIL) - n);
    }

    @Test
    public void failedRequestsTellThePageWhy() {
        Page page = new Page(startApp());
        // An unknown id returns result false along with the server's message.
        assertEquals(JSON.parseObject("{\"result\":false,\"msg\":\"没有这个联系人\"}"), page.await("addContact", 99999));
        // Makes only the next sync request fail. The page reports msg starting with sync error:-1.
        server.failNext(SYNC);
        JSONObject r = (JSONObject) page.await("syncContact", null);
        assertEquals(false, r.getBoolean("result"));
        assertTrue(r.getString("msg"), r.getString("msg").startsWith("sync error:-1"));
    }

    @Test
    public void contactWithEmptyNickIsAddedUnderHash() {
        // Adds a stub contact with an empty nick before start. The finally block removes it so
        // later tests see the usual set of contacts.
        server.contacts.put(10005L, JSON.parseObject("{\"id\":10005,\"nick\":\"\",\"talk\":false,\"creatorId\":2,\"aiseq\":1}"));
        try {
            Page page = synced();
            JSONObject r = (JSONObject) page.await("addContact", 10005);
            assertTrue(r.toString(), r.getBooleanValue("result"));
            // An empty nick files the contact under '#', and its session nick is an empty string,
            // not null.
            assertEquals("#", contact(page, 10005).getString("firstChar"));
            assertEquals("", ((JSONObject) page.await("queryChatSessionById", 10005)).getString("nick"));
        } finally {
            server.contacts.remove(10005L);
        }
    }

    @Test
    public void pageHearsBackWhenUserLogsOutMidRequestOrHasNoContacts() throws InterruptedException {
        Page page = synced();
        // Saves the uid and token so the same user can log back in after each forced logout.
        String uid = AppConfig.getUid(), token = AppConfig.getToken();
        JSONObject relogin = JSON.parseObject("{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\"}");
        // Gives the coming sync a server change to fetch.
        elsewhere("update", 10002, "太白");
        JSONObject r = (JSONObject) logoutWhileInFlight(page, "syncContact", null, SYNC); // nothing could be stored
        assertEquals(false, r.getBoolean("result"));
        // Logs back in before each next call, because the forced logout ended the session.
        page.await("onUidToken", relogin);
        assertEquals(false, ((JSONObject) logoutWhileInFlight(page, "addContact", 10004, "/api/v1/geeputao/contact/add")).getBoolean("result"));
        page.await("onUidToken", relogin);
        r = (JSONObject) logoutWhileInFlight(page, "updateContact", JSON.parseObject("{\"cid\":10001,\"nick\":\"机器猫\"}"), "/api/v1/geeputao/contact/update");
        assertEquals(false, r.getBoolean("result"));
        page.await("onUidToken", relogin);
        assertEquals(false, ((JSONObject) logoutWhileInFlight(page, "deleteContact", 10003, "/api/v1/geeputao/contact/delete")).getBoolean("result"));

        // A new user with no contacts. putIfAbsent keeps any user already stored under that uid.
        BackendServer.User empty = new BackendServer.User();
        empty.uid = "29998";
        empty.token = "t29998";
        server.users.putIfAbsent(empty.uid, empty);
        page.await("onUidToken", JSON.parseObject("{\"uid\":\"29998\",\"token\":\"t29998\"}"));
        assertEquals(OK, page.await("syncContact", null)); // first sync with no contacts at all
    }
}
