/*
 * Tests the chat bridge end to end against a stub backend. Each test opens the app and waits until
 * the red-limit config is loaded and a socket is registered with the server. It then drives page
 * calls, or pushes raw frames from the server, and inspects what the page was handed back. Results
 * are filtered by assistant id (aid), so one test can check accumulation, routing, stopping,
 * images, reconnects and logout. The server's frameDelayMs is shared state, so the test that
 * raises it puts it back in a finally block.
 */
package com.talbeto.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.stub.BackendServer;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ChatTest extends BrainTestBase {
    private WebViewActivity main;
    private Page page;

    /**
     * Must run first in every test here, because it sets main and page, which all the helpers
     * below read. It waits until the server holds a socket for the current uid and WSManager
     * reports status 9, so each test starts from a registered connection.
     */
    private void open() {
        main = startApp();
        page = new Page(main);
        waitFor("red-limit config", () -> RedLimitHelper.redLimitResult != null);
        waitFor("socket", () -> !server.users.get(AppConfig.getUid()).sockets.isEmpty() && WSManager.getInstance().getStatus() == 9);
        shadowOf(Looper.getMainLooper()).idle(); // the page hears of it a turn later
    }

    /**
     * Builds a JSONObject from alternating key and value arguments. The true flag makes fastjson
     * keep insertion order, so the toJSONString output follows the order the keys were given. Keys
     * must be Strings, and an odd argument count throws on the last key.
     */
    private static JSONObject msg(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Takes the first argument of each chatResult the page handled, in handling order, and keeps
     * those whose aid equals the given id. getLongValue yields 0 for a missing aid, so passing 0
     * would also match frames that have no aid.
     */
    private List<JSONObject> results(long aid) {
        return page.handled("chatResult").stream().map(a -> a.getJSONObject(0))
                .filter(r -> r.getLongValue("aid") == aid).collect(Collectors.toList());
    }

    /**
     * Returns the newest result for the assistant, or null before any arrives. Callers check for
     * null before reading fields.
     */
    private JSONObject last(long aid) {
        List<JSONObject> r = results(aid);
        return r.isEmpty() ? null : r.get(r.size() - 1);
    }

    /**
     * The header is prepended with no separator, so push("0001", {aid:7}) sends the text
     * 0001{"aid":7}.
     */
    private void push(String hdr, JSONObject m) {
        server.push(AppConfig.getUid(), hdr + m.toJSONString());
    }

    /**
     * The stub answers in several frames. Each content must extend the one before it (the whole
     * text so far, not deltas), the last must be finished, and the first carries replyIds [501],
     * which ties it to the sent message.
     */
    @Test
    public void chatStreamsAccumulatedReplyAfterAck() {
        open();
        page.call("sendChat", msg("aid", 10000, "msgid", 501, "content", "你好吗"));
        assertEquals(501, page.awaitHandled("chatAck", 1).getJSONObject(0).getLongValue("msgid"));
        waitFor("finished reply", () -> last(10000) != null && last(10000).getBooleanValue("finish"));
        List<JSONObject> r = results(10000);
        assertEquals("你说的是「你好吗」，一共3个字。", r.get(r.size() - 1).getString("content"));
        // More than two results shows the reply arrived in pieces rather than in one frame.
        assertTrue(r.size() > 2);
        for (int i = 1; i < r.size(); i++) assertTrue(r.get(i).getString("content").startsWith(r.get(i - 1).getString("content")));
        assertEquals("[501]", r.get(0).getJSONArray("replyIds").toJSONString());
    }

    @Test
    public void stopEndsStreamAndIgnoresLaterFrames() {
        open();
        // Slows frames to 300 ms so the stop lands between frames. The finally block sets it back
        // to 40.
        server.frameDelayMs = 300;
        try {
            page.call("sendChat", msg("aid", 10001, "msgid", 502, "content", "请给我讲一个很长很长很长的故事吧"));
            waitFor("first part", () -> last(10001) != null);
            page.call("stopGenerate", msg("aid", 10001, "istalk", false));
            waitFor("stopped", () -> last(10001).getBooleanValue("finish"));
            // The stop must also reach the server as a frame with finish true and member 0,
            // compared as an exact string.
            waitFor("finish sent", () -> server.wsReceived.contains("0001{\"aid\":10001,\"finish\":true,\"member\":0,\"type\":\"chat\"}"));
        } finally {
            server.frameDelayMs = 40;
        }
        JSONObject end = last(10001);
        int n = results(10001).size();
        // The stopped reply is a cut-off prefix of the full answer: it has the opening words but
        // not the closing full stop.
        assertTrue(end.getString("content").startsWith("你说的是") && !end.getString("content").endsWith("。"));
        // A late frame for the stopped message, even one with finish true, must be dropped. The
        // frame for aid 10002 is sent after it, so once that one shows up the late frame has been
        // processed, and the count for 10001 must not have changed.
        push("0001", msg("aid", 10001, "msgid", end.getLong("msgid"), "type", "chat", "content", "迟到", "finish", true));
        push("0001", msg("aid", 10002, "msgid", 9, "type", "chat", "content", "x", "finish", true));
        waitFor("other reply", () -> last(10002) != null);
        assertEquals(n, results(10001).size());
    }

    @Test
    public void framesRoutedByAssistantAndMessage() {
        open();
        // aid 7 and aid 8 interleave, and 9001 is left unfinished when 9003 arrives for the same
        // aid.
        push("0001", msg("aid", 7, "msgid", 9001, "type", "chat", "content", "ab", "finish", false));
        push("0001", msg("aid", 8, "msgid", 9002, "type", "chat", "content", "xy", "finish", true));
        push("0001", msg("aid", 7, "msgid", 9003, "type", "chat", "content", "cd", "finish", true));
        // This ack frame has no aid and is expected to produce no chatAck. Only the ack at the
        // next line, which has aid 7, should reach the page.
        push("0002", msg("msgid", 9003, "pending", 0));
        push("0002", msg("aid", 7, "msgid", 9004, "pending", 0));
        // A frame carrying errCode is expected to reach the page as a systemMsg with its content.
        push("0003", msg("type", "chat", "aid", 7, "msgid", 9004, "errCode", 10000, "content", "服务忙"));
        waitFor("frames", () -> results(7).size() >= 3 && page.handled("systemMsg").size() >= 1);
        assertEquals("[{\"msgid\":9002,\"content\":\"xy\",\"finish\":true}]", pick(results(8)));
        // The new message 9003 closes the open 9001 first: 9001 is reported again with content ab
        // and finish true, and only then is 9003 shown.
        assertEquals("[{\"msgid\":9001,\"content\":\"ab\",\"finish\":false},{\"msgid\":9001,\"content\":\"ab\",\"finish\":true},"
                + "{\"msgid\":9003,\"content\":\"cd\",\"finish\":true}]", pick(results(7)));
        List<JSONArray> acks = page.handled("chatAck");
        assertEquals(1, acks.size());
        assertEquals(9004, acks.get(0).getJSONObject(0).getLongValue("msgid"));
        assertEquals("服务忙", page.handled("systemMsg").get(0).getJSONObject(0).getString("content"));
    }

    /**
     * Reduces each result to msgid, content and finish, in that order, and joins them into one
     * JSON array string, so routing can be checked with a single equality.
     */
    private static String pick(List<JSONObject> rs) {
        return rs.stream().map(r -> msg("msgid", r.get("msgid"), "content", r.get("content"), "finish", r.get("finish")).toJSONString())
                .collect(Collectors.joining(",", "[", "]"));
    }

    @Test
    public void imageReplyIsSavedToFileServer() {
        open();
        // A prompt ending in 64x48 makes the stub answer with an image of that size.
        page.call("sendChat", msg("aid", 10003, "msgid", 503, "content", "画一只红色的猫 64x48"));
        waitFor("saved image", () -> results(10003).size() >= 2);
        List<JSONObject> r = results(10003);
        // The first result is a placeholder with no content that already gives the width. The
        // second carries type image, the echoed prompt, and a relative file name of an 8-digit
        // folder plus 32 hex characters and .png.
        assertEquals(null, r.get(0).getString("content"));
        assertEquals(64, r.get(0).getIntValue("width"));
        assertEquals("image", r.get(1).getString("type"));
        assertEquals("画一只红色的猫 64x48", r.get(1).getString("prompt"));
        String name = r.get(1).getString("content");
        assertTrue(name, name.matches("\\d{8}/[0-9a-f]{32}\\.png"));
        // The named file must exist under the user's file-server directory and not be empty.
        File f = new File(CommonUtils.getFileServerForUser(AppApplication.getInstance()), name);
        assertTrue(f.length() > 0);
    }

    @Test
    public void imageCaptionArrivesOverSocket() throws Exception {
        open();
        File img = new File(main.getCacheDir(), "cap.png");
        // Writes a real 40x30 PNG so the stub can report its size and byte length in the caption.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", img);
        // The call itself returns true at once. The caption arrives later over the socket as
        // imageCaptionResult, with status 0.
        assertEquals(true, page.await("imageCaption", img.getAbsolutePath()));
        JSONObject cap = page.awaitHandled("imageCaptionResult", 1).getJSONObject(0);
        assertEquals("一张40x30的图片，" + img.length() + "字节", cap.getString("result"));
        assertEquals(0, cap.getIntValue("status"));
    }

    @Test
    public void dropReportsStatusAndReconnects() throws Exception {
        open();
        // Counts the statuses already seen so that only those after the drop are compared.
        int n = page.handled("wsStatus").size();
        server.dropSockets();
        waitFor("reconnected", () -> page.handled("wsStatus").size() >= n + 2);
        // Exactly one false then one true must follow, that is, one disconnect and one reconnect.
        // A chat afterwards must still complete on the new socket.
        assertEquals("[[false], [true]]", page.handled("wsStatus").subList(n, n + 2).toString());
        page.call("sendChat", msg("aid", 10004, "msgid", 504, "content", "在吗"));
        waitFor("reply", () -> last(10004) != null && last(10004).getBooleanValue("finish"));
    }

    @Test
    public void loginAgainWhileConnectedKeepsOneConnection() {
        open();
        BackendServer.User u = server.users.get(AppConfig.getUid());
        Object old = u.sockets.get(0);
        int n = page.handled("wsStatus").size();
        // Logging in again with the same uid and token while connected must swap the socket: the
        // old one leaves the server's list and a new one appears.
        assertNull(page.await("onUidToken", msg("uid", u.uid, "token", u.token)));
        waitFor("new socket", () -> !u.sockets.isEmpty() && !u.sockets.contains(old) && page.handled("wsStatus").size() > n);
        long end = SystemClock.uptimeMillis() + 3000; // past the old socket's reconnect delay
        // Waits on the emulated uptime clock. A reconnect from the old socket would show up after
        // this as an extra status or a second socket.
        waitFor("3 s", () -> SystemClock.uptimeMillis() > end);
        assertEquals("[[true]]", page.handled("wsStatus").subList(n, page.handled("wsStatus").size()).toString());
        assertEquals(1, u.sockets.size());
        assertEquals(9, WSManager.getInstance().getStatus());
    }

    @Test
    public void tokenChangeLogsOut() {
        open();
        // The 0005 frame is expected to end the app.
        server.push(AppConfig.getUid(), "0005{}");
        // The waitFor condition is never true, so the only way out is the AppExit thrown while the
        // looper runs. The activity must then be finishing.
        assertThrows(AppExit.class, () -> waitFor("exit", () -> false));
        assertTrue(main.isFinishing());
    }
}
