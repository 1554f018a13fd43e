package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvara.nvshen.R;

/**
 * Pull-to-refresh wrapper around a list made by createAbsListView. Dragging down at the top past
 * the header height and releasing calls onPullDownRefresh; reaching the last item (or dragging up
 * there) shows the footer and calls onPullUpRefresh. Either state lasts until reset().
 */
public abstract class PullRefreshBaseView extends FrameLayout implements AbsListView.OnScrollListener {

    /** The list's AbsListView.OnScrollListener callbacks, passed on by setOnScrollListener. */
    public interface ListScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /** Pull and scroll callbacks in one, for a caller passing itself to both setters. */
    public interface OnPullRefreshListener extends PullRefreshListener, ListScrollListener {
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;

    protected AbsListView absListView;
    private View header;
    private View footer;
    private View arrow;
    private ProgressBar progress;
    private TextView tips;
    private int headerHeight;
    private int touchSlop;
    private int state;
    private float lastX, lastY;
    private boolean enablePullDownRefresh = true;
    private boolean enablePullUpRefresh = true;
    private PullRefreshListener pullRefreshListener;
    private ListScrollListener scrollListener;

    public PullRefreshBaseView(Context context) {
        super(context);
        init(null);
    }

    public PullRefreshBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /** Builds the scrolling list; it gets this view's XML attributes. */
    public abstract AbsListView createAbsListView(AttributeSet attrs);

    private void init(AttributeSet attrs) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(createContentView(attrs), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = inflate(getContext(), R.layout.footer, null);
        footer.setVisibility(GONE);
        column.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(40)));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerHeight = dip2px(52);
        header = inflate(getContext(), R.layout.header, null);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        arrow = header.findViewById(R.id.pull_to_refresh_arrow);
        tips = (TextView) header.findViewById(R.id.text);
        progress = (ProgressBar) header.findViewById(R.id.progress);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /** The view under the header; by default the list from createAbsListView. */
    protected View createContentView(AttributeSet attrs) {
        absListView = createAbsListView(attrs);
        absListView.setOnScrollListener(this);
        return absListView;
    }

    public AbsListView getAbsListView() {
        return absListView;
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        pullRefreshListener = listener;
    }

    public void setOnScrollListener(ListScrollListener listener) {
        scrollListener = listener;
    }

    public void setEnablePullDownRefresh(boolean enable) {
        enablePullDownRefresh = enable;
    }

    public void setEnablePullUpRefresh(boolean enable) {
        enablePullUpRefresh = enable;
    }

    public void setFooterBackgroundColor(int color) {
        footer.setBackgroundColor(color);
    }

    /** Shows the header in its refreshing state and calls onPullDownRefresh. */
    public void setRefreshing() {
        state = STATE_RELEASE_TO_REFRESH;
        startPullDownRefresh();
    }

    /** Ends a pull-down or pull-up refresh: hides header and footer. */
    public void reset() {
        if (state == STATE_REFRESHING) {
            arrow.setVisibility(VISIBLE);
            arrow.setRotation(0);
            progress.setVisibility(GONE);
            tips.setText(R.string.pull_to_refresh);
            scrollHeader(0);
        }
        state = STATE_NORMAL;
        footer.setVisibility(GONE);
    }

    private int dip2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The header sits just above the top edge; pulling scrolls it into view.
        header.layout(0, -headerHeight, getWidth(), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        float x = ev.getX(), y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(y - lastY);
                if (dy > touchSlop && dy > Math.abs(x - lastX)) {
                    if (y > lastY && enablePullDownRefresh && isAtTop()) {
                        lastY = y;
                        return true;
                    }
                    if (y < lastY && isAtBottom()) {
                        startPullUpRefresh();
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The header follows the finger at 2/3 of its travel, never above the top.
                scrollHeader(Math.min(0, getScrollY() + (int) (lastY - ev.getY()) * 2 / 3));
                lastY = ev.getY();
                boolean past = getScrollY() < -headerHeight;
                if (state == STATE_NORMAL && past) {
                    state = STATE_RELEASE_TO_REFRESH;
                    arrow.setRotation(180);
                    tips.setText(R.string.release_to_refresh);
                } else if (state == STATE_RELEASE_TO_REFRESH && !past) {
                    state = STATE_NORMAL;
                    arrow.setRotation(0);
                    tips.setText(R.string.pull_to_refresh);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_NORMAL) {
                    scrollHeader(0);
                } else {
                    startPullDownRefresh();
                }
                return false;
            default:
                return true;
        }
    }

    private void startPullDownRefresh() {
        scrollHeader(-headerHeight);
        if (state == STATE_RELEASE_TO_REFRESH) {
            state = STATE_REFRESHING;
            tips.setText(R.string.refreshing);
            progress.setVisibility(VISIBLE);
            arrow.setVisibility(GONE);
            if (pullRefreshListener != null) {
                pullRefreshListener.onPullDownRefresh();
            }
        }
    }

    /** Shows the footer and calls onPullUpRefresh, once until reset(). */
    protected void startPullUpRefresh() {
        if (state != STATE_REFRESHING && enablePullUpRefresh && pullRefreshListener != null) {
            state = STATE_REFRESHING;
            footer.setVisibility(VISIBLE);
            pullRefreshListener.onPullUpRefresh();
        }
    }

    private void scrollHeader(int y) {
        scrollTo(0, y);
        onHeaderScrolled(y);
    }

    /** Called with the new scroll offset (negative while the header shows). */
    protected void onHeaderScrolled(int scrollY) {
    }

    protected boolean isAtTop() {
        View first = absListView.getChildAt(0);
        return absListView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    protected boolean isAtBottom() {
        int count = absListView.getCount();
        View last = absListView.getChildAt(absListView.getChildCount() - 1);
        return count > 0 && last != null && absListView.getLastVisiblePosition() == count - 1
                && last.getBottom() <= absListView.getHeight();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolled (not just laid out) to the last item.
        if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startPullUpRefresh();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
