package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先查内存缓存，再查磁盘缓存（CacheManager），都没有时下载。
 * 回调在工作线程（内存命中时在调用线程），调用方自行切回主线程更新界面。
 */
public class ImageLoader {

    public static class ImageLoadError {
        public final String message;

        ImageLoadError(String message) {
            this.message = message;
        }
    }

    public interface ImageLoadListener {
        void onSuccess(ImageRequest request, Bitmap bitmap);

        void onFailure(ImageRequest request, ImageLoadError error);
    }

    /** 一次加载：图片地址及要显示它的视图（可为空） */
    public static class ImageRequest {
        public final String url;
        public ImageView imageView;

        public ImageRequest(String url) {
            this.url = url;
        }

        public ImageRequest(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }

    private static ImageLoader instance;

    private final SizedLruCache<String, Bitmap> memoryCache =
            new SizedLruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return BitmapLoader.getBitmapSize(bitmap);
                }
            };
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized ImageLoader get() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** 只下载到磁盘缓存，供以后显示 */
    public void loadImagePreSync(final ImageRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    cacheFile(request.url);
                } catch (IOException ignored) {
                }
            }
        });
    }

    public void loadImageSync(final ImageRequest request, final ImageLoadListener listener) {
        Bitmap cached = TextUtils.isEmpty(request.url) ? null : memoryCache.get(request.url);
        if (cached != null) {
            listener.onSuccess(request, cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(cacheFile(request.url));
                    if (bitmap == null) {
                        throw new IOException("图片无法解码");
                    }
                    memoryCache.put(request.url, bitmap);
                    listener.onSuccess(request, bitmap);
                } catch (IOException e) {
                    listener.onFailure(request, new ImageLoadError(e.getMessage()));
                }
            }
        });
    }

    private String cacheFile(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("图片地址为空");
        }
        String path = CacheManager.cachePathForKey(url);
        if (path == null) {
            path = CacheManager.createNewCacheFile(url);
            UrlRequestTask.download(url, path, null);
        }
        return path;
    }
}
