/*
 * Shows a full-width popup holding a paged emoji panel for an EditText, with four dots that mark
 * the current page. The constructor inflates the layout, sets up the window and the ViewPager, and
 * registers the popup as the pager's page listener, so onPageSelected moves the dot highlight.
 * Dismissing the window shows the soft keyboard again and clears the emoji button's selected
 * state. The context must be an Activity, because the dismiss listener casts it.
 */
package com.belvara.nvshen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belvara.nvshen.R;

import unnamed.FacePagerAdapter;
import unnamed.KeyboardUtils;

public class EmojiPopupWindow extends PopupWindow implements ViewPager.OnPageChangeListener {
	private Context context;
	private View panelView;
	private ViewPager viewPager;
	ImageView emojiButton;
	EditText editText;
	/**
	 * 四个白色圆点
	 */
	private View firstSpot,secondSpot,thirdSpot,fourthSpot;

	@SuppressWarnings("deprecation")
	public EmojiPopupWindow(final Context context,final EditText editText,final ImageView el) {
		super(context);
		this.emojiButton = el;
		this.editText = editText;
		//初始化popWin
		View view = View.inflate(context, R.layout.popupwin_emoji, null);
		// An empty BitmapDrawable background is what lets a focusable PopupWindow close on outside
		// touches and the back key on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setContentView(view);
		setAnimationStyle(R.style.Theme_UserDialog);
		// Runs on every dismiss: the keyboard comes back and the button looks unselected again, so
		// each show needs the caller to select the button anew if it wants that state.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				KeyboardUtils.showKeyboard((Activity) context);
				el.setSelected(false);
			}
		});
		//ViewPager
		panelView = view.findViewById(R.id.panel_view_pager);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		// The adapter gets the same EditText this window was built for, so the pages work on that
		// field.
		FacePagerAdapter adapter = new FacePagerAdapter(context,editText);
		viewPager.setAdapter(adapter);
		// Without this registration the dots would stay fixed on the first page.
		viewPager.setOnPageChangeListener(this);
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		//白色圆点
		firstSpot = view.findViewById(R.id.spot0);
		// The pager opens on page 0, so the first dot starts selected to match.
		firstSpot.setSelected(true);
		secondSpot = view.findViewById(R.id.spot1);
		thirdSpot = view.findViewById(R.id.spot2);
		fourthSpot = view.findViewById(R.id.spot3);
	}

	/**
	 * 展示窗口
	 */
	public void showPop() {
		// Anchors to the bottom of the window that contains editText, centred horizontally, with
		// no offset.
		showAtLocation(editText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		showAsDropDown(emojiButton);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {

		// Exactly one dot is selected for positions 0 to 3; any other position leaves the dots as
		// they were.
		if(arg0==0) {
			firstSpot.setSelected(true);
			secondSpot.setSelected(false);
			thirdSpot.setSelected(false);
			fourthSpot.setSelected(false);
		}else if(arg0==1) {
			firstSpot.setSelected(false);
			secondSpot.setSelected(true);
			thirdSpot.setSelected(false);
			fourthSpot.setSelected(false);
		}else if(arg0==2) {
			firstSpot.setSelected(false);
			secondSpot.setSelected(false);
			thirdSpot.setSelected(true);
			fourthSpot.setSelected(false);
		}else if(arg0==3) {
			firstSpot.setSelected(false);
			secondSpot.setSelected(false);
			thirdSpot.setSelected(false);
			fourthSpot.setSelected(true);
		}
		
	}
	
	
}
