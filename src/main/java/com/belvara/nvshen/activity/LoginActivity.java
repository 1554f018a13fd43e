/*
 * Login start screen: a swipeable guide carousel above buttons for phone login, registration and
 * three third-party logins, which run through methods inherited from ThirdLoginActivity. onCreate
 * builds the carousel and the buttons and registers a LoginObserver. When LoginObservable notifies
 * that observer, it unregisters itself, reports success and closes this screen with RESULT_OK. The
 * carousel adapter pauses and resumes along with the activity, and the Weixin and QQ buttons show
 * only while their apps are installed.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.util.loginregister.ThirdLoginActivity;
import com.belvara.nvshen.util.loginregister.WeixinAuthHelper;
import com.belvara.nvshen.view.DescTextView;
import com.belvara.nvshen.view.GuideFillperView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.GuidePagerAdapter;
import unnamed.LoginObservable;
import unnamed.EventUploader;
import unnamed.KeyboardUtils2;

public class LoginActivity extends ThirdLoginActivity{
	private GuidePagerAdapter guideAdapter;
	private ThirdLoginViews thirdLoginViews = new ThirdLoginViews();
	private LoginObserver loginObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login2);
		// Swipe-back is turned off on this screen, and the application's alarm list is cleared
		// each time the screen is created.
		setSwipeBackEnable(false);
		AppApplication.getInstance().clearAlarmList();
		// 女神轮播动画
		getActivity();

		initLoginButtons();

		loginObserver = new LoginObserver();
		LoginObservable.get().addObserver(loginObserver);
	}

	private void getActivity() {
		// The guide pages come from one inflated layout, and one indicator dot is added per page
		// before the adapter receives both.
		List<GuideFillperView> guideList = getWeiboHelper();

		ViewGroup guide_icons = (ViewGroup) findViewById(R.id.guide_icons);
		// 添加guide_icons
		addGuideIcons(guide_icons, guideList);

		DescTextView descView = (DescTextView)findViewById(R.id.nvshen_desc);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewfillper);
		guideAdapter = new GuidePagerAdapter(this, viewPager,
				guideList, guide_icons, descView);
		// The adapter is set before the jump to position 3000; GuidePagerAdapter decides how that
		// position maps onto the guide pages.
		viewPager.setAdapter(guideAdapter);
		// 默认右滑
		viewPager.setCurrentItem(3000);
		guideAdapter.setButtonView((Button)findViewById(R.id.register));
	}

	/**
	 * Collects the children of guide_nvshens in layout order; removeAllViews then detaches them,
	 * because a view that still has a parent cannot be added to the pager.
	 */
	private List<GuideFillperView> getWeiboHelper() {
		List<GuideFillperView> guideList = new ArrayList<>();
		ViewGroup nvshenViewGroup = (ViewGroup) View.inflate(this, R.layout.guide_nvshens, null);
		for(int i=0; i<nvshenViewGroup.getChildCount(); i++) {
			guideList.add((GuideFillperView) nvshenViewGroup.getChildAt(i));
		}
		nvshenViewGroup.removeAllViews();
		return guideList;
	}

	private void addGuideIcons(ViewGroup guide_icons,
							   List<GuideFillperView> guideList) {
		// Each dot is a dp5 square with a dp10 left gap, except the first; three pages give gaps
		// of 0, dp10 and dp10.
		for (int i = 0; i < guideList.size(); i++) {
			ImageView imgView = new ImageView(this);
			int dp10 = (int) getResources().getDimension(R.dimen.dp10);
			int dp5 = (int) getResources().getDimension(R.dimen.dp5);
			int srcId = R.drawable.guide_circle_n;
			int size = dp5;
			int margin = (i == 0) ? 0 : dp10;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, 0, 0, 0);
			imgView.setImageResource(srcId);
			guide_icons.addView(imgView, i, params);
		}
	}

	private void initLoginButtons() {
        View loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(new LoginButtonListener());

        View regButton = findViewById(R.id.register);
        regButton.setOnClickListener(new RegisterListener());

		thirdLoginViews.thirdLayout = findViewById(R.id.third);
		thirdLoginViews.qqLoginView = (ViewGroup) findViewById(R.id.qqLogin);
		thirdLoginViews.qqLoginView.setOnClickListener(new QqLoginListener());
		thirdLoginViews.weixinLoginView = (ViewGroup) findViewById(R.id.weixinLogin);
		thirdLoginViews.weixinLoginView.setOnClickListener(new WeixinLoginListener());
		thirdLoginViews.weiboLoginView = (ViewGroup) findViewById(R.id.weiboLogin);
		thirdLoginViews.weiboLoginView.setOnClickListener(new WeiboLoginListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		guideAdapter.resume();
		updateThirdLoginVisibility();
	}

	/**
	 * Checked on every resume, so a Weixin or QQ app installed or removed while the user was away
	 * is picked up; this method never hides the Weibo button.
	 */
	private void updateThirdLoginVisibility() {
		boolean visible;
		visible = KeyboardUtils2.existPackageInSystem(this, "com.tencent.mm");
		thirdLoginViews.weixinLoginView.setVisibility(visible ? View.VISIBLE : View.GONE);
		visible = KeyboardUtils2.existPackageInSystem(this, "com.tencent.mobileqq");
		thirdLoginViews.qqLoginView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onPause() {
		// The carousel pauses before super.onPause, the reverse of onResume, where it resumes
		// after super.onResume.
		guideAdapter.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here covers a screen closed without a login; after a login the observer
		// has already removed itself.
		LoginObservable.get().deleteObserver(loginObserver);
		super.onDestroy();
	}

	class LoginButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EventUploader.get().requestUploadUserEvent("click_login");
			Intent intent = new Intent(LoginActivity.this,
					PhoneLoginActivity.class);
			startActivity(intent);
		}
	}

	class RegisterListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EventUploader.get().requestUploadUserEvent("click_register");
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
		}
	}

	class QqLoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EventUploader.get().requestUploadUserEvent("click_qq");
			loginQQ();
		}
	}

	class WeixinLoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EventUploader.get().requestUploadUserEvent("click_weixin");
			loginWeixin();
		}
	}

	class WeiboLoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EventUploader.get().requestUploadUserEvent("click_weibo");
			loginWeibo();
		}
	}

    class LoginObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Because it removes itself first, it is no longer registered when loginSuccess runs.
            LoginObservable.get().deleteObserver(this);
            WeixinAuthHelper.get().unregister();
            // 主动告知登录界面，登录成功啦
            LoginObservable.get().loginSuccess();
            // callers that wait for the sign-in (LinkActivity's bridge login) check RESULT_OK
            setResult(RESULT_OK);
            finish();
        }
    }

	/**
	 * Holder for the third-party login views looked up in initLoginButtons.
	 */
	class ThirdLoginViews {
		View thirdLayout;
		ViewGroup weixinLoginView;
		ViewGroup qqLoginView;
		ViewGroup weiboLoginView;
	}
}
