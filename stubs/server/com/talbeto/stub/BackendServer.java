/* Stand-in for the app's backend (HTTP API + WebSocket), for runs and tests on this machine: an okhttp MockWebServer on
 * loopback speaking the contract (request fields = Base64Diy JSON in the `data` query parameter, the whole
 * reply Base64Diy-coded when the request has `benc: both`), with real state: users by device code, tokens, red-limit
 * config, contacts, event seq, reports, uploads, documents. Data it offers: contacts.json and web/<ver>/ under
 * stubs/server/data (or -Dbrain.stub.data). The WebSocket side is ChatSocket. */
package com.talbeto.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.utils.Base64DiyCodeHelper;

import org.apache.commons.fileupload.MultipartStream;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ServerSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final Object NONE = new Object(); // reply without `result` (String.class endpoints)
    private static final int SYNC_BATCH = 3;
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

    public static class User {
        public String uid, token, device, deviceInfo, realName, realCode;
        public JSONObject redLimit;          // null: redLimitDefault
        public int seq;                      // last accepted event seq
        long cseq;                           // contact change counter
        final Map<Long, JSONObject> contacts = new LinkedHashMap<>(); // aid -> {seq, status, note}
        public final List<ChatSocket> sockets = new CopyOnWriteArrayList<>();
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final MockWebServer server = new MockWebServer();
    private final List<Socket> accepted = new CopyOnWriteArrayList<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final Set<String> failOnce = ConcurrentHashMap.newKeySet();
    private final AtomicLong ids = new AtomicLong(100000);
    final ExecutorService executor = Executors.newCachedThreadPool();

    // state, readable and settable by tests
    public final Map<String, User> users = new ConcurrentHashMap<>();                 // by uid
    public final Map<Long, JSONObject> contacts = new LinkedHashMap<>();              // AI contacts offered
    public final TreeMap<String, Map<String, byte[]>> bundles = new TreeMap<>();      // web bundles: ver -> path -> bytes
    public volatile JSONObject redLimitDefault = JSON.parseObject(
            "{\"person_check\":false,\"contentFilter\":false,\"young_game_time\":\"20:00-21:00\",\"holiday\":\"\"}");
    public volatile JSONObject sysConfig = JSON.parseObject("{\"config_refresh\":600,\"position\":{}}");
    public volatile String signSecret = "YOUR_SIGN_SECRET";                   // event hash secret the server expects
    public final List<JSONObject> bugReports = new CopyOnWriteArrayList<>(); // fields (+ "archive": byte[] of the file part)
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();     // accepted events
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();     // preupload: file name -> bytes
    public final Map<Long, JSONObject> docs = new ConcurrentHashMap<>();      // train documents, "status": prepared|ok|failed
    public final List<String> wsReceived = new CopyOnWriteArrayList<>();      // every frame clients sent
    public volatile long frameDelayMs = 40;                                   // between streamed reply frames

    public BackendServer() throws IOException {
        File data = new File(System.getProperty("brain.stub.data", "stubs/server/data"));
        for (Object o : JSON.parseArray(new String(Files.readAllBytes(new File(data, "contacts.json").toPath()), UTF_8))) {
            contacts.put(((JSONObject) o).getLong("id"), (JSONObject) o);
        }
        File[] vers = new File(data, "web").listFiles(File::isDirectory);
        for (File v : vers == null ? new File[0] : vers) {
            Path root = v.toPath();
            Map<String, byte[]> files = new TreeMap<>();
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    files.put(root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
                }
            }
            bundles.put(v.getName(), files);
        }
        QUIET.setLevel(Level.WARNING); // no log line per request
        server.setServerSocketFactory(new ServerSocketFactory() { // keeps accepted sockets so dropSockets() can cut them
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket s = super.accept();
                        accepted.add(s);
                        return s;
                    }
                };
            }
            @Override public ServerSocket createServerSocket(int p) throws IOException { throw new IOException("unused"); }
            @Override public ServerSocket createServerSocket(int p, int b) throws IOException { throw new IOException("unused"); }
            @Override public ServerSocket createServerSocket(int p, int b, InetAddress a) throws IOException { throw new IOException("unused"); }
        });
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return handle(r);
            }
        });
    }

    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        server.start(InetAddress.getByName("localhost"), port);
    }

    public String url() {
        return "http://localhost:" + server.getPort();
    }

    public void shutdown() throws IOException {
        executor.shutdownNow();
        server.shutdown();
    }

    // ---- test hooks
    public int count(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    /** The next request to this path gets HTTP 500. */
    public void failNext(String path) {
        failOnce.add(path);
    }

    public void setRedLimit(String uid, JSONObject cfg) {
        users.get(uid).redLimit = cfg;
    }

    /** Sends a raw frame (header + JSON) to every open WebSocket of the user. */
    public void push(String uid, String frame) {
        for (ChatSocket s : users.get(uid).sockets) s.send(frame);
    }

    /** Cuts every open connection, WebSockets included (clients see a failure). */
    public void dropSockets() throws IOException {
        for (Socket s : accepted) s.close();
        accepted.clear();
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // ---- HTTP
    private synchronized MockResponse handle(RecordedRequest r) {
        HttpUrl u = r.getRequestUrl();
        String path = u.encodedPath();
        hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        if (failOnce.remove(path)) return new MockResponse().setResponseCode(500);
        try {
            if (path.equals("/websock_m/geeputao")) {
                User us = users.get(String.valueOf(u.queryParameter("uid")));
                if (us == null || !us.token.equals(u.queryParameter("token"))) return new MockResponse().setResponseCode(401);
                return new MockResponse().withWebSocketUpgrade(new ChatSocket(this, us));
            }
            if (path.startsWith("/bundles/") && path.endsWith(".tar.gz")) {
                Map<String, byte[]> files = bundles.get(path.substring(9, path.length() - 7));
                return files == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setHeader("Content-Type", "application/gzip").setBody(new Buffer().write(tarGz(files)));
            }
            if (path.equals("/gen.png")) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(
                        Integer.parseInt(u.queryParameter("w")), Integer.parseInt(u.queryParameter("h")),
                        Integer.parseInt(u.queryParameter("rgb"), 16))));
            }
            if (path.startsWith("/page/")) { // a page whose <title> is its last path segment
                String t = u.pathSegments().get(1);
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<!DOCTYPE html>\n"
                        + "<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1></body></html>");
            }
            Req q = new Req(r);
            JSONObject env = obj("code", 200);
            try {
                Object res = api(path, q);
                if (res == null) return new MockResponse().setResponseCode(404);
                if (res != NONE) env.put("result", res);
            } catch (Fail f) {
                env = obj("code", f.code, "codemsg", f.getMessage());
            }
            String body = env.toJSONString();
            boolean enc = "both".equals(r.getHeader("benc"));
            return new MockResponse().setHeader("Content-Type", enc ? "text/plain; charset=utf-8" : "application/json; charset=utf-8")
                    .setBody(enc ? Base64DiyCodeHelper.encode(body) : body);
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private Object api(String path, Req q) throws IOException {
        switch (path) {
            case "/api/v1/sessions/create_oauth2": return login(q);
            case "/api/v1/user/echo": {
                User u = users.get(String.valueOf(q.s("uid")));
                if (u == null || !u.token.equals(q.r.getHeader("A-Token-Header"))) throw new Fail(401, "token invalid");
                return NONE;
            }
            case "/api/v1/multigames/version_info":
                return obj("gtype", q.s("gtype"), "channel", q.s("channel"), "target_os", q.s("target_os"), "ver", q.r.getHeader("appver"));
            case "/api/v1/user/device":
                who(q).deviceInfo = q.s("info");
                return true;
            case "/api/v1/red/fetch_limit": {
                User u = who(q);
                return u.redLimit != null ? u.redLimit : redLimitDefault;
            }
            case "/api/v1/user/real_auth": {
                User u = who(q);
                if (q.s("name") == null || q.s("name").trim().isEmpty()) throw new Fail(400, "姓名不能为空");
                if (!validId(q.s("code"))) throw new Fail(400, "身份证号码无效");
                u.realName = q.s("name");
                u.realCode = q.s("code");
                return true;
            }
            case "/api/v1/multigames/web_version": {
                List<JSONObject> list = new ArrayList<>();
                for (String v : bundles.tailMap(q.s("webver") == null ? "" : q.s("webver"), false).keySet()) {
                    list.add(obj("ver", v, "url", url() + "/bundles/" + v + ".tar.gz"));
                }
                return obj("gtype", q.s("gtype"), "list", list);
            }
            case "/api/v1/multigames/sys_config": return sysConfig;
            case "/api/v1/multigames/seq": return who(q).seq;
            case "/api/v1/multigames/event": {
                User u = who(q);
                int seq = q.p.getIntValue("seq");
                if (!md5(u.uid + q.s("seq") + signSecret).equals(q.s("hash"))) throw new Fail(403, "hash error");
                u.seq = Math.max(u.seq, seq);
                events.add(q.p);
                return obj("seq", seq);
            }
            case "/api/v1/multigames/bug_report": {
                JSONObject rep = (JSONObject) q.p.clone();
                byte[] archive = q.files.get("file");
                if (archive != null && archive.length > 0) rep.put("archive", archive);
                bugReports.add(rep);
                return NONE;
            }
            case "/api/v1/geeputao/img_rec": return caption(q);
            case "/preupload": {
                if (!q.files.containsKey("file")) throw new Fail(400, "no file");
                uploads.put(q.names.get("file"), q.files.get("file"));
                return NONE;
            }
            case "/api/v1/brain/train/prepare": {
                if (q.s("aid") == null || q.s("name") == null) throw new Fail(400, "参数错误");
                if ("file".equals(q.s("type")) && !q.s("name").matches("(?i).+\\.(pdf|txt|docx|pptx|epub)")) throw new Fail(415, "不支持的文件类型");
                long did = nextId();
                docs.put(did, obj("did", did, "uid", who(q).uid, "aid", q.p.getLong("aid"), "type", q.s("type"),
                        "name", q.s("name"), "size", q.p.getLong("size"), "status", "prepared"));
                return did;
            }
            case "/api/v1/brain/train/upload_ok": {
                JSONObject d = docs.get(q.p.getLong("did"));
                if (d == null || q.s("fname") == null || !uploads.containsKey(q.s("fname"))) throw new Fail(404, "文件未上传");
                d.put("status", "ok");
                d.put("fname", q.s("fname"));
                return true;
            }
            case "/api/v1/brain/train/upload_fail": {
                JSONObject d = docs.get(q.p.getLong("did"));
                if (d != null) d.put("status", "failed");
                return true;
            }
            default:
                return path.startsWith("/api/v1/geeputao/contact/") ? contact(path.substring(25), q) : null;
        }
    }

    private User who(Req q) {
        String uid = q.s("uid"), token = q.r.getHeader("A-Token-Header");
        User u = uid != null ? users.get(uid)
                : users.values().stream().filter(x -> x.token.equals(token)).findFirst().orElse(null);
        if (u == null) throw new Fail(401, "no such user");
        return u;
    }

    private Object login(Req q) {
        String code = q.s("code");
        if (code == null || !md5(q.s("gtype") + code + "YOUR_LOGIN_HASH_SALT").equals(q.s("hash"))) throw new Fail(403, "hash error");
        User u = users.values().stream().filter(x -> code.equals(x.device)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(20001 + users.size());
            u.device = code;
            for (JSONObject c : contacts.values()) if (c.getBooleanValue("preset")) u.contacts.put(c.getLong("id"), obj("seq", ++u.cseq, "status", 0));
            users.put(u.uid, u);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        for (ChatSocket s : u.sockets) if (!s.token.equals(u.token)) s.send("0005{}"); // logged in elsewhere
        return obj("id", u.uid, "atoken", u.token);
    }

    private Object caption(Req q) throws IOException {
        User u = who(q);
        byte[] img = q.files.get("file");
        if (img == null) throw new Fail(400, "no file");
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img));
        String text = bi == null ? "无法识别的图片，" + img.length + "字节"
                : String.format("一张%dx%d的图片，%d字节", bi.getWidth(), bi.getHeight(), img.length);
        String frame = "0006" + obj("aid", q.p.getLong("aid"), "msgid", q.p.getLong("msgid"), "status", bi == null ? -1 : 0,
                "result", text, "taskid", "t" + nextId()).toJSONString();
        executor.submit(() -> {
            try {
                Thread.sleep(frameDelayMs);
            } catch (InterruptedException e) {
                return;
            }
            for (ChatSocket s : u.sockets) s.send(frame);
        });
        return NONE;
    }

    private Object contact(String op, Req q) {
        User u = who(q);
        if (op.equals("sync")) {
            long after = q.s("seq") == null ? 0 : Long.parseLong(q.s("seq"));
            List<JSONObject> all = u.contacts.entrySet().stream().filter(e -> e.getValue().getLongValue("seq") > after)
                    .sorted((a, b) -> Long.compare(a.getValue().getLongValue("seq"), b.getValue().getLongValue("seq")))
                    .map(e -> item(u, e.getKey())).collect(Collectors.toList());
            return obj("list", all.subList(0, Math.min(SYNC_BATCH, all.size())), "pending", all.size() > SYNC_BATCH);
        }
        Long aid = q.p.getLong("aid");
        JSONObject st = u.contacts.get(aid);
        boolean mine = st != null && st.getIntValue("status") != -1;
        switch (op) {
            case "add":
                if (!contacts.containsKey(aid)) throw new Fail(404, "没有这个联系人");
                if (!mine) u.contacts.put(aid, obj("seq", ++u.cseq, "status", 0));
                break;
            case "update":
            case "delete":
                if (!mine) throw new Fail(404, "不是你的联系人");
                st.put("seq", ++u.cseq);
                if (op.equals("update")) st.put("note", q.s("modify"));
                else st.put("status", -1);
                break;
            case "detail":
                if (st == null) throw new Fail(404, "不是你的联系人");
                break;
            default:
                return null;
        }
        JSONObject it = item(u, aid);
        return obj("list", Collections.singletonList(it), "pending", false, "response", it.toJSONString());
    }

    private JSONObject item(User u, Long aid) {
        JSONObject c = new JSONObject(new LinkedHashMap<>(contacts.get(aid)));
        c.remove("preset");
        c.putAll(u.contacts.get(aid));
        if (c.getString("avatar") != null && c.getString("avatar").startsWith("/")) c.put("avatar", url() + c.getString("avatar"));
        return c;
    }

    // ---- helpers
    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean validId(String id) { // GB 11643: 17 digits, a real birth date, check char
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) return false;
        try {
            return !LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now());
        } catch (Exception e) {
            return false;
        }
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(Math.min(w, 2048), Math.min(h, 2048), BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    static byte[] tarGz(Map<String, byte[]> files) throws IOException { // ustar entries for files, gzipped
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                byte[] h = new byte[512], d = e.getValue();
                put(h, 0, e.getKey());
                put(h, 100, "0000644");
                put(h, 108, "0000000");
                put(h, 116, "0000000");
                put(h, 124, String.format("%011o", d.length));
                put(h, 136, String.format("%011o", System.currentTimeMillis() / 1000));
                put(h, 148, "        ");
                put(h, 156, "0");
                put(h, 257, "ustar");
                put(h, 263, "00");
                int sum = 0;
                for (byte b : h) sum += b & 0xff;
                put(h, 148, String.format("%06o", sum));
                h[154] = 0;
                gz.write(h);
                gz.write(d);
                gz.write(new byte[(512 - d.length % 512) % 512]);
            }
            gz.write(new byte[1024]);
        }
        return bo.toByteArray();
    }

    private static void put(byte[] h, int at, String s) {
        byte[] b = s.getBytes(UTF_8);
        System.arraycopy(b, 0, h, at, b.length);
    }

    /** A request's fields (query, decoded `data`, multipart text parts) and files (multipart). */
    static class Req {
        final RecordedRequest r;
        final JSONObject p = new JSONObject();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> names = new HashMap<>();

        Req(RecordedRequest r) throws IOException {
            this.r = r;
            HttpUrl u = r.getRequestUrl();
            byte[] body = r.getBody().readByteArray();
            String ct = String.valueOf(r.getHeader("Content-Type")), data = u.queryParameter("data");
            for (String n : u.queryParameterNames()) if (!n.equals("data")) p.put(n, u.queryParameter(n));
            if (data == null && ct.startsWith("application/x-www-form-urlencoded") && body.length > 0) {
                data = HttpUrl.get("http://x/?" + new String(body, UTF_8)).queryParameter("data");
            }
            if (data != null) p.putAll(JSON.parseObject(Base64DiyCodeHelper.decode(data)));
            Matcher m = BOUNDARY.matcher(ct);
            if (!ct.startsWith("multipart/") || !m.find()) return;
            MultipartStream ms = new MultipartStream(new ByteArrayInputStream(body), m.group(1).getBytes(UTF_8), 4096, null);
            for (boolean more = ms.skipPreamble(); more; more = ms.readBoundary()) {
                String hd = ms.readHeaders(), name = attr(hd, "name"), fn = attr(hd, "filename");
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                ms.readBodyData(o);
                if (fn == null && name.equals("data")) {
                    p.putAll(JSON.parseObject(Base64DiyCodeHelper.decode(o.toString("UTF-8"))));
                } else if (fn == null) {
                    p.put(name, o.toString("UTF-8"));
                } else {
                    files.put(name, o.toByteArray());
                    names.put(name, fn);
                }
            }
        }

        String s(String k) {
            return p.getString(k);
        }

        private static String attr(String headers, String key) {
            Matcher m = Pattern.compile("(?<![a-zA-Z])" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }
    }
}
