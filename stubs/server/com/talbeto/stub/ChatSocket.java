/* Stand-in for the app's backend (HTTP API + WebSocket), for runs and tests on this machine: one user's WebSocket
 * (/websock_m/geeputao). Frames are a 4-digit header + JSON: a 0001 chat is acked (0002) and answered with
 * a reply computed from it, streamed in increments (or one image frame for "画…"/"draw…"); a 0001 with finish stops
 * that reply; 0004 opens a talk session. Pings are answered by okhttp itself. */
package com.talbeto.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static com.talbeto.stub.BackendServer.obj;

class ChatSocket extends WebSocketListener {
    private static final Pattern SIZE = Pattern.compile("(\\d{2,4})\\s*[xX×*]\\s*(\\d{2,4})");
    private static final String[][] COLOURS = {{"红", "red", "e03030"}, {"绿", "green", "30a040"}, {"蓝", "blue", "3050e0"},
            {"黄", "yellow", "f0d020"}, {"紫", "purple", "8040b0"}, {"黑", "black", "000000"}, {"白", "white", "ffffff"}};

    private final BackendServer srv;
    private final BackendServer.User user;
    final String token;
    private volatile WebSocket ws;
    private final Map<String, AtomicBoolean> streams = new ConcurrentHashMap<>(); // "aid|type" -> stop flag

    ChatSocket(BackendServer srv, BackendServer.User user) {
        this.srv = srv;
        this.user = user;
        this.token = user.token;
    }

    void send(String frame) {
        WebSocket w = ws;
        if (w != null) w.send(frame);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        ws = webSocket;
        user.sockets.add(this);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
        user.sockets.remove(this);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        user.sockets.remove(this);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        user.sockets.remove(this);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        srv.wsReceived.add(text);
        if (text.startsWith("0004")) {
            send("0004" + obj("aid", JSON.parseObject(text.substring(4)).get("aid")).toJSONString());
        } else if (text.startsWith("0001")) {
            chat(JSON.parseObject(text.substring(4)));
        }
    }

    private void chat(JSONObject m) {
        Object aid = m.get("aid"), msgid = m.get("msgid");
        String type = "talk".equals(m.getString("type")) ? "talk" : "chat";
        String key = aid + "|" + type, content = m.getString("content") == null ? "" : m.getString("content").trim();
        AtomicBoolean prev = streams.remove(key);
        if (prev != null) prev.set(true);
        if (m.getBooleanValue("finish")) return;

        send("0002" + obj("aid", aid, "msgid", msgid, "pending", 0, "member", m.get("member")).toJSONString());
        List<Object> replyIds = msgid == null ? Collections.emptyList() : Collections.singletonList(msgid);
        long reply = srv.nextId();
        if (type.equals("chat") && (content.startsWith("画") || content.toLowerCase().startsWith("draw"))) {
            Matcher sz = SIZE.matcher(content);
            boolean sized = sz.find();
            int w = sized ? Integer.parseInt(sz.group(1)) : 256, h = sized ? Integer.parseInt(sz.group(2)) : 256;
            String rgb = String.format("%06x", content.hashCode() & 0xffffff);
            for (String[] c : COLOURS) if (content.contains(c[0]) || content.toLowerCase().contains(c[1])) rgb = c[2];
            send("0001" + obj("aid", aid, "msgid", reply, "type", "image", "subtype", "url",
                    "content", srv.url() + "/gen.png?w=" + w + "&h=" + h + "&rgb=" + rgb, "width", w, "height", h,
                    "prompt", content, "finish", true, "replyIds", replyIds, "tm", System.currentTimeMillis()).toJSONString());
            return;
        }
        int n = content.codePointCount(0, content.length());
        String answer = type.equals("talk") ? "我听到你说：" + content + "。这句话有" + n + "个字，还想聊点什么？"
                : "你说的是「" + content + "」，一共" + n + "个字。";
        AtomicBoolean stop = new AtomicBoolean();
        streams.put(key, stop);
        srv.executor.submit(() -> {
            int[] cps = answer.codePoints().toArray();
            try {
                for (int i = 0; i < cps.length && !stop.get(); i += 4) {
                    boolean last = i + 4 >= cps.length;
                    send("0001" + obj("aid", aid, "msgid", reply, "type", type, "content", new String(cps, i, Math.min(4, cps.length - i)),
                            "finish", last, "replyIds", replyIds, "tm", System.currentTimeMillis()).toJSONString());
                    if (!last) Thread.sleep(srv.frameDelayMs);
                }
            } catch (InterruptedException ignored) {
            }
            streams.remove(key, stop);
        });
    }
}
