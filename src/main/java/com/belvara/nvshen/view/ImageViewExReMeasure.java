/*
 * An ImageViewEx that remembers the loaded bitmap's size. In onMeasure, it forces images more than
 * 2.5 times wider than tall into a box whose height is a quarter of the measured width.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import unnamed.Logger;

public class ImageViewExReMeasure extends ImageViewEx {
	
	/**
	 * Zero until a bitmap loads; onMeasure treats zero in either dimension as unknown and falls
	 * back to default measuring.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;

	public ImageViewExReMeasure(Context context) {
		super(context);
	}

	public ImageViewExReMeasure(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewExReMeasure(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onBitmapLoaded(Bitmap bmp) {
		Logger.i_MrFu("----mHttpCallback");
		// The stored size only affects the next measure pass.
		imageWidth = bmp.getWidth();
		imageHeight = bmp.getHeight();
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.i_MrFu("onMeasure . width = " + imageWidth + "  mHeight = " + imageHeight);
		if (imageWidth == 0 || imageHeight == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			double width = Double.parseDouble(String.valueOf(imageWidth));
			double height = Double.parseDouble(String.valueOf(imageHeight));
			Logger.i_MrFu("width = " + width + "  height = " + height + " width/height = " + width / height);
			// Ratios above 2.5 take the quarter-height branch; a ratio of exactly 2.5 or less
			// keeps default measuring.
			double value = width / height;
			// Wide images are shown at a fixed 4:1 aspect ratio
			if (value > 2.5) {
				Logger.i_MrFu("ttttt");
				setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
				int childWidthSize = getMeasuredWidth();
				// The height uses integer math: a 1000x300 image has ratio 3.33, and with a
				// measured width of 721 the height becomes 721*1/4 = 180.
				super.onMeasure(MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childWidthSize * 1/4, MeasureSpec.EXACTLY));
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
    }

}
