package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huewu.pla.lib.MultiColumnListView;

/**
 * The two-column list inside PullRefreshMutiColumnListView.
 */
public class MyMultiColumnPullToRefreshListView extends MultiColumnListView {

    public MyMultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The attached item reaching lowest (the columns end at different heights), or null. */
    public View getLastChild() {
        View last = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (last == null || child.getBottom() > last.getBottom()) {
                last = child;
            }
        }
        return last;
    }
}
