package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个 URL 到 createVoiceFile() 给出的本地文件，在主线程回调：
 * 成功时 requestFinished(url, 本地路径)，失败时 requestFailed(url, "网络不给力")。
 * 回调是 StringProgressCallback 时，下载中按百分比回报进度。
 */
public abstract class UrlRequestTask implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final StringRequestCallback callback;

    public UrlRequestTask(String url, StringRequestCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /** 下载保存到的文件路径 */
    protected abstract String createVoiceFile();

    @Override
    public void run() {
        try {
            final String path = createVoiceFile();
            download(url, path, callback instanceof StringProgressCallback ? (StringProgressCallback) callback : null);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.requestFinished(url, path);
                }
            });
        } catch (IOException e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.requestFailed(url, RequestManager.NETWORK_ERROR);
                }
            });
        }
    }

    /** 下载到 path.tmp，完成后改名为 path，所以 path 存在即是完整文件 */
    static void download(final String url, String path, final StringProgressCallback progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        File tmp = new File(path + ".tmp");
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null && total > 0) {
                        final int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.progressPublish(url, percent);
                                }
                            });
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(new File(path))) {
                throw new IOException("rename failed: " + path);
            }
        } finally {
            tmp.delete();
            conn.disconnect();
        }
    }
}
