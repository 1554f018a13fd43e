/*
 * Adds pull-down and pull-up refresh to a scroll view. The frame holds an ObservableScrollView
 * with a footer pinned under it, and a header laid out just above the frame's top edge. When the
 * inner view is at its top, a downward drag is intercepted. onTouchEvent then scrolls the whole
 * frame by two thirds of the finger movement, and on release handleTouchUp either snaps back or
 * pins the header and fires onPullDownRefresh. Reaching the bottom, by a scroll callback or an
 * upward drag, shows the footer and fires onPullUpRefresh. One state field serves both directions,
 * so the client must call reset() when loading ends before either refresh can fire again.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvara.nvshen.R;

public class PullRefreshBaseScrollView extends FrameLayout implements ObservableScrollView.ScrollViewListener {
    /**
     * A single state covers header and footer. While it is STATE_REFRESHING, drags are not
     * intercepted and pull-up does not fire again.
     */
    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_RELEASE_TO_REFRESH = 1;
    protected static final int STATE_REFRESHING = 2;

    private ScrollViewRefreshListener refreshListener;
    protected ImageView arrowImage;
    protected ProgressBar progressBar;
    private RelativeLayout footerContainer;
    protected ScrollView absListView;
    protected View headerView;
    protected View footerView;
    protected int state;
    protected int touchSlop;
    /**
     * Static, so it is shared by all instances; each init overwrites it with the header height it
     * just measured.
     */
    protected static int headerHeight;
    protected TextView tipsText;
    /**
     * Last touch position; onInterceptTouchEvent sets it and onTouchEvent measures each drag step
     * from it.
     */
    protected float lastY;
    protected float lastX;

    //是否支持PullUpRefresh
    protected boolean enablePullUpRefresh;
    //是否支持PullDownRefresh
    protected boolean enablePullDownRefresh;

    public PullRefreshBaseScrollView(Context context) {
        super(context);
        init(null);
    }

    public PullRefreshBaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void setPullRefreshListener(ScrollViewRefreshListener pullRefreshListener) {
        this.refreshListener = pullRefreshListener;
    }


    public void setEnablePullUpRefresh(boolean enablePullUpRefresh) {
        this.enablePullUpRefresh = enablePullUpRefresh;
    }

    public void setEnablePullDownRefresh(boolean enablePullDownRefresh) {
        this.enablePullDownRefresh = enablePullDownRefresh;
    }

    /**
     * Moves to release-to-refresh first, because startPullDownRefresh only switches to refreshing
     * and calls the listener from that state.
     */
    public void setRefreshing() {
        this.state = STATE_RELEASE_TO_REFRESH;
        startPullDownRefresh();
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * 根据手机分辨率从PX转成DP
     */
    private int pxToDp(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从DP的单位转成为PX(像素)
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    protected void init(AttributeSet attrs) {
        enablePullUpRefresh = true;
        enablePullDownRefresh = true;
        // createAbsListView is overridable, and the cast below requires any override to return an
        // ObservableScrollView.
        absListView = createAbsListView(attrs);
        ((ObservableScrollView) absListView).setScrollViewListener(this);
        footerView = inflate(getContext(), R.layout.footer, null);
        footerView.setBackgroundColor(getContext().getResources().getColor(R.color.events_item_normal));
        footerView.setVisibility(GONE);
        // The footer gets a fixed id so that the scroll view can be placed above it with the
        // RelativeLayout ABOVE rule.
        footerView.setId(1);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        footerContainer = new RelativeLayout(getContext());
        footerContainer.setLayoutParams(fl);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(40));
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        footerContainer.addView(footerView, footerParams);

        RelativeLayout.LayoutParams listparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listparams.addRule(RelativeLayout.ABOVE, footerView.getId());
        footerContainer.addView(absListView, listparams);
        addView(footerContainer, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerView = inflate(getContext(), R.layout.header, null);
        if (null != headerView) {
            addView(headerView, new LayoutParams(
                    LayoutParams.MATCH_PARENT, dip2px(52)));
            if (null != headerView) {
                arrowImage = (ImageView) headerView
                        .findViewById(R.id.pull_to_refresh_arrow);
            }
            // The header was added with a 52 dp height, so measureChild measures it exactly, and
            // headerHeight becomes dip2px(52), e.g. 104 px at density 2.
            measureChild(headerView);
            headerHeight = headerView.getMeasuredHeight();
            tipsText = (TextView) headerView.findViewById(R.id.text);
            progressBar = (ProgressBar) headerView
                    .findViewById(R.id.progress);
        }
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        state = STATE_NORMAL;
    }

    public ScrollView getAbsListView() {
        return absListView;
    }

    /**
     * 测量子控件的高度
     */
    protected void measureChild(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (null == p) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = getChildMeasureSpec(0, 0, p.width);

        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(
                    lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Draws the current arrow drawable rotated 180° into a new bitmap and shows that bitmap, so
     * each call flips the arrow. The drawable must have a positive intrinsic width and height for
     * createBitmap to succeed.
     */
    private void rotateArrow() {
        if (null != arrowImage) {
            Drawable drawable = arrowImage.getDrawable();
            Bitmap b = Bitmap
                    .createBitmap(drawable.getIntrinsicWidth(), drawable
                                    .getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            canvas.save();
            canvas.rotate(180f, canvas.getWidth() / 2.0f,
                    canvas.getHeight() / 2.0f);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            canvas.restore();
            arrowImage.setImageBitmap(b);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Only a scroll view at its top or bottom edge, outside a refresh, can start a pull.
        if ((isAtTop() || isAtBottom()) && state != STATE_REFRESHING) {
            int action = ev.getAction();
            float x = ev.getX();
            float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    lastX = ev.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float deltaY = Math.abs(y - lastY);
                    float deltaX = Math.abs(x - lastX);
                    // Example: down at y=100, then a move to y=130 with 5 px sideways and
                    // touchSlop 24: deltaY 30 beats both 24 and 5, so the frame takes over the
                    // gesture.
                    if (deltaY > touchSlop
                            && deltaY > deltaX && enablePullDownRefresh == true
                            && y > lastY && isAtTop()) {
                        //可以滑动 (表示往下滑)
                        intercept = true;
                        // Resetting lastY makes onTouchEvent measure from this point, so the frame
                        // does not jump by the slop distance.
                        lastY = y;
                        break;
                    }
                    // Pull-up needs no slop or direction test and is not intercepted; it fires the
                    // listener directly.
                    if (y < lastY && isAtBottom()) {
                        if (null != refreshListener && state != STATE_REFRESHING) {
                            if (enablePullUpRefresh) {
                                //刷新往下滑的地方
                                state = STATE_REFRESHING;
                                footerView.setVisibility(VISIBLE);
                                refreshListener.onPullUpRefresh();
                            }
                        }
                    }
                    break;
                default:
                    break;

            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouchUp();
                handled = false;
                break;


            case MotionEvent.ACTION_MOVE:
                // Positive for upward movement. A 30 px drag downward gives -30, and -30 * 2 / 3
                // scrolls -20; a 1 px drag truncates to 0, so the smallest movements are dropped.
                int deltaY = (int) (lastY - event.getY());
                scrollBy(0, deltaY * 2 / 3);

                lastY = event.getY();

                int scY = getScrollY();
                if(null!=refreshListener) {
                    refreshListener.onScrollY(this, scY);
                }
                if (isAtTop()) {
                    //如果在顶部 那么手指离开就要处理headerView
                    final int scrollY = getScrollY();
                    // A scrollY below -headerHeight means the header is fully revealed. For
                    // example, -110 with a 104 px header switches to release-to-refresh, and
                    // dragging back above -104 switches to normal.
                    if (state == STATE_NORMAL
                            && scrollY < -headerHeight) {
                        //如果处于正常状态 并且向拖动的距離已经超出headerHeight
                        state = STATE_RELEASE_TO_REFRESH;
                        arrowImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                        rotateArrow();
                        tipsText.setText(R.string.release_to_refresh);
                    } else if (state == STATE_RELEASE_TO_REFRESH
                            && scrollY > -headerHeight) {
                        state = STATE_NORMAL;
                        arrowImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                        rotateArrow();
                        tipsText.setText(R.string.pull_to_refresh);
                    }
                }
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int childTop = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            if (childView == this.headerView) {
                //如果是head 那么就加上適當的偏移
                childView.layout(0, -headerHeight, childView.getMeasuredWidth(),
                        childTop);
            } else {
                childView.layout(0, 0, childView.getMeasuredWidth(), childView
                        .getMeasuredHeight());
            }
        }
    }

    /**
     * Releasing while refreshing pins the header again without calling the listener a second time,
     * since startPullDownRefresh only fires from the release state.
     */
    private void handleTouchUp() {
        switch (state) {
            case STATE_NORMAL:
                scrollTo(0, 0);
                if(null!=refreshListener) {
                    refreshListener.onScrollY(this, 0);
                }
                break;
            case STATE_RELEASE_TO_REFRESH:
                startPullDownRefresh();
                break;
            case STATE_REFRESHING:
                startPullDownRefresh();
                break;
        }
    }

    private void startPullDownRefresh() {
        // Holds the frame so the full header stays visible while the refresh runs.
        scrollTo(0, -headerHeight);
        if (null != refreshListener) {
            refreshListener.onScrollY(this, -headerHeight);
        }

        if (state == STATE_RELEASE_TO_REFRESH
                ) {
            state = STATE_REFRESHING;
            tipsText.setText(R.string.refreshing);
            progressBar.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.GONE);
            invalidate();
            if (null != refreshListener
                    ) {
                refreshListener.onPullDownRefresh();
            }
        }

    }

    /**
     * The header must be reset first: resetFooter always sets STATE_NORMAL, after which
     * resetHeader would skip restoring the arrow, the text and the scroll position.
     */
    public void reset() {
        resetHeader();
        resetFooter();
    }

    private void resetHeader() {
        if (state == STATE_REFRESHING) {
            state = STATE_NORMAL;

            arrowImage.setVisibility(View.VISIBLE);
            tipsText.setText(R.string.pull_to_refresh);
            progressBar.setVisibility(View.GONE);

            scrollTo(0, 0);
            if(null!=refreshListener) {
                refreshListener.onScrollY(this, 0);
            }
        }
    }

    private void resetFooter() {
        state = STATE_NORMAL;

        if (footerView.getVisibility() == View.VISIBLE ) {
            footerView.setVisibility(GONE);
            postInvalidate();

        }
    }

    /**
     * 是否滑动到了顶部
     */
    protected boolean isAtTop() {
        return !(null == absListView) && absListView.getScrollY() <= 0;
    }

    /**
     * 是否滑动到了底部
     */
    protected boolean isAtBottom() {
        // At the bottom when scrollY plus the view height reaches the first child's height.
        // Example: a 2000 px child, 800 px view and scrollY 1200 give 2000, which counts. Content
        // shorter than the view counts at once, and a view with no child never does.
        boolean result = false;
        if (null != absListView && absListView.getChildCount()>0) {
            View view = absListView.getChildAt(0);
            if (null!=view&&(absListView.getScrollY()+absListView.getHeight())>= (view.getMeasuredHeight()) ) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 添加你所需要创建的absListView,尽量使用xml
     */
    public ObservableScrollView createAbsListView(AttributeSet attrs) {
        ObservableScrollView absListView = (ObservableScrollView) inflate(
                getContext(), R.layout.ring_detail_scrollview, null);
        return absListView;
    }



    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Fires once per bottom arrival, because the switch to STATE_REFRESHING blocks repeats
        // until reset().
        if (isAtBottom() && refreshListener != null && state != STATE_REFRESHING&& enablePullUpRefresh) {
            state = STATE_REFRESHING;
            footerView.setVisibility(VISIBLE);
            refreshListener.onPullUpRefresh();

        }
    }
}
