package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台生成模糊图并按 key 缓存在内存中；回调在工作线程（命中缓存时在调用线程）。
 */
public class BlurLoader {

    public interface BlurListener {
        void onGetBlur(String key, Bitmap bitmap);
    }

    /** key 标识模糊结果（如 "blur_" + 图片地址），source 为原图 */
    public static class BlurRequest {
        final String key;
        final Bitmap source;

        public BlurRequest(String key, Bitmap source) {
            this.key = key;
            this.source = source;
        }
    }

    private static BlurLoader instance;

    private final SizedLruCache<String, Bitmap> cache =
            new SizedLruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 32)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return BitmapLoader.getBitmapSize(bitmap);
                }
            };
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized BlurLoader get() {
        if (instance == null) {
            instance = new BlurLoader();
        }
        return instance;
    }

    public void loadBlur(Context context, final BlurRequest request, final BlurListener listener) {
        Bitmap cached = cache.get(request.key);
        if (cached != null) {
            listener.onGetBlur(request.key, cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 先缩小到四分之一再模糊，既快又足够模糊
                Bitmap small = Bitmap.createScaledBitmap(request.source,
                        Math.max(1, request.source.getWidth() / 4), Math.max(1, request.source.getHeight() / 4), true);
                Bitmap blurred = BlurUtils.fastblur(small, 8);
                cache.put(request.key, blurred);
                listener.onGetBlur(request.key, blurred);
            }
        });
    }
}
