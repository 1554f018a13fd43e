/*
 * Wraps a multi-column list in a frame that adds a pull-down header and a bottom loading footer.
 * The list and the footer sit in a RelativeLayout filling the frame, and the header is laid out
 * just above the frame's top edge. A downward drag at the list's top is intercepted, and the
 * frame's own scroll offset follows the finger, turning negative to reveal the header. The state
 * field moves from idle to release-to-refresh to refreshing, and the listener is notified of
 * refreshes, loads and scroll offsets. A pull-up or a scroll-state change at the bottom shows the
 * footer and requests more data. The caller must call reset when loading finishes, or both
 * gestures stay blocked.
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
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.belvara.nvshen.R;

public class PullRefreshMutiColumnListView extends FrameLayout {

	/**
	 * The three values form the drag state machine: idle, dragged past the header height and
	 * waiting for release, and refreshing. Pull-up loading also sets the refreshing value, so only
	 * one load or refresh runs at a time.
	 */
	protected static final int STATE_IDLE = 0;
	protected static final int STATE_RELEASE_TO_REFRESH = 1;
	protected static final int STATE_REFRESHING = 2;

	public int state;

	protected TextView headerText;
	protected ProgressBar progressBar;
	protected ImageView arrowImage;
	protected int touchSlop;
	protected View footer;
	protected View header;
	/**
	 * Static, so every instance shares the value written by the most recent init; the layout, the
	 * drag threshold and the refresh offset all read it.
	 */
	public static int headerHeight;

	protected boolean enablePullDownRefresh;
	protected boolean enablePullUpRefresh;

	protected MyMultiColumnPullToRefreshListView multiColumnListView;

	private MultiColumnRefreshListener pullRefreshListener;
	
	public void setPullRefreshListener(
			MultiColumnRefreshListener pullRefreshListener) {
		this.pullRefreshListener = pullRefreshListener;
	}

	public void setEnablePullUpRefresh(boolean enablePullUpRefresh) {
		this.enablePullUpRefresh = enablePullUpRefresh;
	}

	public void setEnablePullDownRefresh(boolean enablePullDownRefresh) {
		this.enablePullDownRefresh = enablePullDownRefresh;
	}

	/**
	 * Forcing the release state first makes startPullDownRefresh take its full branch, so a call
	 * from code shows the spinner and fires onPullDownRefresh just like a real release.
	 */
	public void setRefreshing() {
		state = STATE_RELEASE_TO_REFRESH;
		startPullDownRefresh();
	}

	/**
	 * True past the drag threshold and during any refresh or load, not only while a finger is
	 * down.
	 */
	public boolean isDraging() {
		return state != STATE_IDLE;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	public PullRefreshMutiColumnListView(Context context) {
		super(context);
		init(null);
	}

	public PullRefreshMutiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	protected void init(AttributeSet attrs) {
		// The list is created before the footer and container exist. Because this runs from the
		// constructor, an override of createMutiColumnListView runs before the subclass's field
		// initializers.
		enablePullDownRefresh = enablePullUpRefresh = true;
		multiColumnListView = createMutiColumnListView(attrs);
		footer = View.inflate(getContext(), R.layout.footer, null);
		footer.setVisibility(View.GONE);
		// The fixed id lets the list be placed ABOVE the footer in the RelativeLayout; the footer
		// is 40dp tall and pinned to the bottom.
		footer.setId(1);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		container = new RelativeLayout(getContext());
		container.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				dip2px(40));
		rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		container.addView(footer, rLayoutParams);
		RelativeLayout.LayoutParams rLayoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rLayoutParams1.addRule(RelativeLayout.ABOVE, footer.getId());
		container.addView(multiColumnListView, rLayoutParams1);
		addView(container, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// The header is added after the container, so it is drawn over it; onLayout parks it above
		// the top edge until the scroll offset goes negative.
		header = View.inflate(getContext(), R.layout.header, null);
		if (header != null) {
			addView(
					header,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							dip2px(52)));
			if (header != null) {
				arrowImage = (ImageView) header
						.findViewById(R.id.pull_to_refresh_arrow);
			}
			// The header already carries frame params with a height of dip2px(52), so it is
			// measured exactly and headerHeight becomes that pixel value, e.g. 78 at density 1.5.
			measureChild(header);
			headerHeight = header.getMeasuredHeight();
			headerText = (TextView) header.findViewById(R.id.text);
			progressBar = (ProgressBar) header.findViewById(R.id.progress);
		}
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		touchSlop = conf.getScaledTouchSlop();
		state = STATE_IDLE;
	}

	public MyMultiColumnPullToRefreshListView getMutiColumnListView() {
		return multiColumnListView;
	}

	/**
	 * Rounds to the nearest pixel: 40dp at density 2.0 gives 80.5, which is cast to 80.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// Measures a child that has not been laid out yet, so its height is known up front
	protected void measureChild(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 with no padding leaves the width unconstrained. A positive layout
		// height is used exactly, while wrap or match heights are measured at their natural size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private RelativeLayout container;

	/**
	 * Draws the current drawable into a new bitmap rotated 180° about its center and installs that
	 * bitmap. After the first call the drawable is the previous bitmap, so successive calls
	 * alternate the arrow between up and down.
	 */
	private void rotateArrow() {
		if (arrowImage != null) {
			Drawable img = arrowImage.getDrawable();
			Bitmap bmp = Bitmap.createBitmap(img.getIntrinsicWidth(),
					img.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.save();
			canvas.rotate(180, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
			img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
			img.draw(canvas);
			canvas.restore();
			arrowImage.setImageBitmap(bmp);
		}
	}

	private float lastY;
	private float lastX;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isAtTop() || isAtBottom()) {
			if (state == STATE_REFRESHING) {
				return false;
			}
			boolean intercept = false;
			int action = ev.getAction();
			float y = ev.getY();
			float x = ev.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The down point is the origin for the slop and direction tests on later moves.
				lastY = ev.getY();
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				float yDiff = Math.abs(y - lastY);
				float xDiff = Math.abs(x - lastX);
				// Only a vertical move beyond the touch slop that also outweighs the horizontal
				// travel counts, so sideways swipes and jitter stay with the list.
				if (yDiff > touchSlop && yDiff > xDiff) {
					if (y > lastY && isAtTop() && enablePullDownRefresh) {
						// Resetting lastY makes onTouchEvent's first scroll step measure from the
						// interception point, not the down point. Returning true routes the
						// following moves to onTouchEvent.
						lastY = y;
						intercept = true;
					} else if (y < lastY && isAtBottom()) {
						// A pull-up starts loading without intercepting, so the list keeps
						// scrolling; the refreshing state blocks repeated loads until reset.
						if (pullRefreshListener != null && state != STATE_REFRESHING && enablePullUpRefresh) {
							state = STATE_REFRESHING;
							footer.setVisibility(View.VISIBLE);
							pullRefreshListener.onPullUpRefresh(this);
						}
					}
				}
				break;
			}
			return intercept;
		}
		return false;
	}

	/**
	 * Uses the same load-more trigger as a pull-up, whenever it is called while the list is
	 * already at its bottom.
	 */
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		if (isAtBottom()) {
			if (pullRefreshListener != null && state != STATE_REFRESHING && enablePullUpRefresh) {
				state = STATE_REFRESHING;
				footer.setVisibility(View.VISIBLE);
				pullRefreshListener.onPullUpRefresh(this);
			}
		}
	}

	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only move events are consumed
		boolean handled = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onActionUp();
			// Releasing or cancelling settles the header, and these events are not consumed.
			handled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The distance is positive when the finger moves up. The frame scrolls two thirds of
			// it with integer truncation: a 30px downward move gives -30 and scrollBy(0, -20),
			// while -10 gives -6.
			int distance = (int) (lastY - ev.getY());
			scrollBy(0, distance * 2 / 3);
			
			lastY = ev.getY();
			int n = getScrollY();
			if (pullRefreshListener != null) {
				pullRefreshListener.onScrollY(this, n);
			}

			if (isAtTop()) {
				// Crossing the header height toggles between idle and release, e.g. with
				// headerHeight 78, scrollY -80 arms the release and -70 disarms it. Each crossing
				// flips the arrow and swaps the text.
				if (state == STATE_IDLE && n < -headerHeight) {
					state = STATE_RELEASE_TO_REFRESH;
					arrowImage.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.rotate));
					rotateArrow();
					headerText.setText(R.string.release_to_refresh);
				} else if (state == STATE_RELEASE_TO_REFRESH && n > -headerHeight) {
					state = STATE_IDLE;
					arrowImage.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.rotate));
					rotateArrow();
					headerText.setText(R.string.pull_to_refresh);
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
		// cTop stays 0, so the header spans -headerHeight to 0, directly above the frame's top.
		// Every other visible child goes at the origin with its measured size.
		int cCount = getChildCount ();
		int cTop = 0;
		for (int w = 0; w < cCount; w ++) {
			View mChild = getChildAt(w);
			if (mChild.getVisibility() != GONE) {
				if (mChild == header) {
					mChild.layout(0, -headerHeight, mChild.getMeasuredWidth(),
							cTop);
				} else {
					mChild.layout(0, 0, mChild.getMeasuredWidth(),
							mChild.getMeasuredHeight());
				}
			}
		}
	}

	private void onActionUp() {
		// A release past the threshold, or one during a refresh, snaps to hold the header in view.
		// An idle release returns to the top and reports offset 0.
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
		case STATE_REFRESHING:
			startPullDownRefresh();
			break;
		case STATE_IDLE:
			scrollTo(0, 0);
			if(pullRefreshListener != null) {
				pullRefreshListener.onScrollY(this, 0);
			}
			break;
		}
	}

	private void startPullDownRefresh() {
		// Scrolling to -headerHeight shows exactly the header. Only the release state advances to
		// refreshing and fires onPullDownRefresh, so a drag released during a refresh just
		// re-snaps the header.
		scrollTo(0, -headerHeight);
		if(pullRefreshListener != null) {
			pullRefreshListener.onScrollY(this, -headerHeight);
		}
		if (state == STATE_RELEASE_TO_REFRESH) {
			state = STATE_REFRESHING;
			headerText.setText(R.string.refreshing);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.GONE);
			invalidate();
			if (pullRefreshListener != null) {
				pullRefreshListener.onPullDownRefresh(this);
			}
		}
	}

	/**
	 * resetHeader must run first. It acts only while the state is refreshing, and hideFooter
	 * always sets the state to idle.
	 */
	public void reset() {
		resetHeader();
		hideFooter();
	}

	private void resetHeader() {
		if (state == STATE_REFRESHING) {
			state = STATE_IDLE;
			arrowImage.setVisibility(View.VISIBLE);
			headerText.setText(R.string.pull_to_refresh);
			progressBar.setVisibility(View.GONE);
			scrollTo(0, 0);
			if(pullRefreshListener != null) {
				pullRefreshListener.onScrollY(this, 0);
			}
		}
	}

	private void hideFooter() {
		// The state is cleared even when the footer is already hidden, which also ends a pull-up
		// load.
		state = STATE_IDLE;
		if (footer.getVisibility() == View.VISIBLE) {
			footer.setVisibility(View.GONE);
			postInvalidate();
		}
	}

	protected boolean isAtTop() {
		boolean result = false;
		// The list counts as at its top when item 0 is first visible and its top edge is not above
		// the list's top. An empty list with no child also counts as at its top.
		if (multiColumnListView != null
				&& multiColumnListView.getFirstVisiblePosition() == 0) {
			View child = multiColumnListView.getChildAt(0);
			if (child == null || child.getTop() >= 0) {
				result = true;
			}
		}
		return result;
	}

	protected boolean isAtBottom() {
		boolean result = false;
		if (multiColumnListView != null) {
			int count = multiColumnListView.getCount();
			// The list is at its bottom only when the last item is visible and its view's bottom
			// fits within the list's height. A null last child gives false, so an empty list is
			// never at its bottom.
			if (multiColumnListView.getLastVisiblePosition() == count - 1) {
				View child = multiColumnListView.getLastChild();
				if (child != null
						&& child.getBottom() <= multiColumnListView.getBottom()
						- multiColumnListView.getTop()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Factory hook called from init; a subclass can override it to supply a different list
	 * instance.
	 */
	public MyMultiColumnPullToRefreshListView createMutiColumnListView(
			AttributeSet attrs) {
		MyMultiColumnPullToRefreshListView listView = new MyMultiColumnPullToRefreshListView(
				getContext(), attrs);
		return listView;
	}
}
