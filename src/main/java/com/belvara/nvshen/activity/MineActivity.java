/*
 * Shows the signed-in user's profile screen. Cached user data is painted on each resume, then a
 * "xhh_homeland" post fetches balance, points, profile completion and a fresh user record, and its
 * reply repaints the same views. Badge panels for feed, fans, orders and unread counts are driven
 * separately by FetchModel notifications from the shared UpdateObservable; the observer is
 * registered in onCreate and removed in onDestroy. Many click handlers send a signed-out user to
 * LoginActivity instead of the target screen. Several handlers blank a badge field on the cached
 * user after opening its screen.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.FetchModel;
import com.belvara.nvshen.view.BorderRoundImageView;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.UserLevel;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.Analytics;
import unnamed.DateUtil;
import unnamed.DialogUtils;
import unnamed.JsonUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.SendRingAlarmDialog;
import unnamed.UpdateObservable;

public class MineActivity extends BaseActivity implements JsonRequestCallback {

	/**
	 * Set to this activity in onCreate and cleared in onDestroy, so it is null whenever no
	 * instance is alive.
	 */
	public static MineActivity instance;
	/**
	 * Cached current user, read from AppApplication in localData and replaced after each homeland
	 * reply. It is null when nobody is signed in.
	 */
	CurrentUser user;
	/**
	 * Both this and balance come only from the last homeland reply. Balance feeds the money text,
	 * and ringCustomSwitch is the fallback passed to settings when no user is cached.
	 */
	String ringCustomSwitch;
	String balance;
	private View loginPanel;
	private BorderRoundImageView avatar;
	private TextView nickName;
	private ImageView genderIcon;
	private UserLevel levelView;
	private View eventPanel;
	private ImageViewEx eventAvatar;
	private TextView unDeal;
	private TextView unDealDesc;
	private View fansPanel;
	private ImageViewEx fansAvatar;
	private TextView totalMoney;
	private TextView unRead;
	private TextView wakeupText;
	private RelativeLayout finlledPanel;
	private TextView filledSwitch;
	private View orderPanel;
	private ImageViewEx orderAvatar;
	private TextView totalCredit;
	/**
	 * Kept as a field so onDestroy can unregister the same observer object that onCreate
	 * registered.
	 */
	private FetchObserver fetchObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		instance = this;
		setContentView(R.layout.mine);
		loginPanel = findViewById(R.id.panel_login);
		avatar = (BorderRoundImageView) findViewById(R.id.avatar);
		nickName = (TextView) findViewById(R.id.nick_name);
		genderIcon = (ImageView) findViewById(R.id.gender);
		levelView = (UserLevel) findViewById(R.id.level);
		eventPanel = findViewById(R.id.panel_event);
		eventAvatar = (ImageViewEx) findViewById(R.id.event_avatar);
		unDeal = (TextView) findViewById(R.id.un_deal);
		unDealDesc = (TextView) findViewById(R.id.un_deal_desc);
		fansPanel = findViewById(R.id.panel_fans);
		fansAvatar = (ImageViewEx) findViewById(R.id.fans_avatar);
		totalMoney = (TextView) findViewById(R.id.total_money);
		unRead = (TextView) findViewById(R.id.un_read);
		wakeupText = (TextView) findViewById(R.id.tv_haswakeup);
		finlledPanel = (RelativeLayout) findViewById(R.id.relate_finlled);
		filledSwitch = (TextView) findViewById(R.id.filledswitch);
		orderPanel = findViewById(R.id.panel_order);
		orderAvatar = (ImageViewEx) findViewById(R.id.order_avatar);
		totalCredit = (TextView) findViewById(R.id.total_credit);
		// Registered last, after every view is bound, because each notification writes straight
		// into those views through updateFetchPanels.
		fetchObserver = new FetchObserver();
		UpdateObservable.get().addObserver(fetchObserver);
	}

	/**
	 * Bridges UpdateObservable notifications to updateFetchPanels. The payload is cast to
	 * FetchModel, so notifications are expected to carry one.
	 */
	public class FetchObserver implements Observer {
		@Override
		public void update(Observable observable, Object object) {
			FetchModel model = (FetchModel) object;
			updateFetchPanels(model);
		}
	}

	@Override
	protected void onResume() {
		// Paints cached data first, then requests fresh data; the reply repaints through
		// requestFinished.
		localData();
		requestHomeLand();
		super.onResume();
	}

	public void localData() {

		user = AppApplication.getInstance().getCurrentUser();
		refreshUserInfo();
	}

	/**
	 * The money and points texts keep their previous contents when their value is empty, so money
	 * stays unchanged until the first homeland reply sets balance. Missing nickname, level and
	 * wakeup number become empty strings.
	 */
	private void refreshUserInfo() {
		if (!TextUtils.isEmpty(balance)) {
			totalMoney.setText(balance + "神币");
		}
		if (user != null) {
			if (!TextUtils.isEmpty(user.jfPoint)) {
				totalCredit.setText(user.jfPoint + "积分");
			}
			avatar.loadImage(user.avatar);
			nickName.setText(TextUtils.isEmpty(user.nick) ? "" : user.nick);
			// Only "f", in any letter case, picks the female icon; null or any other value gets
			// the male icon.
			genderIcon.setImageResource("f".equalsIgnoreCase(user.gender) ? R.drawable.icon_female : R.drawable.icon_male);
			levelView.setLevel(TextUtils.isEmpty(user.level) ? "" : user.level);
			wakeupText.setText(String.format(getResources().getString(R.string.search_wakeup), TextUtils.isEmpty(user.wakeupNo) ? "" : user.wakeupNo));
			boolean isRemindSpot;
			// The saved spot holds the filled count, total count and a flag at indexes 0, 1 and 2.
			// A null result leaves the completion panel untouched.
			int savePre[] = AppPreferences.getRemindSpot(this);
			if (savePre != null) {
				int filled = savePre[0];
				int total = savePre[1];
				if (savePre[2] == 0) {
					isRemindSpot = false;
				} else {
					isRemindSpot = true;
				}
				// The panel changes only when the profile is incomplete and the flag is non-zero;
				// otherwise its visibility stays as it was. Example: saved [3, 8, 1] with no
				// remind time stored shows the panel with "3/8" formatted into str_home_land.
				if (filled < total && isRemindSpot) {
					// A remind time of 0 means none was saved. Once onPanelLoginClick saves one,
					// the panel stays hidden while DateUtil.isTimeGap of the elapsed milliseconds
					// is at most 24.
					if (AppPreferences.getRemindTime(this) != 0 && DateUtil.isTimeGap(((System.currentTimeMillis() - AppPreferences.getRemindTime(this)))) <= 24) {
						finlledPanel.setVisibility(View.GONE);
					} else {
						finlledPanel.setVisibility(View.VISIBLE);
						String finString = filled + "/" + total;
						filledSwitch.setText(String.format(getResources().getString(R.string.str_home_land), finString));
					}
				}
			}
		}

	}

	/**
	 * Posts with this activity as the callback, so the result arrives in requestFinished or
	 * requestFailed.
	 */
	private void requestHomeLand() {
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_homeland");
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		// Unregisters from the shared observable so no further notifications reach this destroyed
		// activity's views.
		UpdateObservable.get().deleteObserver(fetchObserver);
		super.onDestroy();
	}

	/**
	 * Opens the user's own wall with their nsId. Does nothing when signed out.
	 */
	public void onAvatarClick(View v) {
		// 进入个人页
		CurrentUser user = AppApplication.getInstance().getCurrentUser();
		if (user != null) {
			Intent intent = new Intent(this, HomeWallActivity.class);
			intent.putExtra("userId", user.nsId);
			startActivity(intent);
		}

	}

	/**
	 * Behaves the same as tapping the login panel, which also records the remind time that hides
	 * this panel.
	 */
	public void onFinlledClick(View view) {
		onPanelLoginClick(null);
	}

	public void onSettingClick(View view) {
		Intent intent = new Intent(this, SettingActivity.class);
		CurrentUser user = AppApplication.getInstance().getCurrentUser();
		// The cached user's switch wins. The last reply's value is used only when no user is
		// cached, and no extra is added if both are missing.
		if (user != null) {
			intent.putExtra("ringCustomSwitch", user.ringCustomSwitch);
		} else if (!TextUtils.isEmpty(ringCustomSwitch)) {
			intent.putExtra("ringCustomSwitch", ringCustomSwitch);
		}
		startActivity(intent);
	}

	// 我的专属铃音
	public void onBelongMeClick(View view) {
		if (AppApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MineBelongMeActivity.class);
			startActivity(intent);
		}

	}

	// 我的发布
	public void onReleaseRingClick(View view) {
		if (AppApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MineReleaseActivity.class);
			startActivity(intent);
			// After the screen opens, the order count on the current user is blanked and the user
			// is handed back to setUser. The activity, message and fans handlers follow the same
			// pattern for their own fields.
			CurrentUser user = AppApplication.getInstance().getCurrentUser();
			user.ringOrderCount = "";
			AppApplication.getInstance().setUser(user);
		}

	}

	// 我的动态
	public void onActivityClick(View view) {
		if (AppApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MineEventsActivity.class);
			startActivity(intent);
			CurrentUser user = AppApplication.getInstance().getCurrentUser();
			user.feedGeneratorIcon = "";
			AppApplication.getInstance().setUser(user);
		}

	}

	// 添加好友
	public void onAddFriendsClick(View view) {
		if (AppApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, AddFriendsActivity.class);
			startActivity(intent);
		}

	}

	// 消息
	public void onMessageClick(View view) {
		if (AppApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SessionActivity.class);
			startActivity(intent);
			CurrentUser user = AppApplication.getInstance().getCurrentUser();
			user.msgCount = "";
			AppApplication.getInstance().setUser(user);
		}

	}

	// 粉丝
	public void onFansClick(View view) {
		if (AppApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MineFansActivity.class);
			startActivity(intent);
			CurrentUser user = AppApplication.getInstance().getCurrentUser();
			user.fansIcon = "";
			AppApplication.getInstance().setUser(user);
		}

	}

	// 关注
	public void onFollowsClick(View view) {
		if (AppApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MineFollowsActivity.class);
			startActivity(intent);
		}

	}

	// 个人信息
	public void onPanelLoginClick(View view) {
		// This handler has no sign-in check. Saving the current time starts the window in which
		// refreshUserInfo hides the completion panel.
		Intent intent = new Intent(this, CurrentUserInfoActivity.class);
		startActivity(intent);
		AppPreferences.saveRemindTime(this, System.currentTimeMillis());
	}

	// 我的神币
	public void onMoneyClick(View view) {
		if (AppApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MoneyExchangeActivity.class);
			startActivity(intent);
		}

	}

	// 我的积分
	public void onCreditClick(View view) {
		// No sign-in check here, unlike the money and invite handlers.
		Intent intent = new Intent(this, MineCreditActivity.class);
		startActivity(intent);
	}

	// 我的礼物
	public void onMyGiftsClick(View view) {
		startActivity(new Intent(this, MineGiftsActivity.class));
	}

	// 邀请好友
	public void onInviteClick(View view) {

		if (AppApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, InviteFriendsActivity.class);
			startActivity(intent);
		}

	}

	// 录制铃音
	public void onRecordClick(View view) {
		// With the preference set, sending starts at once through NearByActivity.muchSendRing;
		// otherwise SendRingAlarmDialog is shown first. The analytics event is logged in both
		// cases.
		if (AppPreferences.getSendRingAlarm(this)) {
			NearByActivity.muchSendRing(MineActivity.this, MineActivity.class, false, "pt", "");
		} else {
			new SendRingAlarmDialog(MineActivity.this, MineActivity.class).show();
		}
		Analytics.onEvent(this, "ns_e_xhh_mine_sendring");

	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		// Only "xhh_homeland" replies are handled; any other operation type is ignored.
		String oprationType = (String) requestParams.get("operationType");
		if ("xhh_homeland".equals(oprationType)) {
			balance = JsonUtils.getString(jsonObject, "balance");
			String jfPoint = JsonUtils.getString(jsonObject, "jfPoint");
			ringCustomSwitch = JsonUtils.getString(jsonObject, "ringCustomSwitch");
			String filledOfProfile = JsonUtils.getString(jsonObject, "filledOfProfile");
			String totalOfProfile = JsonUtils.getString(jsonObject, "totalOfProfile");
			String shouldCompleteProfile = JsonUtils.getString(jsonObject, "shouldCompleteProfile");
			// The completion spot is saved only when shouldCompleteProfile is present. Empty
			// filled or total values count as 0; for example, filled "" and total "8" save 0 and
			// 8.
			if (!TextUtils.isEmpty(shouldCompleteProfile)) {
				int filled = Integer.parseInt(TextUtils.isEmpty(filledOfProfile) ? "0" : filledOfProfile);
				int total = Integer.parseInt(TextUtils.isEmpty(totalOfProfile) ? "0" : totalOfProfile);
				AppPreferences.saveRemindSpot(MineActivity.this, filled, total, shouldCompleteProfile);
			}
			// A new user is built from the "userProfile" object. Audio and video intros from the
			// cached user are carried over when non-empty, and balance and points come from the
			// reply's top-level fields.
			CurrentUser userProfileItem = new CurrentUser(JsonUtils.getJSONObject(jsonObject, "userProfile"));
			if (user != null && !TextUtils.isEmpty(user.audioIntro)) {
				userProfileItem.audioIntro = user.audioIntro;
			}
			if (user != null && !TextUtils.isEmpty(user.videoIntro)) {
				userProfileItem.videoIntro = user.videoIntro;
			}
			userProfileItem.nb = balance;
			userProfileItem.jfPoint = jfPoint;
			// Stored globally, then read back so user matches what AppApplication now holds before
			// repainting.
			AppApplication.getInstance().setUser(userProfileItem);
			user = AppApplication.getInstance().getCurrentUser();
			refreshUserInfo();
		}

	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		// Shows the error text and cancels any progress dialog; the views keep what they last
		// painted.
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		DialogUtils.cancelDialogProgress();
	}

	/**
	 * 动态、粉丝、订单、活动，更新面板信息
	 */
	private void updateFetchPanels(final FetchModel model) {
		// A null model changes nothing. Icon fields show their panel and load the image when
		// non-empty, and hide it otherwise; count fields also hide on "0". Example: ringOrderCount
		// "3" shows unDeal with "3" plus its description, while "0" or empty hides both.
		if (model != null) {
			if (!TextUtils.isEmpty(model.feedGeneratorIcon)) {
				eventPanel.setVisibility(View.VISIBLE);
				eventAvatar.loadImage(model.feedGeneratorIcon);
			} else {
				eventPanel.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(model.fansIcon)) {
				fansPanel.setVisibility(View.VISIBLE);
				fansAvatar.loadImage(model.fansIcon);
			} else {
				fansPanel.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(model.ringOrderCount) && !"0".equals(model.ringOrderCount)) {
				unDeal.setVisibility(View.VISIBLE);
				unDealDesc.setVisibility(View.VISIBLE);
				unDeal.setText(model.ringOrderCount);
			} else {
				unDeal.setVisibility(View.GONE);
				unDealDesc.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(model.msgCount) && !"0".equals(model.msgCount)) {
				unRead.setVisibility(View.VISIBLE);
				unRead.setText(model.msgCount);
			} else {
				unRead.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(model.orderIcon)) {
				orderPanel.setVisibility(View.VISIBLE);
				orderAvatar.loadImage(model.orderIcon);
			} else {
				orderPanel.setVisibility(View.GONE);
			}

		}

	}

}
