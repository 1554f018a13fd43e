package unnamed;

import static com.belvara.nvshen.AppHarness.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import server.User;

/** RequestManager against the backend stand-in on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = com.belvara.nvshen.AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPostSucceedsAndAFailureReplyCarriesItsStatus() throws Exception {
        User user = server.accounts.newUser();
        user.mobile = "13800138020";
        user.password = "secret1";
        Recorder ok = post(login("secret1"));
        assertTrue(ok.json.get().optString("cookie").startsWith("NSSESSIONID="));
        assertEquals(user.id, ok.json.get().optString("userId"));

        RequestParams wrong = login("wrong");
        Recorder failed = post(wrong);
        assertEquals("手机号或密码错误", failed.error.get());
        assertEquals("302", wrong.get("resultStatus"));
    }

    @Test
    public void aFileUploadsWithProgressAndDownloadsToACachedFile() throws Exception {
        server.on("test_upload", r -> Collections.singletonMap("url", r.saveUpload("file")));
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.amr");
        Files.write(file.toPath(), data);
        RequestParams params = new RequestParams();
        params.put("operationType", "test_upload");
        params.put("file", new RequestParams.FileWrapper(file.getPath(), "amr"));
        List<Integer> progress = new ArrayList<>();
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        RequestManager.getInstance().requestPostWithProgress(params, new JsonProgressCallback() {
            @Override
            public void progressPublish(RequestParams p, int percent) {
                progress.add(percent);
            }

            @Override
            public void requestFinished(RequestParams p, JSONObject json) {
                reply.set(json);
            }

            @Override
            public void requestFailed(RequestParams p, String error) {
            }
        });
        idleUntil("upload", () -> reply.get() != null);
        assertTrue(progress.size() > 1);
        assertEquals(100, (int) progress.get(progress.size() - 1));

        String url = reply.get().getString("url");
        AtomicReference<String> local = new AtomicReference<>();
        RequestManager.getInstance().requestGet(url, new StringRequestCallback() {
            @Override
            public void requestFinished(String path, String downloaded) {
                local.set(downloaded);
            }

            @Override
            public void requestFailed(String path, String msg) {
                local.set("failed: " + msg);
            }
        });
        idleUntil("download", () -> local.get() != null);
        assertEquals(CacheManager.cachePathForKey(url), local.get());
        assertArrayEquals(data, Files.readAllBytes(new File(local.get()).toPath()));
    }

    @Test
    public void withNoServerTheCallerHearsTheNetworkIsDown() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppConfig.serverAddress = "http://127.0.0.1:" + port + "/api";
        assertEquals("网络不给力", post(login("secret1")).error.get());
    }

    private static RequestParams login(String password) {
        RequestParams params = new RequestParams();
        params.put("operationType", "mobileLogin");
        params.put("mobile", CryptoUtils.encrypt("13800138020"));
        params.put("password", CryptoUtils.encrypt(password));
        return params;
    }

    private static Recorder post(RequestParams params) throws Exception {
        Recorder recorder = new Recorder();
        RequestManager.getInstance().requestPost(params, recorder);
        idleUntil("reply", () -> recorder.json.get() != null || recorder.error.get() != null);
        return recorder;
    }

    static class Recorder implements JsonRequestCallback {
        final AtomicReference<JSONObject> json = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        @Override
        public void requestFinished(RequestParams params, JSONObject reply) {
            json.set(reply);
        }

        @Override
        public void requestFailed(RequestParams params, String message) {
            error.set(message);
        }
    }
}
