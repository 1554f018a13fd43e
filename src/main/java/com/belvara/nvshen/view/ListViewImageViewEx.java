/*
 * An image view that overrides the inherited fadeInBitmap step to call setImageBitmap directly, so
 * a delivered bitmap appears at once without any transition.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ListViewImageViewEx extends ImageViewEx {

	public ListViewImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewImageViewEx(Context context) {
		super(context);
	}

	@Override
	protected void fadeInBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

}
