/*
 * Supplies a MyListView as the scrolling list for the pull-to-refresh base view by overriding
 * createAbsListView, building it from this view's context and the given attributes.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class PullRefreshListViewFix extends PullRefreshBaseView {

	public PullRefreshListViewFix(Context context) {
		super(context);
	}

	public PullRefreshListViewFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public AbsListView createAbsListView(AttributeSet attrs) {
		AbsListView listView = new MyListView(getContext(), attrs);
		return listView;
	}

}
