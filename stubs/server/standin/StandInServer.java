// Stand-in for the app's web server: tests and the start command run it in-process on 127.0.0.1.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves the app's server API from data.json (client, events, event content, users, push messages,
 * chats) and keeps what the app sends: sessions, bookmarks, statistics, ratings, exceptions, read
 * marks, deletions, chat and social push status, player tags and uploaded files.
 */
public class StandInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StandInServer instance;

    private JsonObject data;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, List<JsonObject>> bookmarks = new HashMap<>();
    private final List<JsonObject> statistics = new ArrayList<>();
    private final List<JsonObject> ratings = new ArrayList<>();
    private final List<JsonObject> exceptions = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Set<Long>> pushRead = new HashMap<>();
    private final Map<String, Set<Long>> pushDeleted = new HashMap<>();

    private StandInServer() {
        reset();
    }

    /** Starts the server once per JVM on the host and port of the "quavovel.baseUrl" setting. */
    public static synchronized StandInServer start() {
        if (instance != null) {
            return instance;
        }
        String url = System.getProperty("quavovel.baseUrl", "http://127.0.0.1:18434/");
        final StandInServer s = new StandInServer();
        try {
            URI uri = URI.create(url);
            final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()),
                    uri.getPort() > 0 ? uri.getPort() : 80), 0);
            http.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }
            }));
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    s.handle(ex);
                }
            });
            // Started from a daemon thread so the dispatcher thread is a daemon too and never keeps the JVM alive.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    http.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        instance = s;
        return s;
    }

    /** Reloads data.json and forgets everything kept so far. */
    public synchronized void reset() {
        try (Reader r = new InputStreamReader(StandInServer.class.getClassLoader()
                .getResourceAsStream("standin/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sessions.clear();
        bookmarks.clear();
        statistics.clear();
        ratings.clear();
        exceptions.clear();
        files.clear();
        pushRead.clear();
        pushDeleted.clear();
    }

    public synchronized List<JsonObject> statistics() {
        return new ArrayList<>(statistics);
    }

    public synchronized List<JsonObject> ratings() {
        return new ArrayList<>(ratings);
    }

    public synchronized List<JsonObject> exceptions() {
        return new ArrayList<>(exceptions);
    }

    public synchronized List<JsonObject> bookmarks(long idEvento, long idUser) {
        List<JsonObject> list = bookmarks.get(idEvento + "/" + idUser);
        return list != null ? new ArrayList<>(list) : new ArrayList<JsonObject>();
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    public synchronized Map<String, String> playerTags(String playerId) {
        Map<String, String> tags = new LinkedHashMap<>();
        JsonObject o = data.getAsJsonObject("Players").getAsJsonObject(playerId);
        if (o != null) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                tags.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return tags;
    }

    /** A user's "Chat" or "SocialPush" status. */
    public synchronized boolean userStatus(long idEvento, long idUser, String status) {
        JsonObject u = utente(idEvento, idUser);
        return u != null && u.has(status) && u.get(status).getAsBoolean();
    }

    // ---- HTTP plumbing

    private static class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        String cookie;
    }

    private static Reply json(JsonElement e) {
        Reply r = new Reply();
        r.body = GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply status(int code) {
        Reply r = new Reply();
        r.code = code;
        return r;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        Reply r;
        synchronized (this) {
            try {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), q, body, ex.getRequestHeaders());
            } catch (RuntimeException e) {
                r = status(400);
            }
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", r.cookie + "; Path=/");
        }
        ex.sendResponseHeaders(r.code, r.body.length > 0 ? r.body.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    /** The fields of a query string or a form body. */
    private static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private Reply route(String method, String path, Map<String, String> q, byte[] raw, Headers h) {
        String sub = q.containsKey("m") ? q.get("m") : q.containsKey("action") ? q.get("action") : "";
        String body = new String(raw, StandardCharsets.UTF_8);
        switch (method + " " + path + "?" + sub) {
            case "POST /Auth.ashx?":
                Map<String, String> f = params(body);
                return auth(f.get("user"), f.get("password"), num(q.get("IDEvento")), false);
            case "POST /login.ashx?login":
                f = params(body);
                return auth(f.get("User"), f.get("Pass"), -1, true);
            case "POST /api/setRatings.ashx?":
                return keep(ratings, body);
            case "POST /api/setStatistiche.ashx?":
                return keep(statistics, body);
            case "GET /api/EvtUtenti.ashx?get":
                JsonObject u = utente(num(q.get("ID_E")), num(q.get("ID_U")));
                return json(resp(u != null, u, u != null ? null : "User not found"));
            case "POST /api/EvtUtenti.ashx?save":
                return saveUser(JsonParser.parseString(body).getAsJsonObject());
            case "GET /ExpEvtUserBookmark.ashx?list":
            case "POST /ExpEvtUserBookmark.ashx?update":
                return bookmarks(num(q.get("IdEvento")), num(q.get("IdEvtUser")), "update".equals(sub) ? body : null, h);
            case "POST /ExportJson.ashx?":
                return exportJson(num(q.get("IdEvento")), JsonParser.parseString(body).getAsJsonObject());
            case "POST /api/v2/Logging/logException?":
                return logException(body, h.getFirst("Authorization"));
            case "GET /api/Push.ashx?unread":
                return pushUnread(q);
            case "GET /api/Push.ashx?list":
                return json(byDate(pushFor(q), -1));
            case "GET /api/Push.ashx?get":
                JsonObject m = pushMessage(q);
                return m != null ? json(m) : status(404);
            case "POST /api/Push.ashx?read":
            case "POST /api/Push.ashx?delete":
                return pushMark("read".equals(sub) ? pushRead : pushDeleted, q);
            case "GET /api/Chat.ashx?list":
                return chatList(num(q.get("IdEvento")), num(q.get("IdSender")), num(q.get("IdRecipient")));
            case "GET /api/Chat.ashx?pending":
                return json(new JsonPrimitive(chatPending(num(q.get("IdEvento")), num(q.get("IdSender")),
                        num(q.get("IdRecipient")))));
            case "GET /api/Chat.ashx?recent":
                return chatRecent(num(q.get("IdEvento")), num(q.get("IdEvtUser")));
            case "POST /api/Chat.ashx?read":
                return chatRead(num(q.get("IdMessaggio")));
            case "POST /api/Chat.ashx?status":
            case "POST /api/Push.ashx?socialstatus":
                return userStatus(num(q.get("IdEvento")), num(q.get("IdEvtUser")), "status".equals(sub) ? "Chat" : "SocialPush",
                        Boolean.parseBoolean(q.get("Status")));
            case "POST /api/Chat.ashx?send":
                return chatSend(q, JsonParser.parseString(body).getAsJsonObject());
            default:
                break;
        }
        if (path.startsWith("/storage/") && path.length() > "/storage/".length()) {
            return storage(method, path.substring("/storage/".length()), raw);
        }
        if (path.startsWith("/api/v1/players/") && path.length() > "/api/v1/players/".length()) {
            return player(method, path.substring("/api/v1/players/".length()), q.get("app_id"), body, h);
        }
        return status(404);
    }

    // ---- helpers over the data

    private static long num(String s) {
        return s == null || s.isEmpty() ? 0 : Math.round(Double.parseDouble(s));
    }

    private static long num(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : num(e.getAsString());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static JsonObject resp(boolean ok, JsonElement data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", ok);
        o.add("Data", data);
        o.addProperty("Message", message);
        return o;
    }

    /** The objects as a JSON array sorted by their "Data" (dates sort as text): order 1 oldest first, -1 newest first. */
    private static JsonArray byDate(List<JsonObject> list, final int order) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return order * a.get("Data").getAsString().compareTo(b.get("Data").getAsString());
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(o);
        }
        return out;
    }

    private static JsonObject byId(JsonArray array, String field, long id) {
        for (JsonElement e : array) {
            if (num(e.getAsJsonObject().get(field)) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject evento(long id) {
        return byId(data.getAsJsonArray("Eventi"), "Id", id);
    }

    private JsonObject contenuti(long idEvento) {
        return data.getAsJsonObject("Contenuti").getAsJsonObject(String.valueOf(idEvento));
    }

    private JsonObject utente(long idEvento, long idUser) {
        JsonObject c = contenuti(idEvento);
        return c != null ? byId(c.getAsJsonArray("Utenti"), "Id", idUser) : null;
    }

    private long sessionUser(Headers h) {
        String cookie = h.getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("QUAVOVEL_AUTH=") && sessions.containsKey(p.substring("QUAVOVEL_AUTH=".length()))) {
                    return num(sessions.get(p.substring("QUAVOVEL_AUTH=".length())).get("IdEvtUser"));
                }
            }
        }
        return 0;
    }

    // ---- QuavovelService

    private Reply auth(String user, String password, long idEvento, boolean cookieAsData) {
        for (JsonElement e : data.getAsJsonArray("Credenziali")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("User").getAsString().equals(user) && c.get("Password").getAsString().equals(password)
                    && (idEvento < 0 || num(c.get("IdEvento")) == idEvento)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                JsonObject s = new JsonObject();
                s.addProperty("IdEvtUser", num(c.get("IdEvtUser")));
                s.addProperty("IdEvento", num(c.get("IdEvento")));
                sessions.put(token, s);
                String cookie = "QUAVOVEL_AUTH=" + token;
                if (cookieAsData) {
                    return json(resp(true, new JsonPrimitive(cookie), null));
                }
                Reply r = json(resp(true, utente(num(c.get("IdEvento")), num(c.get("IdEvtUser"))), null));
                r.cookie = cookie;
                return r;
            }
        }
        return json(resp(false, null, "Invalid credentials"));
    }

    private Reply keep(List<JsonObject> list, String body) {
        int count = 0;
        for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
            count++;
        }
        return json(resp(true, new JsonPrimitive(count), null));
    }

    private Reply saveUser(JsonObject sent) {
        JsonObject u = utente(num(sent.get("IdEvento")), num(sent.get("Id")));
        if (u == null) {
            return json(resp(false, null, "User not found"));
        }
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            if (!e.getKey().equals("Id") && !e.getKey().equals("IdEvento") && !e.getValue().isJsonNull()) {
                u.add(e.getKey(), e.getValue());
            }
        }
        return json(resp(true, u, null));
    }

    private Reply bookmarks(long idEvento, long idUser, String update, Headers h) {
        if (idUser <= 0 || sessionUser(h) != idUser) {
            return json(resp(false, null, "Not authenticated"));
        }
        String key = idEvento + "/" + idUser;
        if (update != null) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(update).getAsJsonArray()) {
                JsonObject b = new JsonObject();
                b.addProperty("IdObject", num(e.getAsJsonObject().get("IdObject")));
                b.addProperty("ObjectType", num(e.getAsJsonObject().get("Type")));
                list.add(b);
            }
            bookmarks.put(key, list);
        }
        return json(resp(true, GSON.toJsonTree(bookmarks(idEvento, idUser)), null));
    }

    private Reply exportJson(long idEvento, JsonObject query) {
        String what = query.has("Query") ? query.get("Query").getAsString() : "";
        JsonObject result = new JsonObject();
        if (what.equals("EVENTI")) {
            JsonArray eventi = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("Eventi")) {
                if (num(e.getAsJsonObject().get("IdCliente")) == num(query.get("IdCliente"))) {
                    eventi.add(e);
                }
            }
            result.add("Eventi", eventi);
        } else if (what.equals("EVENTO") && evento(idEvento) != null) {
            result.add("Evento", evento(idEvento));
        } else if (what.equals("CONTENUTI") && contenuti(idEvento) != null) {
            result.add("Contenuti", contenuti(idEvento));
        } else {
            return json(resp(false, null, "Unknown query or event"));
        }
        return json(resp(true, result, null));
    }

    // ---- web API, storage, OneSignal players

    private Reply logException(String body, String authorization) {
        for (JsonElement e : data.getAsJsonArray("Eventi")) {
            JsonObject ev = e.getAsJsonObject();
            String keys = ev.get("QuavovelAppKey").getAsString() + ":" + ev.get("QuavovelClientKey").getAsString();
            if (("Basic " + Base64.getEncoder().encodeToString(keys.getBytes(StandardCharsets.UTF_8))).equals(authorization)) {
                JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                o.addProperty("IdEvento", num(ev.get("Id")));
                exceptions.add(o);
                return json(resp(true, null, null));
            }
        }
        return status(401);
    }

    private Reply storage(String method, String key, byte[] body) {
        if (method.equals("PUT")) {
            files.put(key, body);
            return status(200);
        }
        if (method.equals("GET") && files.containsKey(key)) {
            Reply r = new Reply();
            String type = URLConnection.guessContentTypeFromName(key);
            r.type = type != null ? type : "application/octet-stream";
            r.body = files.get(key);
            return r;
        }
        return status(404);
    }

    private Reply player(String method, String id, String appId, String body, Headers h) {
        boolean allowed = false;
        for (JsonElement e : data.getAsJsonArray("Eventi")) {
            JsonObject ev = e.getAsJsonObject();
            allowed |= ev.get("OneSignalAppKey").getAsString().equals(appId)
                    && ("Basic " + ev.get("OneSignalRESTKey").getAsString()).equals(h.getFirst("Authorization"));
        }
        if (!allowed) {
            return status(401);
        }
        JsonObject players = data.getAsJsonObject("Players");
        JsonObject tags = players.has(id) ? players.getAsJsonObject(id) : new JsonObject();
        // A GET returns only the player's id and its tags, while OneSignal's view-device call also
        // returns the device's other fields.
        if (method.equals("GET")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.add("tags", tags);
            return json(o);
        }
        if (!method.equals("PUT")) {
            return status(404);
        }
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        if (sent.has("tags")) {
            for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject("tags").entrySet()) {
                if (e.getValue().getAsString().isEmpty()) {
                    tags.remove(e.getKey());
                } else {
                    tags.addProperty(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        players.add(id, tags);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return json(o);
    }

    // ---- push messages: read marks and deletions per reader (the user when given, otherwise the device)

    private static String reader(Map<String, String> q) {
        return num(q.get("IdEvtUser")) > 0 ? "U" + num(q.get("IdEvtUser")) : "D" + q.get("UDID");
    }

    private static boolean marked(Map<String, Set<Long>> marks, String reader, long id) {
        return marks.containsKey(reader) && marks.get(reader).contains(id);
    }

    /** The event's messages on the channels asked for (all when none is given), not deleted by the reader. */
    private List<JsonObject> pushFor(Map<String, String> q) {
        Set<String> channels = null;
        if (q.containsKey("Channels")) {
            channels = new HashSet<>();
            for (String c : q.get("Channels").split(",")) {
                channels.add(c.trim());
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("PushMessages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            long id = num(m.get("ObjectId"));
            if (num(m.get("IdEvento")) == num(q.get("IdEvento")) && !marked(pushDeleted, reader(q), id)
                    && (channels == null || channels.contains(m.get("Channel").getAsString()))) {
                m.addProperty("Letto", marked(pushRead, reader(q), id));
                list.add(m);
            }
        }
        return list;
    }

    private Reply pushUnread(Map<String, String> q) {
        long idEvento = num(q.get("IdEvento"));
        long user = num(q.get("IdEvtUser"));
        String suffix = idEvento + "_" + (q.containsKey("IdEvtUser") ? q.get("IdEvtUser") : q.get("UDID"));
        JsonObject detail = new JsonObject();
        if (q.containsKey("Channels")) {
            for (String c : q.get("Channels").split(",")) {
                if (!c.trim().isEmpty()) {
                    detail.addProperty(c.trim(), 0);
                }
            }
        }
        int push = 0;
        for (JsonObject m : pushFor(q)) {
            if (!m.get("Letto").getAsBoolean()) {
                push++;
                String c = m.get("Channel").getAsString();
                detail.addProperty(c, (detail.has(c) ? detail.get(c).getAsInt() : 0) + 1);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("PUSH_" + suffix, push);
        int chat = 0;
        if (user > 0) {
            for (JsonElement e : data.getAsJsonArray("ChatMessages")) {
                JsonObject m = e.getAsJsonObject();
                if (num(m.get("IdEvento")) == idEvento && num(m.get("IdRecipient")) == user && !m.get("Letto").getAsBoolean()) {
                    chat++;
                }
            }
            o.addProperty("CHAT_" + suffix, chat);
        }
        o.addProperty("TOTAL_" + suffix, push + chat);
        o.add("DETAIL_" + suffix, detail);
        return json(o);
    }


    private JsonObject pushMessage(Map<String, String> q) {
        JsonObject m = byId(data.getAsJsonArray("PushMessages"), "ObjectId", num(q.get("IdMessaggio")));
        if (m == null || num(m.get("IdEvento")) != num(q.get("IdEvento"))) {
            return null;
        }
        m = m.deepCopy();
        m.addProperty("Letto", marked(pushRead, reader(q), num(m.get("ObjectId"))));
        return m;
    }

    private Reply pushMark(Map<String, Set<Long>> marks, Map<String, String> q) {
        JsonObject m = pushMessage(q);
        if (m != null) {
            if (!marks.containsKey(reader(q))) {
                marks.put(reader(q), new HashSet<Long>());
            }
            marks.get(reader(q)).add(num(m.get("ObjectId")));
        }
        return json(resp(m != null, null, null));
    }

    // ---- chat

    private Reply chatList(long idEvento, long a, long b) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ChatMessages")) {
            JsonObject m = e.getAsJsonObject();
            long s = num(m.get("IdSender"));
            long r = num(m.get("IdRecipient"));
            if (num(m.get("IdEvento")) == idEvento && ((s == a && r == b) || (s == b && r == a))) {
                list.add(m);
            }
        }
        return json(byDate(list, 1));
    }

    private int chatPending(long idEvento, long sender, long recipient) {
        int n = 0;
        for (JsonElement e : data.getAsJsonArray("ChatMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m.get("IdEvento")) == idEvento && num(m.get("IdSender")) == sender
                    && num(m.get("IdRecipient")) == recipient && !m.get("Letto").getAsBoolean()) {
                n++;
            }
        }
        return n;
    }

    private Reply chatRecent(long idEvento, long user) {
        // last message per other user; the data keeps messages in date order
        Map<Long, JsonObject> last = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("ChatMessages")) {
            JsonObject m = e.getAsJsonObject();
            long s = num(m.get("IdSender"));
            long r = num(m.get("IdRecipient"));
            if (num(m.get("IdEvento")) == idEvento && (s == user || r == user)) {
                last.remove(s == user ? r : s);
                last.put(s == user ? r : s, m);
            }
        }
        JsonArray out = new JsonArray();
        List<Long> others = new ArrayList<>(last.keySet());
        Collections.reverse(others);
        for (Long other : others) {
            JsonObject u = utente(idEvento, other);
            JsonObject item = new JsonObject();
            item.addProperty("IdEvtUser", other);
            item.addProperty("FullName", u != null ? u.get("FullName").getAsString() : "");
            item.addProperty("LastMessage", last.get(other).get("Messaggio").getAsString());
            item.addProperty("Pending", chatPending(idEvento, other, user));
            out.add(item);
        }
        return json(out);
    }

    private Reply chatRead(long id) {
        JsonObject m = byId(data.getAsJsonArray("ChatMessages"), "ObjectId", id);
        if (m != null) {
            m.addProperty("Letto", true);
        }
        return json(resp(m != null, null, null));
    }

    private Reply userStatus(long idEvento, long idUser, String status, boolean enabled) {
        JsonObject u = utente(idEvento, idUser);
        if (u != null) {
            u.addProperty(status, enabled);
        }
        return json(new JsonPrimitive(u != null && enabled ? 1 : 0));
    }

    private Reply chatSend(Map<String, String> q, JsonObject body) {
        JsonArray chats = data.getAsJsonArray("ChatMessages");
        long id = 0;
        for (JsonElement e : chats) {
            id = Math.max(id, num(e.getAsJsonObject().get("ObjectId")));
        }
        JsonObject m = new JsonObject();
        m.addProperty("ObjectId", id + 1);
        m.addProperty("IdEvento", num(q.get("IdEvento")));
        m.addProperty("IdSender", num(q.get("IdSender")));
        m.addProperty("IdRecipient", num(q.get("IdRecipient")));
        m.addProperty("Messaggio", body.get("Messaggio").getAsString());
        m.addProperty("Data", now());
        m.addProperty("Letto", false);
        chats.add(m);
        return json(m);
    }
}
