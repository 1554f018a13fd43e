package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvara.nvshen.AppApplication;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器通信。所有接口都 POST 到 AppConfig.serverAddress，以 operationType 区分；
 * 参数连同公共参数和会话 cookie 以表单发送（有文件时用 multipart/form-data）。
 * 回复是一个 JSON 对象：resultStatus 为 "100" 或缺省即成功；否则把 resultStatus 和 memo
 * 放入请求参数并以 memo 回调失败。网络异常回调 "网络不给力"。回调都在主线程。
 */
public class RequestManager {
    static final String NETWORK_ERROR = "网络不给力";
    private static final String SUCCESS = "100";
    private static final String BOUNDARY = "----nvshen7d3a9f2c";

    private static RequestManager instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** 公共参数（设备、用户信息、位置等）在每个请求时从 AppApplication 读取当前值，不另行保存 */
    public void setPublicParams(Map<String, ?> publicParams) {
    }

    public void requestPost(RequestParams params, JsonRequestCallback callback) {
        post(params, callback, null);
    }

    /** 与 requestPost 相同，另按上传的文件字节回报 0-100 的进度 */
    public void requestPostWithProgress(RequestParams params, JsonProgressCallback callback) {
        post(params, callback, callback);
    }

    /** 下载 url 到它的缓存文件（CacheManager.cachePathForKey(url) 随后可找到），回调本地路径 */
    public void requestGet(final String url, StringRequestCallback callback) {
        executor.execute(new UrlRequestTask(url, callback) {
            @Override
            protected String createVoiceFile() {
                return CacheManager.createNewCacheFile(url);
            }
        });
    }

    public void requestGetWithProgress(String url, StringProgressCallback callback) {
        requestGet(url, callback);
    }

    /** 下载聊天语音到 CacheManager.getVoiceFile(targetId, msgId) 的位置 */
    public void requestGet_Path(String targetId, String msgId, String url, StringRequestCallback callback) {
        executor.execute(new VoiceFileRequest(targetId, msgId, url, callback));
    }

    private void post(final RequestParams params, final JsonRequestCallback callback, final JsonProgressCallback progress) {
        final Map<String, Object> fields = collectFields(params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    json = new JSONObject(send(fields, params, progress));
                } catch (IOException e) {
                } catch (JSONException e) {
                }
                deliver(params, callback, json);
            }
        });
    }

    private Map<String, Object> collectFields(RequestParams params) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.putAll(AppApplication.getInstance().getPublicParams());
        fields.putAll(params.getUrlParams());
        String cookie = AppApplication.getInstance().getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            fields.put("cookie", cookie);
        }
        return fields;
    }

    private void deliver(final RequestParams params, final JsonRequestCallback callback, final JSONObject json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (json == null) {
                    callback.requestFailed(params, NETWORK_ERROR);
                    return;
                }
                String status = json.optString("resultStatus", SUCCESS);
                if (SUCCESS.equals(status)) {
                    callback.requestFinished(params, json);
                } else {
                    String memo = json.optString("memo");
                    params.put("resultStatus", status);
                    params.put("memo", memo);
                    callback.requestFailed(params, memo);
                }
            }
        });
    }

    private String send(Map<String, Object> fields, final RequestParams params,
                        final JsonProgressCallback progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.server()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        if (fields.containsKey("cookie")) {
            conn.setRequestProperty("Cookie", (String) fields.get("cookie"));
        }
        try {
            List<Object> parts = new ArrayList<Object>();
            boolean multipart = false;
            for (Object value : fields.values()) {
                multipart |= value instanceof RequestParams.FileWrapper;
            }
            if (multipart) {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                buildMultipart(fields, parts);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                parts.add(formEncode(fields).getBytes("UTF-8"));
            }
            long total = 0;
            long fileTotal = 0;
            for (Object part : parts) {
                long length = part instanceof File ? ((File) part).length() : ((byte[]) part).length;
                total += length;
                fileTotal += part instanceof File ? length : 0;
            }
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            long sent = 0;
            int lastPercent = -1;
            for (Object part : parts) {
                if (part instanceof byte[]) {
                    out.write((byte[]) part);
                    continue;
                }
                InputStream in = new FileInputStream((File) part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        sent += n;
                        final int percent = (int) (sent * 100 / fileTotal);
                        if (progress != null && percent != lastPercent) {
                            lastPercent = percent;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.progressPublish(params, percent);
                                }
                            });
                        }
                    }
                } finally {
                    in.close();
                }
            }
            out.close();
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** 非字符串的值：JSONObject/JSONArray 取 toString，其它对象（闹钟列表、收货地址）转成 JSON */
    private String text(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        return gson.toJson(value);
    }

    private String formEncode(Map<String, Object> fields) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(text(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /** parts 依次为 byte[]（分隔行、头和文本值）和 File（文件内容） */
    private void buildMultipart(Map<String, Object> fields, List<Object> parts) throws UnsupportedEncodingException {
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object value = e.getValue();
            if (value == null) {
                continue;
            }
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
            if (value instanceof RequestParams.FileWrapper) {
                RequestParams.FileWrapper file = (RequestParams.FileWrapper) value;
                head += "; filename=\"" + e.getKey() + "." + file.ext + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
                parts.add(head.getBytes("UTF-8"));
                parts.add(new File(file.path));
                parts.add("\r\n".getBytes("UTF-8"));
            } else {
                parts.add((head + "\r\n\r\n" + text(value) + "\r\n").getBytes("UTF-8"));
            }
        }
        parts.add(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}
