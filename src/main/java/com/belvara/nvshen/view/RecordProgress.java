/*
 * Draws a horizontal progress bar for a recording made of segments. Each finished duration in the
 * time list becomes a filled block, scaled so that 25000 spans the full width, with a 2-pixel gap
 * after each block; the live progress block follows. A white marker is drawn at one fifth of the
 * width. While flashing, a handler redraws every 500 ms and a 4-pixel cursor after the progress
 * block alternates colour, with its phase kept in the view tag. setTimeList must be called before
 * the first draw, because onDraw reads the list's size.
 */
package com.belvara.nvshen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.belvara.nvshen.R;

import java.util.List;

public class RecordProgress extends View {

    private List<Long> timeList;
    /**
     * Duration that fills the whole width; a 5000 segment on a 500-pixel view is 5000 * 500 /
     * 25000 = 100 pixels wide.
     */
    private static final long maxDuration = 25000;
    private long progress = 0;
    private Handler handler = new Handler();
    private boolean flashing = false;
    private boolean deleteState = false;

    public RecordProgress(Context context) {
        super(context);
        // onDraw casts the tag to Boolean for the blink phase, so every constructor sets it.
        this.setTag(false);
    }

    public RecordProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTag(false);
    }

    public RecordProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTag(false);
    }

    public void setTimeList(List<Long> timeList) {
        // The list reference is kept, so later changes to it show on the next redraw.
        this.timeList = timeList;
    }

    public void setProgress(long time) {
        progress = time;
        invalidate();
    }

    public void startFlash() {
        flashing = true;
        progress = 0;
        // Starts the redraw loop, which runs until stopFlash removes the callback.
        handler.post(flashRunnable);
    }

    public void stopFlash() {
        flashing = false;
        deleteState = false;
        handler.removeCallbacks(flashRunnable);
    }

    public void setDeleteState(boolean isDelete) {
        deleteState = isDelete;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(0xFF3A383E);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        Rect backgroundRect = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawRect(backgroundRect, paint);

        int current = 0;
        paint.setColor(this.getResources().getColor(R.color.color_common));
        if (timeList.size() > 0) {
            for (int i = 0; i < timeList.size(); i++) {
                long time = timeList.get(i);
                int width = (int) (time * getWidth() / maxDuration);
                if (i == (timeList.size() - 1) && deleteState) {
                    // The colour is not reset, so the live progress block after the loop is drawn
                    // in this colour too.
                    paint.setColor(0xFF29759F); //just for last time while in delete state
                }
                Rect rect = new Rect(current, 0, current + width, getHeight());
                canvas.drawRect(rect, paint);
                // Leaves a 2-pixel gap between segments.
                current += width + 2;
            }
        }

        int width = (int) (progress * getWidth() / maxDuration);
        Rect rect = new Rect(current, 0, current + width, getHeight());
        canvas.drawRect(rect, paint);
        current += width;
        //DrawLine
        paint.setColor(0xFFFFFFFF);
        canvas.drawLine(getWidth() / 5, 0, getWidth() / 5 + 1, getBottom(), paint);
        //flash
        if (flashing) {
            // Each draw while flashing flips the phase, so redraws from setProgress also toggle
            // the cursor colour.
            boolean mark = (Boolean) this.getTag();
            if (mark) {
                paint.setColor(this.getResources().getColor(R.color.color_login_line));
            } else {
                paint.setColor(0xffffffff);
            }
            this.setTag(!mark);
            Rect flashRect = new Rect(current, 0, current + 4, getHeight());
            canvas.drawRect(flashRect, paint);
        }
    }

    private Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // The runnable reposts itself, redrawing every 500 ms.
            handler.postDelayed(this, 500);
        }
    };
}
