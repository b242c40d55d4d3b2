/*
 * Stand-in for the app's backend, which can't be had here: the API behind the `host` string, the
 * box-purchase server behind url_check_token / url_check_mon, the area lookup behind get_ip_url,
 * the images and the live streams. It runs on a server socket on this machine, answers from the
 * files of stubs/data and from what the app sent before (QR logins, box registrations, records),
 * and writes a line for each request to standard error. Purchases, MAC auth and account auth are
 * billing: it grants none; only test code may call the grant methods below.
 *
 * Run alone: see the README ("The stand-ins").
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    /** Seconds one segment of the live streams lasts, and how long a hashed URL stays valid. */
    static final int SEGMENT_SEC = 2;
    static final int HASH_VALID_SEC = 3 * 60 * 60;

    final File data;
    final JsonObject keys;
    JsonArray accounts;
    JsonObject areas;
    final ServerSocket server;
    final ExecutorService threads = Executors.newCachedThreadPool();
    /** Box id (the app's gcm) to the account that logged in by QR on the phone. */
    final Map<String, String> qrLogins = new ConcurrentHashMap<>();
    /** Registered boxes by box id, as saveid last sent them. */
    public final Map<String, Map<String, String>> boxes = new ConcurrentHashMap<>();
    /** MAC auth granted by billing: box id to {auth, enddate}. */
    final Map<String, String[]> macAuth = new ConcurrentHashMap<>();
    /** BD subscriptions granted by billing: user id to end date. */
    final Map<String, String> subscribers = new ConcurrentHashMap<>();
    public final List<String> records = new ArrayList<>();
    /** Values that replace those of system.json, e.g. a newer version; for test code. */
    public final JsonObject systemChanges = new JsonObject();
    /** Actions that answer with a server error, to try the app's error paths; for test code. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    public BackendServer(int port) throws IOException {
        data = new File(System.getProperty("standin.data", "stubs/data"));
        keys = read("keys.json").getAsJsonObject();
        accounts = read("accounts.json").getAsJsonArray();
        areas = read("areas.json").getAsJsonObject();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendServer(port).start();
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/");
    }

    public BackendServer start() {
        threads.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    threads.execute(() -> handle(new Exchange(socket)));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        return this;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        threads.shutdownNow();
    }

    /** Back to the state of the data files, as at start; for test code. */
    public void reset() {
        accounts = read("accounts.json").getAsJsonArray();
        areas = read("areas.json").getAsJsonObject();
        failing.clear();
        systemChanges.entrySet().clear();
        qrLogins.clear();
        boxes.clear();
        macAuth.clear();
        subscribers.clear();
        synchronized (records) {
            records.clear();
        }
    }

    // ---- billing, for test code only ----

    public void grantAccountAuth(String account, String groupKey, String endDate) {
        JsonObject auth = new JsonObject();
        auth.addProperty("key", groupKey);
        auth.addProperty("enddate", endDate);
        account(account).getAsJsonArray("auth").add(auth);
    }

    public void revokeAccountAuth(String account) {
        account(account).add("auth", new JsonArray());
    }

    public void grantMacAuth(String boxId, String auth, String endDate) {
        macAuth.put(boxId, new String[]{auth, endDate});
    }

    public void grantSubscription(String userId, String endDate) {
        subscribers.put(userId, endDate);
    }

    /** The area the lookup gives for a caller's address, e.g. to try the area lock. */
    public void setCountry(String address, String country) {
        JsonObject area = new JsonObject();
        area.addProperty("country", country);
        areas.add(address, area);
    }

    // ---- HTTP ----

    void handle(Exchange exchange) {
        try {
            String path = exchange.path;
            Map<String, String> query = parseQuery(exchange.rawQuery);
            String base = "http://" + exchange.host;
            boolean apiCall = path.equals("/API/Android_API.aspx");
            System.err.println("stand-in: " + (apiCall ? query.get("action") : path) + " "
                    + (exchange.rawQuery != null ? exchange.rawQuery : new String(exchange.body, StandardCharsets.UTF_8)));
            if (apiCall) {
                json(exchange, api(query, base));
            } else if (path.startsWith("/bd/")) {
                JsonObject body = new JsonParser().parse(new String(exchange.body, StandardCharsets.UTF_8)).getAsJsonObject();
                json(exchange, path.equals("/bd/check_token") ? checkToken(body) : checkSubscription(body));
            } else if (path.equals("/ip")) {
                json(exchange, area(exchange.remoteAddress));
            } else if (path.startsWith("/img/")) {
                file(exchange, new File(data, path.substring(1)), "image/png");
            } else if (path.endsWith(".ts")) {
                file(exchange, new File(data, "hls/" + path.substring(path.lastIndexOf('/') + 1)), "video/mp2t");
            } else if (path.startsWith("/live/") || path.startsWith("/hls/")) {
                playlist(exchange, path, query);
            } else if (path.equals("/pay")) {
                send(exchange, 200, "text/html; charset=utf-8",
                        "<html><body><h1>付款</h1><p>付款服務尚未開通，未完成付款。</p></body></html>");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } catch (IOException closed) {
                // the caller has gone
            }
        } finally {
            exchange.close();
        }
    }

    JsonElement api(Map<String, String> q, String base) {
        String action = q.getOrDefault("action", "");
        if (!validToken(action, q.get("token"), q.get("date"))) {
            return reply(null, "token error");
        }
        if (failing.contains(action)) {
            return reply(null, "server error");
        }
        switch (action) {
            case "twgSsystem":
                JsonObject system = read("system.json").getAsJsonObject();
                for (Map.Entry<String, JsonElement> change : systemChanges.entrySet()) {
                    system.add(change.getKey(), change.getValue());
                }
                return reply(list(absolute(system, base)), null);
            case "vip":
                return reply(read("vip.json"), null);
            case "allchannel":
                JsonObject channels = new JsonObject();
                channels.add("Group", absolute(read("channels.json"), base));
                return reply(list(channels), null);
            case "program":
                return reply(schedule(q.get("chid")), null);
            case "TVpost":
                return reply(read("notices.json"), null);
            case "twgSchpwd":
                return reply(list(status(changePassword(q.get("account"), q.get("pwd")))), null);
            case "qrlogin":
                return reply(list(status(qrLogin(q.get("gcm"), q.get("account"), q.get("password")))), null);
            case "qrlogin2":
                return reply(qrLogin2(q.get("gcm")), null);
            case "saveid":
                return reply(list(saveId(q)), null);
            case "hashurl":
                return reply(list(hashUrl(q.get("url"))), null);
            case "record":
                synchronized (records) {
                    records.add(q.get("mac") + " " + q.get("records"));
                }
                return reply(list(status(1)), null);
            default:
                return reply(null, "unknown action " + action);
        }
    }

    boolean validToken(String action, String token, String date) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (token == null || !today.equals(date)) {
            return false;
        }
        String key;
        switch (action) {
            case "program":
            case "TVpost":
                key = keys.get("t_k").getAsString();
                break;
            case "hashurl":
            case "record":
                key = keys.get(action).getAsString();
                break;
            default:
                key = keys.get("t_k_").getAsString();
        }
        return md5(key + date).equals(token);
    }

    JsonArray schedule(String channelId) {
        JsonArray programs = new JsonArray();
        JsonElement names = read("programs.json").getAsJsonObject().get(channelId);
        if (names == null) {
            return programs;
        }
        // The second name is always on now; in the day's first hour the first one, yesterday's,
        // is left out.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 1;
        for (JsonElement name : names.getAsJsonArray()) {
            if (hour > 23) {
                break;
            }
            if (hour < 0) {
                hour++;
                continue;
            }
            JsonObject program = new JsonObject();
            program.addProperty("stime", String.format("%02d:00", hour));
            program.addProperty("etime", hour == 23 ? "23:59" : String.format("%02d:00", hour + 1));
            program.addProperty("pname", name.getAsString());
            programs.add(program);
            hour++;
        }
        return programs;
    }

    int changePassword(String account, String password) {
        JsonObject found = account(account);
        if (found == null || password == null || password.isEmpty()) {
            return 0;
        }
        found.addProperty("password", password);
        return 1;
    }

    /** What the phone does when it opens the box's QR: the account logs in for that box. */
    int qrLogin(String boxId, String account, String password) {
        JsonObject found = account(account);
        if (boxId == null || found == null || !found.get("password").getAsString().equals(password)) {
            return 0;
        }
        qrLogins.put(boxId, account);
        return 1;
    }

    JsonArray qrLogin2(String boxId) {
        String account = boxId == null ? null : qrLogins.get(boxId);
        if (account == null) {
            return new JsonArray();
        }
        JsonObject found = account(account);
        JsonObject login = new JsonObject();
        login.addProperty("account", account);
        login.addProperty("password", Base64.getEncoder().encodeToString(
                found.get("password").getAsString().getBytes(StandardCharsets.UTF_8)));
        login.add("auth", found.getAsJsonArray("auth").deepCopy());
        return list(login);
    }

    JsonObject saveId(Map<String, String> q) {
        String boxId = q.getOrDefault("boxid", "");
        boxes.put(boxId, new LinkedHashMap<>(q));
        String[] auth = macAuth.getOrDefault(boxId, new String[]{"0", ""});
        JsonObject box = status(1);
        box.addProperty("auth", auth[0]);
        box.addProperty("enddate", auth[1]);
        return box;
    }

    JsonObject hashUrl(String url) {
        long start = System.currentTimeMillis() / 1000;
        long end = start + HASH_VALID_SEC;
        JsonObject hash = new JsonObject();
        hash.addProperty("start", "start=" + start);
        hash.addProperty("end", "end=" + end);
        hash.addProperty("token", "token=" + streamToken(pathOf(url), end));
        return hash;
    }

    String streamToken(String path, long end) {
        return md5(keys.get("hashurl").getAsString() + path + end);
    }

    static String pathOf(String url) {
        String path = url.replaceFirst("^[a-z]+://[^/]+", "");
        int q = path.indexOf('?');
        return q < 0 ? path : path.substring(0, q);
    }

    /**
     * A live playlist of the channel's stream: a window of three segments that moves on every
     * SEGMENT_SEC seconds, each segment its own discontinuity. /live/ (m3u8 channels) needs a hashed
     * URL that has not expired; /hls/ is what the P2P engine serves locally.
     */
    void playlist(Exchange exchange, String path, Map<String, String> q) throws IOException {
        String channel = path.split("/")[2];
        if (path.startsWith("/live/")) {
            long now = System.currentTimeMillis() / 1000;
            long end = q.containsKey("end") ? Long.parseLong(q.get("end")) : 0;
            if (end < now || !streamToken(path, end).equals(q.get("token"))) {
                send(exchange, 403, "text/plain", "token expired or wrong");
                return;
            }
        }
        if (!read("streams.json").getAsJsonArray().contains(new Gson().toJsonTree(channel))) {
            send(exchange, 404, "text/plain", "no stream " + channel);
            return;
        }
        long sequence = System.currentTimeMillis() / 1000 / SEGMENT_SEC;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SEC
                + "\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n#EXT-X-DISCONTINUITY-SEQUENCE:" + sequence + "\n");
        for (long s = sequence; s < sequence + 3; s++) {
            m3u8.append("#EXT-X-DISCONTINUITY\n#EXTINF:").append(SEGMENT_SEC).append(".0,\nseg").append(s % 3).append(".ts\n");
        }
        send(exchange, 200, "application/vnd.apple.mpegurl", m3u8.toString());
    }

    JsonObject checkToken(JsonObject body) {
        JsonObject user = bdUser(body);
        JsonObject reply = new JsonObject();
        reply.addProperty("prod_type", str(body, "prod_type"));
        if (user == null) {
            reply.addProperty("errCde", "01");
            reply.addProperty("errMsg", "token 驗證失敗");
            return reply;
        }
        reply.addProperty("errCde", "00");
        reply.addProperty("user_id", user.get("user_id").getAsString());
        reply.addProperty("mobile", user.get("phone").getAsString());
        return reply;
    }

    JsonObject checkSubscription(JsonObject body) {
        JsonObject reply = checkToken(body);
        if (!reply.get("errCde").getAsString().equals("00")) {
            return reply;
        }
        String end = subscribers.get(str(body, "user_id"));
        boolean paid = end != null && end.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) > 0;
        reply.addProperty("isSubscriber", paid ? "Y" : "N");
        reply.addProperty("prod_end_date", paid ? end : "");
        return reply;
    }

    JsonObject bdUser(JsonObject body) {
        for (JsonElement e : read("bd_users.json").getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("user_id").getAsString().equals(str(body, "user_id"))
                    && user.get("token").getAsString().equals(str(body, "token"))) {
                return user;
            }
        }
        return null;
    }

    JsonObject area(String address) {
        JsonObject area = areas.has(address) ? areas.getAsJsonObject(address).deepCopy() : new JsonObject();
        area.addProperty("status", area.has("country") ? "success" : "fail");
        area.addProperty("query", address);
        return area;
    }

    // ---- helpers ----

    JsonObject account(String name) {
        for (JsonElement e : accounts) {
            if (e.getAsJsonObject().get("account").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonElement read(String name) {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Paths of this server in the data ("/img/..", "/live/..") become full URLs. */
    static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new Gson().toJsonTree(base + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(absolute(item, base));
            }
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return copy;
        }
        return e;
    }

    static JsonObject reply(JsonElement data, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isconnection", "1");
        reply.addProperty("errorMessage", error == null ? "" : error);
        reply.add("data", data == null ? new JsonArray() : data);
        return reply;
    }

    static JsonArray list(JsonElement item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    static void json(Exchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toString());
    }

    static void file(Exchange exchange, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    static void send(Exchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(Exchange exchange, int code, String type, byte[] body) throws IOException {
        OutputStream out = exchange.socket.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /**
     * One HTTP/1.1 request read off its socket. The request line is taken as sent: the app's
     * record query carries raw JSON, which stricter URI parsers refuse.
     */
    static class Exchange {
        final Socket socket;
        String path = "";
        String rawQuery;
        String host = "";
        String remoteAddress;
        byte[] body = new byte[0];

        Exchange(Socket socket) {
            this.socket = socket;
            remoteAddress = socket.getInetAddress().getHostAddress();
            try {
                InputStream in = socket.getInputStream();
                String[] requestLine = line(in).split(" ");
                String target = requestLine.length > 1 ? requestLine[1] : "/";
                int q = target.indexOf('?');
                path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
                rawQuery = q < 0 ? null : target.substring(q + 1);
                int length = 0;
                for (String header; !(header = line(in)).isEmpty(); ) {
                    int colon = header.indexOf(':');
                    String name = header.substring(0, Math.max(colon, 0)).trim().toLowerCase();
                    String value = header.substring(colon + 1).trim();
                    if (name.equals("host")) {
                        host = value;
                    } else if (name.equals("content-length")) {
                        length = Integer.parseInt(value);
                    }
                }
                body = new byte[length];
                for (int read = 0; read < length; ) {
                    int n = in.read(body, read, length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } catch (IOException e) {
                path = "";
            }
        }

        static String line(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
                if (c != '\r') {
                    line.write(c);
                }
            }
            return new String(line.toByteArray(), StandardCharsets.UTF_8);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
