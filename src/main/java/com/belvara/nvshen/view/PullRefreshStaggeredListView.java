package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Pull-to-refresh wrapper whose content is a StaggeredGridView; its callbacks name this view.
 */
public class PullRefreshStaggeredListView extends PullRefreshBaseView implements ObservableScrollView.ScrollViewListener {

    private StaggeredGridView gridView;
    private StaggeredRefreshListener listener;

    public PullRefreshStaggeredListView(Context context) {
        super(context);
    }

    public PullRefreshStaggeredListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Not used: the content is the grid made by createContentView. */
    @Override
    public AbsListView createAbsListView(AttributeSet attrs) {
        return null;
    }

    @Override
    protected View createContentView(AttributeSet attrs) {
        gridView = new StaggeredGridView(getContext(), attrs);
        gridView.setScrollViewListener(this);
        return gridView;
    }

    public StaggeredGridView getMutiColumnListView() {
        return gridView;
    }

    public void setPullRefreshListener(final StaggeredRefreshListener l) {
        listener = l;
        super.setPullRefreshListener(new PullRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                l.onPullDownRefresh(PullRefreshStaggeredListView.this);
            }

            @Override
            public void onPullUpRefresh() {
                l.onPullUpRefresh(PullRefreshStaggeredListView.this);
            }
        });
    }

    @Override
    protected void onHeaderScrolled(int scrollY) {
        if (listener != null) {
            listener.onScrollY(this, scrollY);
        }
    }

    @Override
    protected boolean isAtTop() {
        return gridView.getScrollY() <= 0;
    }

    @Override
    protected boolean isAtBottom() {
        View body = gridView.getChildAt(0);
        return body != null && gridView.getScrollY() + gridView.getHeight() >= body.getHeight();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (y > oldy && isAtBottom()) {
            startPullUpRefresh();
        }
    }
}
