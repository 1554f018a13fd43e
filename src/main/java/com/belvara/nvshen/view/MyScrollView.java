/*
 * A scroll view that waits for scrolling to settle after the finger lifts and then calls
 * checkVisibility. On each ACTION_UP a message to a static handler polls getScrollY every 5 ms
 * until two readings match. The first changed layout records the viewport height, first child and
 * header width, then calls loadMoreImages.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView implements View.OnTouchListener {

	public static final int CHECK_COUNT = 15;


	private int visibleCount;

	private int firstVisibleIndex;

	private int lastVisibleIndex;

	private int contentWidth;

	private int lastTouchY;

	private boolean contentLoaded;

	private LinearLayout headerLayout;

	private LinearLayout contentLayout;

	/**
	 * Static, so shared by every instance.
	 */
	private static int viewportHeight;

	private View childView;

	/**
	 * Static and not reset after settling, so it carries over between polling runs.
	 */
	private static int lastScrollY = -1;

	/** Polls the scroll position until it stops changing, then checks visibility. */
	private static Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MyScrollView myScrollView = (MyScrollView) msg.obj;
			int scrollY = myScrollView.getScrollY();
			// Equal readings 5 ms apart count as the scroll, including any fling, having stopped.
			if (scrollY == lastScrollY) {
				myScrollView.checkVisibility();
			} else {
				lastScrollY = scrollY;
				Message newMsg = new Message();
				newMsg.obj = myScrollView;
				scrollHandler.sendMessageDelayed(newMsg, 5);
			}
		}

	};

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The flag limits this setup to the first layout that reports a change.
		if (changed && !contentLoaded) {
			viewportHeight = getHeight();
			childView = getChildAt(0);
			contentWidth = headerLayout.getWidth();
			contentLoaded = true;
			loadMoreImages();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			Message msg = new Message();
			msg.obj = this;
			scrollHandler.sendMessageDelayed(msg, 5);
			break;
		default:
			break;
		}
		// Returning false leaves normal ScrollView touch scrolling intact.
		return false;
	}

	public void loadMoreImages() {

	}

	public void checkVisibility() {

	}
	
	private boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

}
