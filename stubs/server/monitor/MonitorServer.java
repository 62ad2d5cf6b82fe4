package monitor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the monitoring server, which these machines lack, on OkHttp's MockWebServer.
 * Listens on 127.0.0.1:8889 over TLS, with the key that the build makes in target/monitor.p12, logs in the accounts given as user:password, checks tokens on the
 * WebSocket, and sends each line typed on standard input as a text frame to every open socket.
 * Its state outlives stop() and start(), as a restarted server keeps its logins.
 */
public class MonitorServer extends Dispatcher {

    public static final int PORT = 8889;
    private static final char[] KEY_PASSWORD = "monitor".toCharArray();
    private static final String LOGIN_PATH = "/streamingMedia/user/monitorLogin";
    private static final String SOCKET_PATH = "/streamingMedia/ws/monitor?token=";
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** user name by token */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** token by open socket */
    private final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private MockWebServer server;

    public MonitorServer(String... accounts) {
        for (String account : accounts) {
            String[] parts = account.split(":", 2);
            passwords.put(parts[0], parts[1]);
        }
    }

    public void start() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/monitor.p12")) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), PORT);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public int getRequestCount() {
        return server.getRequestCount();
    }

    /** Sends text to every open socket; returns how many there were. */
    public int send(String text) {
        for (WebSocket socket : sockets.keySet()) {
            socket.send(text);
        }
        return sockets.size();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.equals(LOGIN_PATH) && request.getMethod().equals("POST")) {
            try {
                return login(new JSONObject(request.getBody().readUtf8()));
            } catch (JSONException e) {
                return new MockResponse().setResponseCode(400);
            }
        }
        if (path.startsWith(SOCKET_PATH)) {
            return new MockResponse().withWebSocketUpgrade(new Link(path.substring(SOCKET_PATH.length())));
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse login(JSONObject account) throws JSONException {
        JSONObject reply = new JSONObject();
        String user = account.optString("username");
        if (!account.optString("password").equals(passwords.get(user))) {
            return json(reply.put("code", 401).put("msg", "用户名或密码错误"));
        }
        // A new login drops the user's earlier tokens, sending longOutMessage to each socket
        // opened with them and then closing it, so a user holds one live token.
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getValue().equals(user)) {
                tokens.remove(entry.getKey());
                for (Map.Entry<WebSocket, String> socket : sockets.entrySet()) {
                    if (socket.getValue().equals(entry.getKey())) {
                        sockets.remove(socket.getKey());
                        socket.getKey().send("longOutMessage");
                        socket.getKey().close(1000, null);
                    }
                }
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return json(reply.put("code", 200).put("msg", "登录成功").put("data", new JSONObject().put("token", token)));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** One client's socket, opened with the given token. */
    private class Link extends WebSocketListener {
        private final String token;

        Link(String token) {
            this.token = token;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (tokens.containsKey(token)) {
                sockets.put(webSocket, token);
            } else {
                webSocket.send("tokenfailure");
                webSocket.close(1000, null);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        MonitorServer server = new MonitorServer(args);
        server.start();
        System.out.println("Listening on 127.0.0.1:" + PORT + "; each line typed goes to every open socket.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println("sent to " + server.send(line) + " socket(s)");
        }
        server.stop();
    }
}
