// Stand-in for the app's backend server (which can't be had): HTTP, routing and the operator's side.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Stand-in for the app's backend server (which can't be had): a small working replacement on the JDK's HTTP
 * server at 127.0.0.1, in memory. POST /api (form-urlencoded or multipart) runs the call named by `method`
 * from the state that earlier calls made; GET /api/files/&lt;name&gt; serves uploaded files and
 * the seed images; GET /api/page?index=N serves the IntelligentWebsiteActivity pages. Seed data: seed.txt.
 * What the operator's desk, WeChat Pay and the SMS gateway do are the public methods below (for tests).
 */
public final class Backend {

    /** A call handler: answers response_data, or throws {@link Fail}. */
    interface Call { JSONObject run(Req r) throws Exception; }

    /** A refused call: code 0 with this message. */
    static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    static final class Upload {
        final String fileName; final byte[] data;
        Upload(String fileName, byte[] data) { this.fileName = fileName; this.data = data; }
    }

    /** One request: its parameters, files and the store; `msg` is the success message. */
    static final class Req {
        final Store s;
        final Map<String, String> p;
        final Map<String, Upload> files;
        String msg = "操作成功";

        Req(Store s, Map<String, String> p, Map<String, Upload> files) { this.s = s; this.p = p; this.files = files; }

        String get(String key) { return p.getOrDefault(key, "").trim(); }

        String need(String key, String what) {
            String v = get(key);
            if (v.isEmpty()) throw new Fail("请填写" + what);
            return v;
        }

        int page() {
            try { return Math.max(1, Integer.parseInt(get("page"))); } catch (NumberFormatException e) { return 1; }
        }

        /** The caller from `token`, or code 0 "请先登录". */
        Store.User user() {
            String uid = s.tokens.get(get("token"));
            if (uid == null || !s.users.containsKey(uid)) throw new Fail("请先登录");
            return s.users.get(uid);
        }

        /** Stores the uploaded file `key` and answers its URL, or "" when none was sent. */
        String file(String key) {
            Upload u = files.get(key);
            return u == null || u.data.length == 0 ? "" : s.save(u.fileName, u.data);
        }

        /** The URLs of the uploaded files prefix0..prefix2 that were sent. */
        List<String> files(String prefix) {
            return IntStream.range(0, 3).mapToObj(i -> file(prefix + i)).filter(u -> !u.isEmpty())
                    .collect(Collectors.toList());
        }

        /** Distance from the request's lat/lng to a place. */
        String limit(String lat, String lng) { return Store.limit(get("lat"), get("lng"), lat, lng); }

        double km(String lat, String lng) {
            double d = Store.km(get("lat"), get("lng"), lat, lng);
            return d < 0 ? Double.MAX_VALUE : d;
        }
    }

    private static Backend instance;

    private final HttpServer server;
    private final Map<String, Call> calls = new HashMap<>();
    private final Store store;
    private volatile boolean down;

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/api", this::api);
        server.createContext("/api/files/", this::file);
        server.createContext("/api/page", this::page);
        store = new Store(baseUrl() + "/files/");
        AccountCalls.register(calls);
        CatalogueCalls.register(calls);
        OrderCalls.register(calls);
        server.start();
    }

    /** Starts the server on a free loopback port; the running instance when there is one. */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        try {
            instance = new Backend();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return instance;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/api"; }

    /** Clears all state but the seed. */
    public synchronized void reset() {
        store.reset();
        down = false;
    }

    /** While down, every call answers HTTP 503, as when the server can't be reached (for tests). */
    public void down(boolean down) { this.down = down; }

    /** The SMS code "sent" to mobile for type ("1".."4") and not yet used, or null. */
    public synchronized String smsCode(String mobile, String type) { return store.codes.get(mobile + "/" + type); }

    /** The operator approves that user's pending real-name / worker / company review. */
    public synchronized void approve(String mobile) {
        Store.User u = pending(mobile);
        u.auth = "2";
        u.approved = store.seq++;
    }

    /** The operator refuses that user's pending review. */
    public synchronized void refuse(String mobile) { pending(mobile).auth = "-1"; }

    /** What the operator sees of that user's review: the file sent under key (e.g. "skill_photo"), or null. */
    public synchronized byte[] reviewFile(String mobile, String key) {
        Store.User u = store.byMobile(mobile);
        String url = u == null ? null : Map.of("front_image", u.frontImage, "back_image", u.backImage,
                "photo_profile", u.photo, "id_card_front", u.idCardFront, "health_photo", u.healthPhoto,
                "skill_photo", u.skillPhoto, "licence", u.licence).get(key);
        return url == null ? null : store.files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    private Store.User pending(String mobile) {
        Store.User u = store.byMobile(mobile);
        if (u == null || !u.auth.equals("1")) throw new IllegalStateException("no pending review for " + mobile);
        return u;
    }

    /** WeChat Pay's notice that the order was paid: status "1" → "2", deposit paid. */
    public synchronized void payNotice(String orderSn) {
        Store.Order o = store.orders.get(orderSn);
        if (o == null || !o.status.equals("1")) throw new IllegalStateException("no unpaid order " + orderSn);
        o.status = "2";
        o.dcash = "1";
    }

    /** Runs a call in-process as the app would send it (key, value pairs; token may be null). */
    public JSONObject call(String token, String method, String... keyValues) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) p.put(keyValues[i], keyValues[i + 1]);
        }
        p.put("method", method);
        p.put("sign", "operator");
        if (token != null) p.put("token", token);
        return dispatch(p, new HashMap<>());
    }

    private synchronized JSONObject dispatch(Map<String, String> p, Map<String, Upload> files) {
        try {
            if (p.getOrDefault("sign", "").isEmpty()) throw new Fail("签名错误");
            Call c = calls.get(p.getOrDefault("method", ""));
            if (c == null) throw new Fail("接口不存在");
            Req r = new Req(store, p, files);
            JSONObject data = c.run(r);
            return Store.o("code", 1, "msg", r.msg, "response_data", data == null ? new JSONObject() : data);
        } catch (Fail e) {
            return Store.o("code", 0, "msg", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Store.o("code", 0, "msg", "服务器错误");
        }
    }

    // ---- HTTP

    private void api(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (down) {
            send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        Map<String, Upload> files = new HashMap<>();
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        byte[] answer = dispatch(p, files).toString().getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", answer);
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/files/".length());
        byte[] data;
        synchronized (this) { data = store.files.get(name); }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String n = name.toLowerCase();
            send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                    : "application/octet-stream", data);
        }
    }

    private void page(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        form(String.valueOf(ex.getRequestURI().getRawQuery()), q);
        String html;
        synchronized (this) {
            html = CatalogueCalls.page(store, q.getOrDefault("index", ""), q.get("id"), q.get("cart"));
        }
        int status = html == null ? 404 : 200;
        if (html == null) html = CatalogueCalls.html("页面不存在", "<p>没有找到这个页面。</p>");
        send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** multipart/form-data: text parts into p, file parts (those with a filename) into files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head), fileName = FILENAME.matcher(head);
            if (name.find()) {
                if (fileName.find()) {
                    files.put(name.group(1), new Upload(fileName.group(1), content));
                } else {
                    p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
