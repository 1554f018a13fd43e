/*
 * Shows two swipeable pages, nearby rings and nearby users, with two tabs above them and a cursor
 * image that slides under the selected tab. A gender filter, started from the app user's gender
 * and changed through a drop-down popup or a global refresh flag, is pushed to both pages, which
 * refresh themselves. initCursor has to run before initViewPager, because the page-change listener
 * reads the cursor offset and width when it is built.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.fragment.NearByRingView;
import com.belvara.nvshen.fragment.NearByUserView;

import java.util.ArrayList;
import java.util.List;

public class NearBy2Activity extends BaseActivity {
	private Context context;
	private ViewPager viewPager;
	private NearByRingView ringView;
	private NearByUserView userView;
	private List<View> pageList;
	private LinearLayout textTab1;
	private LinearLayout textTab2;
	private ImageView cursorView;
	private int cursorWidth;
	/**
	 * Filter value passed to both pages: the popup sets 2 for male, 1 for female and 0 for all;
	 * onCreate sets 2 when the app gender is "f" and 1 for "m", otherwise it stays 1.
	 */
	private int gender = 1;
	private Button sexButton;
	private PopupWindow sexPopup;
	private int currentPage = 0; // 默认当前页面
	/**
	 * Left margin that centers the cursor within half the screen; set in initCursor.
	 */
	private int cursorOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near2_people);
		context = this;
		sexButton = (Button) findViewById(R.id.title_sex);
		if (AppApplication.getInstance().getGender().equalsIgnoreCase("f")) {
			gender = 2;
		} else if (AppApplication.getInstance().getGender().equalsIgnoreCase("m")) {
			gender = 1;
		}
		initCursor();
		initTabs();
		initViewPager();

		viewPager.setCurrentItem(currentPage, false);
		// Tab state is set directly here rather than through the page listener.
		updateTabState(currentPage);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before refreshing, so each raise of the flag resets both pages to
		// all genders once.
		if (AppApplication.nearbyRefreshNeeded) {
			AppApplication.nearbyRefreshNeeded = false;
			gender = 0;
			userView.setselectTypeAndRefresh(gender);
			ringView.setselectTypeAndRefresh(gender);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ringView != null && ringView.videoView != null) {
			ringView.videoView.stop();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A successful result starts the ring list's refresh; every result, successful or not, is
		// then forwarded to the ring page.
		if (resultCode == Activity.RESULT_OK) {
			ringView.listView.setRefreshing();
		}
		ringView.onActivityResult(requestCode, resultCode, data);
	}

	public void onSexClick(View view) {
		showPopupWindow();
	}

	public void showPopupWindow() {
		View v = findViewById(R.id.title_sex);
		// Built on first use and reused afterwards; the background drawable, outside touch and
		// focus let the popup close on a tap outside it.
		if (sexPopup == null) {
			View view = View.inflate(this, R.layout.pop_nearby, null);
			sexPopup = new PopupWindow(this);
			sexPopup.setBackgroundDrawable(new BitmapDrawable());
			sexPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			sexPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			sexPopup.setAnimationStyle(R.style.AnimationPreview);
			sexPopup.setOutsideTouchable(true);
			sexPopup.setFocusable(true);
			sexPopup.setContentView(view);
			sexPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			sexPopup.showAsDropDown(v);
		} else {
			sexPopup.showAsDropDown(v);
		}
	}

	/**
	 * Only called from the popup's item handlers, so the popup already exists there.
	 */
	private void dismissPopup() {
		sexPopup.dismiss();
	}

	public void onMaleClick(View v) {
		gender = 2;
		userView.setselectTypeAndRefresh(gender);
		ringView.setselectTypeAndRefresh(gender);
		dismissPopup();
	}

	public void onFemaleClick(View v) {
		gender = 1;
		userView.setselectTypeAndRefresh(gender);
		ringView.setselectTypeAndRefresh(gender);
		dismissPopup();
	}

	public void onAllClick(View v) {
		gender = 0;
		userView.setselectTypeAndRefresh(gender);
		ringView.setselectTypeAndRefresh(gender);
		dismissPopup();
	}

	/**
	 * The tab of the shown page is disabled and the other one enabled.
	 */
	private void updateTabState(int position) {
		switch (position) {
		case 0:
			textTab1.setEnabled(false);
			textTab2.setEnabled(true);
			break;
		case 1:
			textTab1.setEnabled(true);
			textTab2.setEnabled(false);

			break;

		}
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.nearby_vPager);
		pageList = new ArrayList<View>();
		ringView = new NearByRingView(context, gender);
		userView = new NearByUserView(context, gender);
		pageList.add(ringView);
		pageList.add(userView);
		viewPager.setAdapter(new PagerPagesAdapter(pageList));
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void initTabs() {
		textTab1 = (LinearLayout) findViewById(R.id.nearby_text1);
		textTab2 = (LinearLayout) findViewById(R.id.nearby_text2);
		textTab1.setOnClickListener(new TabClickListener(0));
		textTab2.setOnClickListener(new TabClickListener(1));
	}

	private void initCursor() {
		cursorView = (ImageView) findViewById(R.id.iv_nearby_cursor);
		cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.cusor).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// Centers the cursor in the first half of the screen: with a 720 pixel screen and a 100
		// pixel cursor the offset is (360 - 100) / 2 = 130.
		cursorOffset = (screenW / 2 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorView.setImageMatrix(matrix);
	}

	private class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * One tab's width, offset plus cursor plus offset; with the example above, 130 * 2 + 100 =
		 * 360, half the screen.
		 */
		int cursorStep = cursorOffset * 2 + cursorWidth;
		int doubleCursorStep = (cursorStep) * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Slides the cursor from the old page's x to the new one's, so page 0 to 1 moves it
			// from 0 to 360; currentPage must change only after the animation is built, and
			// fill-after keeps the cursor at its end.
			Animation animation = new TranslateAnimation(doubleCursorStep / 2 * currentPage, doubleCursorStep / 2 * arg0, 0, 0);
			currentPage = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursorView.startAnimation(animation);
			updateTabState(currentPage);
		}
	}

	/**
	 * Holds the prebuilt page views; each page's view serves as its own key, so isViewFromObject
	 * compares identity.
	 */
	public class PagerPagesAdapter extends PagerAdapter {
		private List<View> pageViews;

		public PagerPagesAdapter(List<View> mListViews) {
			pageViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
