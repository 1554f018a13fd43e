package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ImageLoader;
import unnamed.SizedLruCache;

/**
 * ImageView that loads its picture from a URL through ImageLoader. Loaded bitmaps stay in a
 * memory cache shared by all instances, which getBitmap reads (e.g. for share thumbnails).
 */
public class ImageViewEx extends ImageView {

    private static final SizedLruCache<String, Bitmap> cache =
            new SizedLruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The URL last asked for; a late answer for an older URL is dropped (recycled list rows). */
    private String url;

    public ImageViewEx(Context context) {
        super(context);
    }

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The bitmap already loaded for this URL, or null. */
    public static Bitmap getBitmap(String url) {
        return url == null ? null : cache.get(url);
    }

    public void loadImage(String url) {
        loadImage(url, (Drawable) null);
    }

    /** Shows the placeholder (if any) until the picture arrives. */
    public void loadImage(String url, Drawable placeholder) {
        this.url = url;
        Bitmap cached = getBitmap(url);
        if (cached != null) {
            onBitmapLoaded(cached);
            setImageBitmap(cached);
            return;
        }
        if (placeholder != null) {
            setImageDrawable(placeholder);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String loadedUrl = url;
        ImageLoader.get().loadImageSync(new ImageLoader.ImageRequest(url, this), new ImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(final ImageLoader.ImageRequest request, final Bitmap bitmap) {
                cache.put(loadedUrl, bitmap);
                // The loader may answer on a worker thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadedUrl.equals(ImageViewEx.this.url)) {
                            onBitmapLoaded(bitmap);
                            fadeInBitmap(ImageViewEx.this, bitmap);
                        }
                    }
                });
            }

            @Override
            public void onFailure(ImageLoader.ImageRequest request, ImageLoader.ImageLoadError error) {
                // The placeholder stays.
            }
        });
    }

    /** Called with a newly loaded bitmap before it is shown. */
    protected void onBitmapLoaded(Bitmap bmp) {
    }

    protected void fadeInBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setAlpha(0f);
        imageView.animate().alpha(1f).setDuration(300);
    }
}
