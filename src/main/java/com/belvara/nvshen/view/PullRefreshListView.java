package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper whose scrolling content is a ListView.
 */
public class PullRefreshListView extends PullRefreshBaseView {

    public PullRefreshListView(Context context) {
        super(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AbsListView createAbsListView(AttributeSet attrs) {
        return new ListView(getContext(), attrs);
    }

    @Override
    public ListView getAbsListView() {
        return (ListView) absListView;
    }
}
