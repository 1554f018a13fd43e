package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

/**
 * Picture of an alarm: a ring cover with rounded corners (setCorner(true)) or a round avatar.
 */
public class ClockImageView extends ImageViewEx {

    private final Path clip = new Path();
    private boolean corner;

    public ClockImageView(Context context) {
        super(context);
    }

    public ClockImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCorner(boolean corner) {
        this.corner = corner;
        updateClip();
        invalidate();
    }

    public void loadImage(String url, Bitmap placeholder) {
        loadImage(url, placeholder == null ? null : new BitmapDrawable(getResources(), placeholder));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClip();
    }

    private void updateClip() {
        int w = getWidth(), h = getHeight();
        clip.reset();
        if (corner) {
            float r = 8 * getResources().getDisplayMetrics().density;
            clip.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
        } else {
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
