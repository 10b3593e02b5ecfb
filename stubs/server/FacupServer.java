// Stand-in for the servers that the app and its player module talk to, which cannot be had here:
// the FA Cup feed and member API (news, videos, matches, check user, register, profile), the
// player's content and stats API, the thumbnail resizer, and the live game's worker behind the
// real RabbitMQ broker. It serves HTTP on 127.0.0.1 from the data files beside it, answers
// requests whose target is an absolute URL (the JVM's proxy settings send the player's fixed hosts
// here) and requests to those hosts mapped to this machine by stubs/server/hosts (port 80, and
// HTTPS on port 443 with the key of --keystore) by dispatching on the path, and answers the app's
// broker messages.
//
//   java -cp amqp-client.jar:slf4j-api.jar:gson.jar stubs/server/FacupServer.java --port 8080 [--port 80]
//        [--tls-port 443 --keystore target/standin.p12]   (PKCS12, password "standin")
//   curl 'http://127.0.0.1:8080/push?name=quiz'    pushes stubs/server/push/quiz.json to the app
import com.google.gson.*;
import com.rabbitmq.client.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FacupServer {
    static final String EXCHANGE = "facup.exchange.topic";
    static final String PROGRAM_ID = "546dbe207acf86831bdda2ea";
    static Path dir;
    static final long boot = System.currentTimeMillis() / 1000;
    static final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    static final List<JsonObject> board = new ArrayList<>();
    static final JsonArray stats = new JsonArray();
    static final JsonArray received = new JsonArray();
    static Channel channel;

    public static void main(String[] args) throws Exception {
        List<Integer> ports = new ArrayList<>(), tlsPorts = new ArrayList<>();
        String broker = System.getProperty("broker.host", "127.0.0.1"), keystore = null;
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--port")) ports.add(Integer.parseInt(args[i + 1]));
            if (args[i].equals("--tls-port")) tlsPorts.add(Integer.parseInt(args[i + 1]));
            if (args[i].equals("--keystore")) keystore = args[i + 1];
            if (args[i].equals("--broker")) broker = args[i + 1];
        }
        if (ports.isEmpty()) ports.add(8080);
        dir = Paths.get(System.getProperty("data.dir", "stubs/server"));
        for (JsonElement e : load("users.json")) {
            JsonObject u = e.getAsJsonObject();
            profiles.put(u.get("_id").getAsString(), u);
        }
        for (JsonElement e : load("board.json")) board.add(e.getAsJsonObject());
        connectBroker(broker);
        for (int port : ports) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", FacupServer::handle);
            http.start();
            System.out.println("FacupServer on http://127.0.0.1:" + port + ", broker " + broker + ":5672");
        }
        for (int port : tlsPorts) {
            char[] password = "standin".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", FacupServer::handle);
            https.start();
            System.out.println("FacupServer on https://127.0.0.1:" + port);
        }
    }

    static JsonArray load(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("x-www-form-urlencoded")) q.putAll(form(body));
        try {
            Object out;
            String json = null;
            synchronized (FacupServer.class) {
                out = route(ex.getRequestMethod(), path, q, body);
                if (out instanceof JsonElement) json = out.toString();
            }
            if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes());
            } else if (json == null) {
                send(ex, 200, "image/png", (byte[]) out);
            } else {
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    static Object route(String method, String path, Map<String, String> q, String body) throws Exception {
        if (path.endsWith("/index.php") || path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith("/picture")) {
            return Files.readAllBytes(dir.resolve("placeholder.png"));
        }
        if (path.endsWith("/players/content")) return content(q.get("entry_id"));
        if (path.endsWith("/ptk")) {
            if (method.equals("GET")) return stats;
            JsonObject stat = JsonParser.parseString(body).getAsJsonObject();
            stats.add(stat);
            JsonObject answer = new JsonObject();
            answer.add("action", stat.get("action"));
            return answer;
        }
        switch (path) {
            case "/feed/news": return page(load("news.json"), q);
            case "/feed/videos": return page(filter(load("videos.json"), q.get("fillter")), q);
            case "/feed/live": return page(matches("live"), q);
            case "/feed/schedule": return page(matches("schedule"), q);
            case "/feed/result": return page(matches("result"), q);
            case "/member/checkuser": return checkUser(q);
            case "/member/register": return register(q, null);
            case "/member/update": return register(q, q.get("uid"));
            case "/member/profile": {
                JsonObject r = new JsonObject();
                JsonObject p = profiles.get(q.get("uid"));
                r.add("data", p == null ? new JsonObject() : p);
                return r;
            }
            case "/push": return push(q.get("name"));
            case "/received": return received;
        }
        return null;
    }

    static JsonObject feed(JsonArray entries) {
        JsonObject f = new JsonObject(), r = new JsonObject();
        f.add("entry", entries);
        r.add("feed", f);
        return r;
    }

    static JsonObject page(JsonArray all, Map<String, String> q) {
        String limit = q.getOrDefault("limit", "no");
        int skip = Integer.parseInt(q.getOrDefault("skip", "0"));
        int n = limit.equals("no") ? all.size() : Integer.parseInt(limit);
        JsonArray out = new JsonArray();
        for (int i = skip; i < all.size() && i < skip + n; i++) out.add(all.get(i));
        return feed(out);
    }

    // fillter="category_id":"211,213,214" keeps the entries of those categories.
    static JsonArray filter(JsonArray all, String fillter) {
        if (fillter == null || !fillter.contains("category_id")) return all;
        String[] parts = fillter.replace("\"", "").split(":");
        Set<String> ids = new HashSet<>(Arrays.asList(parts[parts.length - 1].split(",")));
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            if (ids.contains(e.getAsJsonObject().get("category_id").getAsString())) out.add(e);
        }
        return out;
    }

    // A match's start_in (seconds from the server's start) and duration give its times; which
    // ones are live, to come or over is read against the clock.
    static JsonArray matches(String which) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        JsonArray out = new JsonArray();
        for (JsonElement e : load("matches.json")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            long start = boot + m.remove("start_in").getAsLong();
            long end = start + m.remove("duration").getAsLong();
            m.addProperty("start_time", start);
            m.addProperty("end_time", end);
            m.addProperty("expiration_date", end + 86400);
            boolean live = start <= now && now <= end;
            m.addProperty("status_live", live ? "Yes" : "No");
            if ((which.equals("live") && live) || (which.equals("schedule") && now < end)
                    || (which.equals("result") && now > end)) {
                if (!which.equals("result")) {
                    m.remove("score_team_1");
                    m.remove("score_team_2");
                }
                out.add(m);
            }
        }
        return out;
    }

    static JsonObject content(String entryId) throws IOException {
        for (JsonElement e : load("videos.json")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("entry_id").getAsString().equals(entryId) && v.has("videos")) return v;
        }
        for (JsonElement e : load("matches.json")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("entry_id").getAsString().equals(entryId) && v.has("videos")) return v;
        }
        return null;
    }

    static JsonObject answer(boolean status, String message, JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        r.add("data", data == null ? new JsonObject() : data);
        return r;
    }

    static JsonObject checkUser(Map<String, String> q) {
        String fb = q.get("facebook_id"), gp = q.get("googleplus_id");
        for (JsonObject p : profiles.values()) {
            if ((fb != null && fb.equals(str(p, "fbid"))) || (gp != null && gp.equals(str(p, "googleplus_id")))) {
                return answer(true, "OK", p);
            }
        }
        return answer(false, "ไม่พบข้อมูลสมาชิก กรุณาลงทะเบียน", null);
    }

    // The same rules as ConfirmProfile's form: names and a well-formed email.
    static JsonObject register(Map<String, String> q, String uid) {
        if (q.get("token") == null || q.get("profile") == null) return answer(false, "ข้อมูลไม่ครบ", null);
        JsonObject in = JsonParser.parseString(q.get("profile")).getAsJsonObject();
        if (str(in, "first_name").isEmpty() || str(in, "last_name").isEmpty() || str(in, "name").isEmpty()) {
            return answer(false, "กรุณากรอกชื่อและนามสกุล", null);
        }
        if (!str(in, "email").matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
            return answer(false, "รูปแบบอีเมลไม่ถูกต้อง", null);
        }
        JsonObject p;
        if (uid == null) {
            p = new JsonObject();
            uid = Long.toHexString(System.nanoTime()) + profiles.size();
            p.addProperty("_id", uid);
            p.addProperty("points", 0);
            p.addProperty("invite_code", "FA" + (2000 + profiles.size()));
            p.addProperty("is_duplicated", false);
            p.addProperty("is_verified", false);
            p.addProperty("is_verified_by_email", false);
            profiles.put(uid, p);
        } else {
            p = profiles.get(uid);
            if (p == null) return answer(false, "ไม่พบข้อมูลสมาชิก", null);
        }
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!Arrays.asList("_id", "points", "invite_code", "is_duplicated", "is_verified", "is_verified_by_email").contains(e.getKey())) {
                p.add(e.getKey(), e.getValue());
            }
        }
        return answer(true, uid.equals(q.get("uid")) ? "แก้ไขข้อมูลเรียบร้อย" : "ลงทะเบียนเรียบร้อย", p);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    // ---- broker: the live game's worker ----

    static void connectBroker(String host) throws Exception {
        ConnectionFactory f = new ConnectionFactory();
        f.setHost(host);
        f.setAutomaticRecoveryEnabled(true);
        channel = f.newConnection().createChannel();
        channel.exchangeDeclare(EXCHANGE, "topic", true);
        String queue = channel.queueDeclare().getQueue();
        for (String key : new String[]{"facup.worker.football.bof", "facup.worker.board", "facup.worker.share", "facup.worker.app_info"}) {
            channel.queueBind(queue, EXCHANGE, key);
        }
        channel.basicConsume(queue, true, (tag, d) -> {
            try {
                synchronized (FacupServer.class) {
                    onMessage(JsonParser.parseString(new String(d.getBody(), StandardCharsets.UTF_8)).getAsJsonObject());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, tag -> { });
    }

    static void publish(String key, String action, JsonElement data) throws IOException {
        JsonObject m = new JsonObject();
        m.addProperty("action", action);
        m.add("data", data);
        channel.basicPublish(EXCHANGE, key, null, m.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject profileOf(String uuid) {
        JsonObject p = profiles.get(uuid);
        return p != null ? p : new JsonObject();
    }

    static void onMessage(JsonObject m) throws IOException {
        received.add(m);
        String uuid = str(m, "uuid"), action = str(m, "action");
        JsonObject data = m.has("data") && m.get("data").isJsonObject() ? m.getAsJsonObject("data") : new JsonObject();
        String football = "facup.topic.football", program = "facup.topic." + PROGRAM_ID;
        switch (action) {
            case "connected":
                publish(football, "football_info", load("football_info.json").get(0));
                publish(football, "user_profile", profileOf(uuid));
                if (profileOf(uuid).has("predict")) publish(football, "get_predict", profileOf(uuid).get("predict"));
                break;
            case "board_list": {
                int skip = data.has("skip") ? data.get("skip").getAsInt() : 0;
                int limit = data.has("limit") ? data.get("limit").getAsInt() : 10;
                JsonArray out = new JsonArray();
                for (int i = skip; i < board.size() && i < skip + limit; i++) out.add(board.get(i));
                publish(program, "board_list", out);
                break;
            }
            case "board_post": {
                JsonObject post = new JsonObject(), who = new JsonObject(), p = profileOf(uuid);
                post.addProperty("_id", Long.toHexString(System.nanoTime()));
                post.addProperty("title", str(data, "title"));
                post.addProperty("create_date", System.currentTimeMillis());
                post.addProperty("comment_count", 0);
                post.addProperty("like_count", 0);
                who.addProperty("name", str(p, "name"));
                who.addProperty("profile_image", str(p, "profile_image"));
                post.add("profile", who);
                board.add(0, post);
                JsonArray out = new JsonArray();
                out.add(post);
                publish(program, "board_post", out);
                break;
            }
            case "get_goal30s":
                publish(football, "get_goal30s", new JsonArray());
                break;
            case "predict":
                profileOf(uuid).add("predict", data);
                publish(football, "get_predict", data);
                break;
            case "quiz_reply": {
                JsonObject p = profileOf(uuid);
                int points = data.has("points") ? data.get("points").getAsInt() : 0;
                p.addProperty("points", (p.has("points") ? p.get("points").getAsInt() : 0) + points);
                JsonObject upd = new JsonObject();
                upd.addProperty("point", points);
                upd.addProperty("type", "football");
                publish(football, "point_update", upd);
                publish(football, "user_profile", p);
                break;
            }
            default: // gameplay, share, app_info: kept in received only
        }
    }

    // Publishes stubs/server/push/NAME.json, an object {"key": routing key, "action", "data"}.
    static JsonObject push(String name) throws IOException {
        if (name == null || !name.matches("[a-z_0-9]+")) return null;
        JsonObject m = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("push/" + name + ".json")), StandardCharsets.UTF_8)).getAsJsonObject();
        publish(m.get("key").getAsString(), m.get("action").getAsString(), m.get("data"));
        return m;
    }
}
