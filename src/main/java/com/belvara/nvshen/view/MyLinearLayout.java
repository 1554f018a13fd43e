/*
 * A list layout that reserves room for a bottom view. When the list, the bottom view and the
 * header and footer spacing don't fit the measured height, it shrinks the list and places the
 * bottom view itself. Otherwise it falls back to normal LinearLayout placement.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;

public class MyLinearLayout extends LinearLayout {
	private ListView listView;
	private View bottomView;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyLinearLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		listView = (ListView) findViewById(R.id.listview);
		super.onFinishInflate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Converts dp to px with rounding; at density 2 this gives 30, 40 and 120 px.
		int headerHeight = (int) (15 * AppApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
		int footerHeight = (int) (20 * AppApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
		int height = (int) (60 * AppApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
		final int bottomSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// The bottom view is measured as an exact square, 60 dp each way.
		bottomView.measure(bottomSpec, bottomSpec);
		
		if (listView.getMeasuredHeight() + bottomView.getMeasuredHeight()+headerHeight+footerHeight > getMeasuredHeight()) {
			// Example: height 800, bottom 120, header 30 and footer 40 leave the list 610 px.
			listView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight() - bottomView.getMeasuredHeight()-headerHeight-footerHeight);

			int bottomLeft = (getMeasuredWidth() - bottomView.getMeasuredWidth()) / 2;
			// With the same numbers the bottom view spans 670 to 790, centered horizontally.
			int bottomTop = getMeasuredHeight() - bottomView.getMeasuredHeight()-footerHeight+headerHeight;

			int bottomRight = bottomView.getMeasuredWidth() + bottomLeft;
			int bottomBottom = getMeasuredHeight()-footerHeight+headerHeight;
			bottomView.layout(bottomLeft, bottomTop, bottomRight, bottomBottom);
		} else {
			super.onLayout(changed, l, t, r, b);
		}
	}

}
