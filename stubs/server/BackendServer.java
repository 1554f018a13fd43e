// Stand-in for the app's backend: the single API endpoint that unnamed.RequestManager posts every
// operationType to (form-urlencoded or multipart/form-data), answering from state kept in memory,
// plus GET /files/<id> for uploaded files. Runs on the JDK's com.sun.net.httpserver.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replies are flat JSON objects: {"resultStatus":"100", …the op's keys} on success,
 * {"resultStatus":"<code>","memo":"<message>"} on failure (codes in ApiFailure).
 * Requests are answered one at a time (the state is not otherwise locked).
 */
public class BackendServer {
    public final Accounts accounts = new Accounts();
    public final Store store = new Store();
    private final Map<String, OpHandler> ops = new HashMap<>();
    private final Map<String, ApiRequest.Upload> files = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService executor;

    public BackendServer() {
        AccountOps.register(this);
        AlarmOps.register(this);
        RingOps.register(this);
        PeopleOps.register(this);
        MessageOps.register(this);
        ProfileOps.register(this);
        CoinOps.register(this);
        DiscoverOps.register(this);
    }

    /** adds (or replaces) the handler of an operationType */
    public void on(String operationType, OpHandler handler) {
        ops.put(operationType, handler);
    }

    /** listens on 127.0.0.1:port; port 0 picks a free port (see getPort) */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** the last SMS code "sent" to this (plain) mobile number, or null */
    public synchronized String lastSmsCode(String mobile) {
        return accounts.smsLog.get(mobile);
    }

    /** keeps an uploaded file; returns its id, served at /files/<id> */
    synchronized String saveFile(ApiRequest.Upload upload) {
        String id = (files.size() + 1) + "." + upload.ext;
        files.put(id, upload);
        return id;
    }

    synchronized Map<String, Object> answer(ApiRequest request) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String op = request.param("operationType");
        try {
            OpHandler handler = op == null ? null : ops.get(op);
            if (handler == null) {
                throw new ApiFailure(ApiFailure.UNKNOWN_OP, "暂不支持该操作：" + op);
            }
            Session session = request.session();
            if (session != null && session.userId != null) {
                // every request carries the device's location in its public params: the user's last one is kept
                DiscoverOps.remember(request, accounts.users.get(session.userId));
            }
            reply.put("resultStatus", "100");
            reply.putAll(handler.handle(request));
        } catch (ApiFailure failure) {
            reply.clear();
            reply.put("resultStatus", failure.code);
            reply.put("memo", failure.getMessage());
        }
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/files/")) {
                ApiRequest.Upload file;
                synchronized (this) {
                    file = files.get(path.substring("/files/".length()));
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", file.data);
                }
            } else if ("POST".equals(method)) {
                String json = gson.toJson(answer(new ApiRequest(this, exchange)));
                send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** java server.BackendServer [port]: serves http://127.0.0.1:port/api (default 8765) */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("BackendServer listening on http://127.0.0.1:" + server.getPort() + "/api");
    }
}
