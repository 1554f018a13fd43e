/*
 * Loads bitmaps from image files or video thumbnails on one background thread and keeps the
 * results in a process-wide LRU cache. The cache is sized to one sixteenth of the VM's maximum
 * heap. A caller asks loadNativeImage for a path. On a cache hit the bitmap is returned directly.
 * On a miss the method returns null, schedules a decode, posts the result to the caller's callback
 * through a Handler, and then caches it. Decoding shrinks images toward an optional target size
 * through inSampleSize, or crops and scales video thumbnails to that size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {

    public static interface ImageLoadCallback{

        public void onImageLoader(Bitmap bm, String path);

    }


    // Cache
    private static SizedLruCache<String, Bitmap> memoryCache;
    /**
     * Created eagerly; its constructor sets up the static cache only if it is still null.
     */
    private static BitmapLoader instance= new BitmapLoader();
    /**
     * A single worker thread, so decodes run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);;

    private BitmapLoader() {

        if(memoryCache == null) {
            final long maxMemory = Runtime.getRuntime().maxMemory();
            // Use 1/16th of the available memory for this memory cache.
            final int cacheSize = (int) (maxMemory / 16L);
            memoryCache = new SizedLruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // size in bytes
                    return getBitmapSize(bitmap);
                }
            };
        }
    }
    public static int getBitmapSize(Bitmap bitmap) {
        // For example, a 100x200 ARGB_8888 bitmap has 400 row bytes, giving 400 * 200 = 80,000
        // bytes; null counts as 0.
        return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
    }
    public static BitmapLoader getInstance() {
        return instance;
    }
    /**
     * @param isVideo 是否是Video
     * @param path
     * @param mCallBack
     * @return 如果从缓存取到值，则本地返回，onImageLoader无回调；否则onImageLoader有回调，本地无
     */
    public Bitmap loadNativeImage(final boolean isVideo, final String path,final ImageLoadCallback mCallBack){
        return  loadNativeImage(isVideo,path,null,mCallBack);
    }
    /**
     * @param isVideo 是否是Video
     * @param path
     * @param mCallBack
     * @return 如果从缓存取到值，则本地返回，onImageLoader无回调；否则onImageLoader有回调，本地无
     */
    public Bitmap loadNativeImage(final boolean isVideo, final String path, final Point mPoint, final ImageLoadCallback mCallBack){
        final Bitmap bitmap = getCachedBitmap(path);
        // A Handler built without a Looper binds to the calling thread's Looper, so the caller
        // needs one (such as the main thread). The callback runs there and must be non-null
        // whenever the cache misses.
        final Handler mHander = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mCallBack.onImageLoader((Bitmap)msg.obj,path);
            }
        };
        if(bitmap==null){
            executor.execute(new Runnable(){

                @Override
                public void run() {
                    // A null point gives a 0x0 target, which turns off cropping, scaling and
                    // subsampling.
                    final Bitmap mBitmap = decodeBitmap(isVideo, path, mPoint==null?0:mPoint.x,mPoint==null?0:mPoint.y);
                    Message msg = mHander.obtainMessage();
                    msg.obj = mBitmap;
                    mHander.sendMessage(msg);
                    // Caching happens after the message is sent, so two misses for the same path
                    // before this point each decode; the second put is skipped by cacheBitmap.
                    cacheBitmap(path, mBitmap);
                };
            });
        }
        return bitmap;
    }
    private void cacheBitmap(String key, Bitmap bitmap) {
        // Add to memory cache
        if (getCachedBitmap(key) == null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }
    private Bitmap getCachedBitmap(String key) {
        return memoryCache.get(key);
    }
    private Bitmap decodeBitmap(boolean isVideo, String path, int viewWidth, int viewHeight) {
        Bitmap bitmap ;
        if (isVideo) {
            // May be null when no frame can be read; the null branch below then returns null.
            Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            // With a view size, center-crops to it and recycles the full-size thumbnail.
            if (viewWidth > 0 && viewHeight > 0) {
                videoThumbnail = ThumbnailUtils.extractThumbnail(videoThumbnail, viewWidth, viewHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            if (videoThumbnail != null) {
                // Without a target size, the thumbnail is returned at its full-screen size.
                bitmap = (viewWidth > 0 && viewHeight > 0) ? Bitmap.createScaledBitmap(videoThumbnail, viewWidth, viewHeight, false) : videoThumbnail;
            } else {
                bitmap = null;
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, viewWidth, viewHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }
    /**
     * 计算inSampleSize，用于压缩图片
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int viewWidth, int viewHeight) {

        // 源图片的高度和宽度
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // 计算出实际宽高和目标宽高的比率
        if (viewHeight == 0 || viewWidth == 0) {
            // A zero target dimension means decode at full size.
            return inSampleSize;
        }
        if (width > viewWidth || height > viewHeight) {
            // 在保证解析出的bitmap宽高分别大于目标尺寸宽高的前提下，取可能的inSampleSize的最大值
            // 两者选较小的
            int widthRatio = Math.round((float) width / (float) viewWidth);
            int heightRatio = Math.round((float) height / (float) viewHeight);
            // For a 4000x3000 image into 1000x1000, the ratios are 4 and 3, and 3 is chosen. The
            // smaller ratio keeps both sides near or above the target. BitmapFactory may round the
            // value down to a power of two, here 2.
            inSampleSize = (widthRatio < heightRatio) ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }
}
