// Stand-in for the app's backend: one decoded API request (form-urlencoded or multipart/form-data,
// as unnamed.RequestManager sends it) with access to the server's state.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.CryptoUtils;

public class ApiRequest {
    /** a file part: its bytes and the extension from its filename */
    public static class Upload {
        public final byte[] data;
        public final String ext;

        Upload(byte[] data, String ext) {
            this.data = data;
            this.ext = ext;
        }
    }

    public final BackendServer server;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final String cookieHeader;
    private final String host;

    ApiRequest(BackendServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
        this.host = exchange.getRequestHeaders().getFirst("Host");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    public String param(String name) {
        return fields.get(name);
    }

    /** the field's value; a missing or empty field is rejected */
    public String required(String name) throws ApiFailure {
        String value = fields.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "缺少参数：" + name);
        }
        return value;
    }

    /** a field the app encrypts with CryptoUtils.encrypt (mobile numbers, passwords) */
    public String decrypted(String name) throws ApiFailure {
        String value = required(name);
        try {
            return CryptoUtils.decrypt(value);
        } catch (RuntimeException e) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "参数格式错误：" + name);
        }
    }

    /** the session named by the cookie (form field "cookie", else the Cookie header), or null */
    public Session session() {
        String id = sessionId(fields.get("cookie"));
        if (id == null) {
            id = sessionId(cookieHeader);
        }
        return id == null ? null : server.accounts.sessions.get(id);
    }

    /** the signed-in user; rejects a missing or unknown session and a device not signed in */
    public User user() throws ApiFailure {
        Session session = session();
        if (session == null || session.userId == null) {
            throw new ApiFailure(ApiFailure.NOT_SIGNED_IN, "登录已失效，请重新登录");
        }
        return server.accounts.users.get(session.userId);
    }

    /** keeps an uploaded file and returns the URL it is served at, or null when it was not sent */
    public String saveUpload(String name) {
        Upload upload = uploads.get(name);
        return upload == null ? null : "http://" + host + "/files/" + server.saveFile(upload);
    }

    private static String sessionId(String cookie) {
        if (cookie == null) {
            return null;
        }
        int at = cookie.indexOf(Session.COOKIE_NAME + "=");
        if (at < 0) {
            return null;
        }
        String rest = cookie.substring(at + Session.COOKIE_NAME.length() + 1);
        int end = rest.indexOf(';');
        return (end < 0 ? rest : rest.substring(0, end)).trim();
    }

    private void parseMultipart(byte[] body, String boundary) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headStart);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename != null) {
                uploads.put(name, new Upload(content, filename.substring(filename.lastIndexOf('.') + 1)));
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
