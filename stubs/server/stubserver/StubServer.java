// Stand-in for the app's server, which is not here: its HTTP API under the BaseUrl and its
// websocket, computed from what it is sent, with rooms, types, question count and latest version
// from stub-data.json beside this folder. Run by itself, it prints its base url and takes the
// console lines "question <rid> <n>", "close <rid>", "level <n>" and "drop".
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ServerSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubServer {

    private static final String ROOT = "/index.php/";

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<String, int[][]> counts = new LinkedHashMap<>();
    /** token -> user */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** open socket -> the room it entered, "" before that */
    private final Map<WebSocket, String> sockets = new LinkedHashMap<>();
    private final Map<WebSocket, String> socketTokens = new LinkedHashMap<>();
    /** every websocket message received, in order */
    private final List<String> received = new ArrayList<>();

    public StubServer(String dataFile) throws IOException {
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        int questions = data.get("questions").getAsInt();
        for (JsonElement element : data.getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject().deepCopy();
            room.addProperty("start_at", startSeconds + room.remove("start_in").getAsLong());
            rooms.put(room.get("id").getAsString(), room);
            counts.put(room.get("id").getAsString(), new int[questions][3]);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    /** accepted connections, so that drop() can cut them */
    private final List<Socket> connections = new ArrayList<>();

    public void start() throws IOException {
        server.setServerSocketFactory(new ServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket socket = super.accept();
                        synchronized (connections) {
                            connections.add(socket);
                        }
                        return socket;
                    }
                };
            }

            // The three methods that take a port throw here, unlike javax.net.ServerSocketFactory,
            // whose versions return a server socket already bound to that port, optionally with
            // the given backlog and local address.
            @Override
            public ServerSocket createServerSocket(int port) throws IOException {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) throws IOException {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
                throw new UnsupportedOperationException();
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public String baseUrl() {
        return server.url(ROOT).toString();
    }

    /** The websocket address the login hands out. */
    public String wsUrl() {
        return "ws" + baseUrl().substring(4) + "ws";
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals(ROOT + "ws")) {
            return new MockResponse().withWebSocketUpgrade(new SocketListener());
        }
        HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
        switch (path.substring(Math.min(path.length(), ROOT.length()))) {
            case "api/account/login":
                return login(form.queryParameter("dt"));
            case "api/room":
                return rooms(request.getHeader("token"), form);
            case "api/account/checkAppUpdate":
                return checkUpdate(form.queryParameter("version"));
            case "api/room/type":
                return answer(true, "", data.get("types"));
            case "download/cdhelp.apk":
                return new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]));
            default:
                return new MockResponse().setResponseCode(404).setBody("not found");
        }
    }

    private MockResponse login(String dt) {
        if (dt == null || dt.isEmpty()) {
            return answer(false, "缺少设备号,登录失败", null);
        }
        String token = UUID.nameUUIDFromBytes(("token:" + dt).getBytes(StandardCharsets.UTF_8)).toString();
        JsonObject user = users.get(token);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", String.valueOf(10000 + Math.floorMod(dt.hashCode(), 90000)));
            user.addProperty("token", token);
            setLevel(user, 0);
            users.put(token, user);
        }
        user.addProperty("wsaddr", wsUrl());
        return answer(true, "登录成功", user);
    }

    private MockResponse rooms(String token, HttpUrl form) {
        if (token == null || !users.containsKey(token)) {
            return answer(false, "请先登录", null);
        }
        int page = parse(form.queryParameter("page"), 1);
        int pageSize = parse(form.queryParameter("pageSize"), 10);
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonObject room : rooms.values()) {
            if (index >= (page - 1) * pageSize && index < page * pageSize) {
                list.add(room);
            }
            index++;
        }
        JsonObject pageData = new JsonObject();
        pageData.add("data", list);
        pageData.addProperty("total", rooms.size());
        return answer(true, "", pageData);
    }

    private MockResponse checkUpdate(String version) {
        String latest = data.get("latest_version").getAsString();
        JsonObject update = new JsonObject();
        update.addProperty("need", compareVersions(version == null ? "0" : version, latest) < 0);
        update.addProperty("url", baseUrl() + "download/cdhelp.apk");
        update.addProperty("caption", data.get("caption").getAsString());
        return answer(true, "", update);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = parse(i < x.length ? x[i] : "0", 0) - parse(i < y.length ? y[i] : "0", 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private MockResponse answer(boolean successed, String message, JsonElement payload) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(message(null, successed, message, payload));
    }

    private static String message(String cmd, boolean successed, String message, JsonElement payload) {
        JsonObject root = new JsonObject();
        if (cmd != null) {
            root.addProperty("cmd", cmd);
        }
        root.addProperty("successed", successed);
        root.addProperty("message", message);
        root.add("data", payload);
        return root.toString();
    }

    private void setLevel(JsonObject user, int level) {
        JsonArray names = data.getAsJsonArray("levels");
        user.addProperty("level", level);
        user.addProperty("level_name", names.get(Math.max(0, Math.min(level, names.size() - 1))).getAsString());
    }

    private synchronized void onSocketMessage(WebSocket socket, String text) {
        received.add(text);
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String cmd = message.has("cmd") ? message.get("cmd").getAsString() : "";
        JsonObject body = message.has("data") && message.get("data").isJsonObject() ? message.getAsJsonObject("data") : new JsonObject();
        String token = message.has("token") ? message.get("token").getAsString() : null;
        if (token != null) {
            socketTokens.put(socket, token);
        }
        String rid = body.has("rid") ? body.get("rid").getAsString() : "";
        switch (cmd) {
            case "c_enter_room": {
                JsonObject room = rooms.get(rid);
                boolean open = room != null && room.get("is_open").getAsInt() == 1;
                if (open) {
                    sockets.put(socket, rid);
                }
                socket.send(message(cmd, open, room == null ? "房间不存在" : open ? "进入房间成功" : "房间尚未开放",
                        open ? new Gson().toJsonTree(counts.get(rid)) : null));
                break;
            }
            case "c_profile": {
                JsonObject user = token == null ? null : users.get(token);
                JsonObject profile = new JsonObject();
                if (user != null) {
                    profile.add("level", user.get("level"));
                    profile.add("level_name", user.get("level_name"));
                }
                socket.send(message(cmd, user != null, user != null ? "" : "请先登录", user != null ? profile : null));
                break;
            }
            case "c_game_answer": {
                int[][] room = counts.get(rid);
                int question = parse(body.get("question").getAsString(), 0) - 1;
                int option = parse(body.get("answer").getAsString(), 0) - 1;
                if (room != null && question >= 0 && question < room.length && option >= 0 && option < 3) {
                    room[question][option]++;
                    sendToRoom(rid, message("s_answer", true, "", new Gson().toJsonTree(room)));
                }
                break;
            }
            default:
                // "ping" keeps the connection alive and needs no answer
                break;
        }
    }

    private void sendToRoom(String rid, String text) {
        for (Map.Entry<WebSocket, String> entry : sockets.entrySet()) {
            if (entry.getValue().equals(rid)) {
                entry.getKey().send(text);
            }
        }
    }

    /** Pushes s_question_change: question n (from 1) is now asked in room rid. */
    public synchronized void question(String rid, int n) {
        JsonObject push = new JsonObject();
        push.addProperty("cmd", "s_question_change");
        push.addProperty("data", n);
        sendToRoom(rid, push.toString());
    }

    /** Closes room rid and pushes s_room_close to the sockets in it. */
    public synchronized void close(String rid) {
        JsonObject room = rooms.get(rid);
        if (room != null) {
            room.addProperty("is_open", 0);
            sendToRoom(rid, message("s_room_close", true, "房间已关闭", null));
        }
    }

    /** Sets every connected user's level to n and pushes s_level_change to the sockets of a known user. */
    public synchronized void level(int n) {
        JsonObject push = new JsonObject();
        push.addProperty("cmd", "s_level_change");
        push.addProperty("data", n);
        for (Map.Entry<WebSocket, String> entry : socketTokens.entrySet()) {
            JsonObject user = users.get(entry.getValue());
            if (user != null) {
                setLevel(user, n);
                entry.getKey().send(push.toString());
            }
        }
    }

    /** Cuts every connection without a close frame, as a server restart would. */
    public void drop() throws IOException {
        synchronized (connections) {
            for (Socket socket : connections) {
                socket.close();
            }
            connections.clear();
        }
    }

    /** How many websockets are open now. */
    public synchronized int openSockets() {
        return sockets.size();
    }

    /** The websocket messages received so far. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Runs one console line; returns what it did. */
    public String command(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        if (words.length == 3 && words[0].equals("question")) {
            question(words[1], parse(words[2], 1));
        } else if (words.length == 2 && words[0].equals("close")) {
            close(words[1]);
        } else if (words.length == 2 && words[0].equals("level")) {
            level(parse(words[1], 0));
        } else if (words.length == 1 && words[0].equals("drop")) {
            drop();
        } else {
            return "commands: question <rid> <n> | close <rid> | level <n> | drop";
        }
        return "sent " + line.trim();
    }

    private class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (StubServer.this) {
                sockets.put(webSocket, "");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            onSocketMessage(webSocket, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            forget(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            forget(webSocket);
        }

        private void forget(WebSocket webSocket) {
            synchronized (StubServer.this) {
                sockets.remove(webSocket);
                socketTokens.remove(webSocket);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? args[0] : "stubs/server/stub-data.json");
        stub.start();
        System.out.println("StubServer base url: " + stub.baseUrl());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                System.out.println(stub.command(line));
            }
        }
        Thread.currentThread().join();
    }
}
