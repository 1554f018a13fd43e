package com.belvara.nvshen.view;

import static com.belvara.nvshen.AppHarness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvara.nvshen.view.cropper.CropImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules of the project's own views that screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    @Test
    public void aPullDownReachesTheListenerOnceAndResetEndsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshListView list = new PullRefreshListView(activity);
        AtomicInteger pulls = new AtomicInteger();
        list.setPullRefreshListener(new PullRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                pulls.incrementAndGet();
            }

            @Override
            public void onPullUpRefresh() {
            }
        });
        show(activity, list);

        pull(list);
        assertEquals(1, pulls.get());
        assertTrue(list.getScrollY() < 0);      // the header shows while refreshing
        pull(list);                              // no second refresh while one runs
        assertEquals(1, pulls.get());
        list.reset();
        assertEquals(0, list.getScrollY());
        pull(list);
        assertEquals(2, pulls.get());
    }

    @Test
    public void anImageViewExShowsThePictureItsUrlServes() throws Exception {
        Bitmap picture = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/files/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        http.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageViewEx view = new ImageViewEx(activity);
            view.loadImage("http://127.0.0.1:" + http.getAddress().getPort() + "/files/1.png");
            idleUntil("picture", () -> view.getDrawable() instanceof BitmapDrawable);
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(7, shown.getWidth());
            assertEquals(5, shown.getHeight());
            assertEquals(Color.RED, shown.getPixel(3, 2));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void theCropperReturnsTheAreaChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView crop = new CropImageView(activity);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (int x = 100; x < 200; x++) {
            for (int y = 100; y < 200; y++) {
                picture.setPixel(x, y, Color.GREEN);       // the lower right quarter
            }
        }
        crop.setImageBitmap(picture);
        crop.setFixedAspectRatio(true);
        show(activity, crop);
        assertEquals(200, crop.getWidth());
        // the 80% frame (20..180) is dragged by its top-left corner to the middle
        touch(crop, MotionEvent.ACTION_DOWN, 20, 20);
        touch(crop, MotionEvent.ACTION_MOVE, 100, 100);
        touch(crop, MotionEvent.ACTION_UP, 100, 100);
        Bitmap chosen = crop.getCroppedImage();
        assertEquals(80, chosen.getWidth());
        assertEquals(80, chosen.getHeight());
        assertEquals(Color.GREEN, chosen.getPixel(0, 0));
        assertEquals(Color.GREEN, chosen.getPixel(79, 79));
    }

    private static void show(Activity activity, View view) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);
    }

    /** a finger drawn down 300 px from the top of the view */
    private static void pull(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 10);
        for (int y = 40; y <= 310; y += 30) {
            touch(view, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(view, MotionEvent.ACTION_UP, 100, 310);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
