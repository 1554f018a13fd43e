// Stand-in for the multi-column list library's base list view (com.huewu.pla.lib.internal.PLA_AbsListView):
// an adapter view over a ListAdapter that scrolls its content vertically by touch and fling, recycles
// item views by view type, and reports scrolling through OnScrollListener. Subclasses place the items.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public abstract class PLA_AbsListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    protected ListAdapter adapter;
    /** How far the content is scrolled up, in px; subclasses lay out children at (content top - scrollOffset). */
    protected int scrollOffset;
    /** Positions of the attached children, in child order. */
    protected final List<Integer> childPositions = new ArrayList<Integer>();
    /** Content tops of the items placed in the last layout, by position (for setSelection). */
    protected final List<Integer> itemTops = new ArrayList<Integer>();

    private final SparseArray<List<View>> scrap = new SparseArray<List<View>>();
    private OnScrollListener onScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop, minFling, maxFling;
    private float downY, lastY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
        minFling = conf.getScaledMinimumFlingVelocity();
        maxFling = conf.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
    }

    /** Places the visible items for the current scrollOffset (detaching the old ones first). */
    protected abstract void layoutChildren();

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrap.clear();
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        return childPositions.isEmpty() ? 0 : childPositions.get(0);
    }

    @Override
    public int getLastVisiblePosition() {
        return childPositions.isEmpty() ? -1 : childPositions.get(childPositions.size() - 1);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so the item's top is at the top of the list (items already placed once). */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < itemTops.size()) {
            scrollOffset = itemTops.get(position) - getPaddingTop();
            requestLayout();
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
        reportScroll();
    }

    /** An item view for position, reusing a detached view of the same type. */
    protected View obtainView(int position) {
        List<View> views = scrap.get(adapter.getItemViewType(position));
        View old = views == null || views.isEmpty() ? null : views.remove(views.size() - 1);
        return adapter.getView(position, old, this);
    }

    protected void recycleView(View view, int position) {
        int type = adapter.getItemViewType(position);
        if (type == ITEM_VIEW_TYPE_IGNORE) {
            return;
        }
        List<View> views = scrap.get(type);
        if (views == null) {
            scrap.put(type, views = new ArrayList<View>());
        }
        views.add(view);
    }

    protected void detachAllToScrap() {
        for (int i = 0; i < getChildCount(); i++) {
            recycleView(getChildAt(i), childPositions.get(i));
        }
        removeAllViewsInLayout();
        childPositions.clear();
    }

    private void scrollContentBy(int dy) {
        scrollOffset = Math.max(0, scrollOffset + dy);
        layoutChildren();
        invalidate();
        reportScroll();
    }

    private void reportScroll() {
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, getFirstVisiblePosition(), getChildCount(), getCount());
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = lastY = ev.getY();
            dragging = !scroller.isFinished();
            scroller.forceFinished(true);
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getY() - downY) > touchSlop) {
                dragging = true;
                lastY = ev.getY();
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = lastY = y;
            scroller.forceFinished(true);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.abs(y - downY) > touchSlop) {
                dragging = true;
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
            if (dragging) {
                scrollContentBy((int) (lastY - y));
                lastY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFling) {
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, Integer.MAX_VALUE / 2);
                    setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                    postInvalidateOnAnimation();
                } else {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
            } else {
                clickItemAt(ev.getX(), y);
            }
            endTouch();
            break;
        case MotionEvent.ACTION_CANCEL:
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            endTouch();
            break;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void clickItemAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = childPositions.get(i);
                performItemClick(child, position, adapter.getItemId(position));
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int target = scroller.getCurrY();
            scrollContentBy(target - scrollOffset);
            if (scrollOffset != target) {
                // stopped at the top or the end of the content
                scroller.forceFinished(true);
            }
            postInvalidateOnAnimation();
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }
}
