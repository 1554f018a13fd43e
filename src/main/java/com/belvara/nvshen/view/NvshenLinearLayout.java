/*
 * A layout that positions only the progress view. It is placed as a square at the left edge, below
 * its top margin, with its side taken from its measured width. super.onLayout is not called, so
 * other children get no placement here.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvara.nvshen.R;

public class NvshenLinearLayout extends LinearLayout {

	private View progressVideoView;

	public NvshenLinearLayout(Context context) {
		super(context);
	}

	public NvshenLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LayoutParams  lp =(LayoutParams) progressVideoView.getLayoutParams();
		int hd = progressVideoView.getMeasuredWidth();
		// Example: width 200 and top margin 10 give bounds (0, 10, 200, 210).
		progressVideoView.layout(0, lp.topMargin, hd, lp.topMargin +hd);
	}
	
	@Override
	protected void onFinishInflate() {
		progressVideoView = findViewById(R.id.progress_video_view);
		super.onFinishInflate();
	}

}
