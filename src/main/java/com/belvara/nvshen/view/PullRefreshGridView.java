/*
 * Supplies a GridView as the scrolling list for the pull-to-refresh base view by overriding
 * createAbsListView, building the grid from this view's context and the given layout attributes.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class PullRefreshGridView extends PullRefreshBaseView {

	public PullRefreshGridView(Context context) {
		super(context);
	}

	public PullRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public AbsListView createAbsListView(AttributeSet attrs) {
		AbsListView listView = new GridView(getContext(), attrs);
		return listView;
	}

}
