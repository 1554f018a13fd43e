/*
 * A voice level indicator. wave pushes each level into a 20-slot history. onDraw draws ten pairs
 * of half-ellipse arcs scaled by those levels, or flat arcs when stopped. onMeasure forces a
 * square size taken from the width.
 */
package com.belvara.nvshen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvara.nvshen.R;

public class POVoice extends View {

	private final static int BAR_COUNT = 20;
	private int[] volumes;
	private boolean playing;

	public POVoice(Context context) {
		super(context);
	}

	public POVoice(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public POVoice(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void wave(int level) {
		playing = true;
		// Allocated on first use; onDraw reads the array only while playing, which is set
		// alongside it.
		if (volumes == null) {
			volumes = new int[BAR_COUNT];
		}
		// Two shifts drop the two oldest samples, and the new level fills the last two slots, so
		// each level occupies one arc pair.
		shiftSamples();
		shiftSamples();
		volumes[BAR_COUNT - 1] = level;
		volumes[BAR_COUNT - 2] = level;
		invalidate();
	}

	public void stopWava() {
		playing = false;
		// postInvalidate lets this be called off the UI thread.
		postInvalidate();
	}

	private void shiftSamples() {
		for (int i = 0; i < BAR_COUNT - 1; i++) {
			volumes[i] = volumes[i + 1];
		}
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		int maxVol = 50000;
		Paint p = new Paint();
		p.setColor(getContext().getResources().getColor(R.color.color_common));
		p.setAntiAlias(true);
		p.setStrokeWidth(2);
		p.setStyle(Paint.Style.STROKE);

		float step = getWidth() / (float) (20);

		for (int i = 0; i < 20; i = i + 2) {
			float cheight = 2;
			if (playing) {
				// Integer math: level 25000 at height 200 gives 25000*100/50000 = 50 px.
				cheight = (volumes[i] * (getHeight() / 2) / maxVol);
			}
			// The arc is centered in the top three quarters; at height 200 and cheight 50 it spans
			// 25 to 75.
			RectF f = new RectF(i * step, (getHeight() * 3 / 4 - cheight) / 2, (i + 1) * step, (getHeight() * 3 / 4 - cheight) / 2 + cheight);
			if (playing) {
				cheight = (volumes[i + 1] * (getHeight() / 2) / maxVol);
			}
			RectF f2 = new RectF((i + 1) * step, (getHeight() * 3 / 4 - cheight) / 2, (i + 2) * step, (getHeight() * 3 / 4 - cheight) / 2 + cheight);
			// Upper half arc in cell i, lower half arc in cell i+1, forming a wave.
			canvas.drawArc(f, 180, 180, false, p);
			canvas.drawArc(f2, 0, 180, false, p);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		// Reusing the width spec for height makes the view square.
		heightMeasureSpec = widthMeasureSpec;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
