/*
 * Draws a circular progress indicator: a full white ring, a blue arc over it sized by progress
 * over maxProgress, and the progress number with a percent sign inside. The setters store values
 * and request a redraw, and onDraw recomputes all geometry from the current size on every pass.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    private int maxProgress = 100;

    private int progress = 0;

    private int strokeWidth = 4;

    RectF arcRect = new RectF();

    Paint paint = new Paint();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();

        // A non-square view uses its shorter side for both dimensions, so the ring stays circular
        // and is drawn from the top-left corner.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Insetting by half the stroke keeps the stroke inside the view; with the default width 4
        // the rectangle starts at 2 px.
        arcRect.left = strokeWidth/2;
        arcRect.top = strokeWidth/2;
        arcRect.right = width - strokeWidth/2;
        arcRect.bottom = height - strokeWidth/2;
        canvas.drawArc(arcRect, -90, 360, false, paint);

        paint.setColor(Color.rgb(25, 177, 255));
        // Starting at -90 degrees puts the arc's start at twelve o'clock; progress 25 of 100
        // sweeps 90 degrees, to three o'clock.
        canvas.drawArc(arcRect, -90, 360*((float)progress/(float)maxProgress), false, paint);

        paint.setStrokeWidth(1);
        String text = progress + "%";
        // Text size is a quarter of the side, for example 50 px for 200; a baseline at half the
        // side plus half that size places the digits near the vertical centre.
        int textHeight = height / 4;
        paint.setTextSize(textHeight);
        int textWidth = (int)paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, width/2 - textWidth/2, height/2 + textHeight/2, paint);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * postInvalidate may be called from a worker thread, while setProgress's invalidate belongs on
     * the UI thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
