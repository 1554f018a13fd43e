/*
 * Shows another user's home page: a profile header, a strip of published rings, received gifts and
 * a paged feed list under a pull-to-refresh view. initViews reads the "userId" extra and posts the
 * homeland request; requestFinished and requestFailed route every reply by its "operationType"
 * parameter. A homeland success binds the header and then asks for page 1 of the feeds, and
 * pull-up asks for the next page using the adapter's timestamp. homelandModel, currentPageNo and
 * noMoreFeeds are shared by all handlers, and anything reading homelandModel.userProfile depends
 * on a homeland reply having been bound first.
 */
package com.belvara.nvshen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.model.GiftAbridgedItem;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.UserProfileAbridgedItem;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.model.XhhOthersHomelandControllerModel;
import com.belvara.nvshen.model.XhhQueryUserProfileModel;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.PullRefreshBaseView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;
import com.belvara.nvshen.view.UserLevel;
import com.belvara.nvshen.view.poppyview.PoppyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.Analytics;
import unnamed.BlurUtils;
import unnamed.DialogUtils;
import unnamed.FaceFormatter;
import unnamed.FeedAdapter;
import unnamed.GiftPromptDialog;
import unnamed.HomeWallMoreDialog;
import unnamed.ImageLoader;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.OrderRingDialog;
import unnamed.ProfileCardDialog;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.SettingClockDialog;
import unnamed.SocialShareDialog;
import unnamed.StringUtils;

/**
 * Acts as its own click listener, as the JSON callback for every request except the wake-up
 * permission check, and as the list's scroll listener.
 */
public class HomeWallActivity extends BaseActivity
		implements View.OnClickListener, JsonRequestCallback,
		PullRefreshBaseView.ListScrollListener
{
	
	/**
	 * Created empty in onCreate and refilled by loadJson on each homeland reply; the follow and
	 * blacklist flags are then flipped locally after the matching requests succeed, without
	 * reloading.
	 */
	private XhhOthersHomelandControllerModel homelandModel;
	/**
	 * Receives every onActivityResult this activity gets.
	 */
	private SocialShareDialog activityResultHandler;
	
	private FeedAdapter feedAdapter;
	private ListView feedListView;
	private PullRefreshListView pullRefreshListView;
	private TextView titleText;
	
	private HomewallViewHolder homewallViews;
	
	/**
	 * Looks up the header's views from the inflated header layout and wires their listeners;
	 * poppyView and poppyContainer are left unset here and assigned later in initViews.
	 */
	class HomewallViewHolder
	{
		PoppyView poppyView;
		View poppyContainer;
		
		TextView followButton;
		ImageViewEx avatarView;
		ImageView introIcon;
		TextView ageText;
		TextView starSignText;
		TextView distanceText;
		TextView activeTimeText;
		TextView idText;
		UserLevel levelView;
		TextView descText;
		ImageViewEx avatarBgView;
		TextView fansText;
		TextView wakeupCountText;
		
		TextView timePromptText;
		TextView getupTimeText;
		Button wakeupButton;
		
		TextView ringPromptText;
		ViewGroup abridgedLayout;
		ViewGroup abridgedNoResultLayout;
		/**
		 * Four slots: bindRings fills at most the first three with covers and uses index 3 only as
		 * the "more" entry.
		 */
		ViewGroup[] ringParents = new ViewGroup[4];
		
		//礼物
		TextView giftPromptText;
		ViewGroup giftItemsLayout;
		/**
		 * Four slots, all usable for gifts; in each slot child 0 must be an ImageViewEx cover and
		 * child 1 a TextView name.
		 */
		ViewGroup giftParents[] = new ViewGroup[4];
		View noGiftPrompt;
		
		HomewallViewHolder(View root)
		{
			followButton = (TextView) root.findViewById(R.id.followme);
			avatarView = (ImageViewEx) root.findViewById(R.id.avatar);
			introIcon = (ImageView) root.findViewById(R.id.card);
			ageText = (TextView) root.findViewById(R.id.age);
			starSignText = (TextView) root.findViewById(R.id.star);
			distanceText = (TextView) root.findViewById(R.id.distance);
			activeTimeText = (TextView) root.findViewById(R.id.modifytime);
			idText = (TextView) root.findViewById(R.id.userId);
			levelView = (UserLevel) root.findViewById(R.id.level);
			descText = (TextView) root.findViewById(R.id.desc);
			avatarBgView = (ImageViewEx) root.findViewById(R.id.avatar_bg);
			fansText = (TextView) root.findViewById(R.id.fans);
			wakeupCountText = (TextView) root.findViewById(R.id.wakeupcount);
			
			timePromptText = (TextView) root.findViewById(R.id.timeprompt);
			getupTimeText = (TextView) root.findViewById(R.id.getuptime);
			wakeupButton = (Button)root.findViewById(R.id.btn_wakeuphe);
			
			ringPromptText = (TextView) root.findViewById(R.id.ringprompt);
			abridgedLayout = (ViewGroup) root.findViewById(R.id.abridgedlayout); 
			abridgedNoResultLayout = (ViewGroup) root.findViewById(R.id.abridgedlayout_noresult);
			ringParents[0] = (ViewGroup) root.findViewById(R.id.ringParent0);
			ringParents[1] = (ViewGroup) root.findViewById(R.id.ringParent1);
			ringParents[2] = (ViewGroup) root.findViewById(R.id.ringParent2);
			ringParents[3] = (ViewGroup) root.findViewById(R.id.ringParent3);
			
			// A tap anywhere on the ring strip opens the full ring list, not the tapped ring.
			abridgedLayout.setOnClickListener(new RingEntryClickListener());
			
			//礼物
			giftPromptText = (TextView) root.findViewById(R.id.giftprompt);
			giftItemsLayout = (ViewGroup) root.findViewById(R.id.giftitems);
			giftParents[0] = (ViewGroup) root.findViewById(R.id.giftParent0);
			giftParents[1] = (ViewGroup) root.findViewById(R.id.giftParent1);
			giftParents[2] = (ViewGroup) root.findViewById(R.id.giftParent2);
			giftParents[3] = (ViewGroup) root.findViewById(R.id.giftParent3);
			
			giftItemsLayout.setOnClickListener(new GiftEntryClickListener());
			noGiftPrompt = root.findViewById(R.id.nogift_prompt);
			
			// These four views share the activity's onClick, which switches on the view id.
			followButton.setOnClickListener(HomeWallActivity.this);
			avatarView.setOnClickListener(HomeWallActivity.this);
			wakeupButton.setOnClickListener(HomeWallActivity.this);
			descText.setOnClickListener(HomeWallActivity.this);
		}
	}
	
	/**
	 * Taken from the "userId" extra and sent as nsId, masterId or nvshenIds depending on the
	 * request.
	 */
	private String homeUserId;
	/**
	 * Set only after a page beyond 1 comes back empty; it then blocks further pull-up requests and
	 * lets an idle scroll at the list end send the bottom bar away.
	 */
	private boolean noMoreFeeds;
	/**
	 * Last page actually loaded; it advances only when a feed reply with items arrives, so an
	 * empty or failed pull-up leaves it unchanged.
	 */
	private int currentPageNo = 1;
	
	/**
	 * Sets the avatar and then derives the blurred header background from the same bitmap; the
	 * work is posted with runOnUiThread because it touches views.
	 */
	ImageLoader.ImageLoadListener avatarImageListener =
			new ImageLoader.ImageLoadListener()
			{
				@Override
				public void onSuccess(final ImageLoader.ImageRequest request, final Bitmap bitmap)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ImageView iv = request.imageView;
							iv.setImageBitmap(bitmap);

							setBlurredBackground(bitmap);
						}
					});
				}
				
				@Override
				public void onFailure(ImageLoader.ImageRequest request, ImageLoader.ImageLoadError error)
				{
				}
			};
	
	/**
	 * Used both by the more-menu dialog and directly by the follow button.
	 */
	HomeWallMoreDialog.HomeWallMoreListener homewallMenuListener =
			new HomeWallMoreDialog.HomeWallMoreListener()
			{
				@Override
				public void onFollow()
				{
					RequestParams params = new RequestParams();

					//根据是否已关注调取不同的方法
					String followKey = !isFollowed() ?  "addFocus" : "cancelFocus";
					params.put("operationType", followKey);
					params.put("masterId", homeUserId);
					RequestManager.getInstance().requestPost(params, HomeWallActivity.this);
				}
				@Override
				public void onBlackList() {
					// Same toggle scheme as following: the reply to whichever key was sent sets
					// inBlackList to the opposite state.
					String blackListKey =  isInBlackList() ?  "xhh_removeFromBlackList" : "xhh_addToBlackList";

					RequestParams params = new RequestParams();
					params.put("operationType", blackListKey);
					params.put("nsId", homeUserId);
					RequestManager.getInstance().requestPost(params, HomeWallActivity.this);
				}
			};
	
	PullRefreshListener pullRefreshCallback =
			new PullRefreshListener()
			{
				@Override
				public void onPullDownRefresh()
				{
					// Pull-down resets paging and reloads the homeland; its success then requests
					// page 1, which replaces the adapter's list instead of appending.
					currentPageNo = 1;
					
					requestHomeland();
				}
				
				@Override
				public void onPullUpRefresh()
				{
					//到底了，或者没有设置数据
					if(noMoreFeeds || homelandModel.userProfile == null)
					{
						pullRefreshListView.reset();
						
						//显示底部：往上飞
						homewallViews.poppyView.setBottomToUp();
						return;
					}


					//请求下一页数据
					int pageNo = currentPageNo + 1;
					requestFeeds(pageNo, feedAdapter.getTimestamp());
				}
			};
	
	Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_wall);
		homelandModel = new XhhOthersHomelandControllerModel();
		activityResultHandler = new SocialShareDialog(this);

		initViews();
	}
	
	/**
	 * super is not called, so saved view state is not restored and the page is rebuilt from the
	 * network in onCreate instead.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// 不恢复保存的状态
	}

	@SuppressLint("InflateParams")
	private void initViews()
	{
		// init title
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_more).setVisibility(View.INVISIBLE);
		findViewById(R.id.title_more).setOnClickListener(this);
		
		pullRefreshListView = (PullRefreshListView) findViewById(R.id.listview);
		// Stays hidden until setLoadingState(false) runs after a homeland reply.
		pullRefreshListView.setVisibility(View.INVISIBLE);
		pullRefreshListView.setPullRefreshListener(pullRefreshCallback);
		pullRefreshListView.setOnScrollListener(this);
		View header = getLayoutInflater().inflate(R.layout.homewall_header, null);
		homewallViews = new HomewallViewHolder(header);
		
		feedListView = pullRefreshListView.getAbsListView();
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		feedListView.addHeaderView(header);
		feedListView.setVerticalScrollBarEnabled(true);
		feedAdapter = new FeedAdapter(this, new ArrayList<FeedModel>());
		feedAdapter.setPageType(FeedAdapter.PageType.HOMEWALL);
		feedListView.setAdapter(feedAdapter);

		titleText = ((TextView) findViewById(R.id.title_text));
		
		//获取页面间数据
		homeUserId = getIntent().getStringExtra("userId");
		String userName = getIntent().getStringExtra("userName");
		
		//有userName时才使用
		if (!StringUtils.isNull(userName))
		{
			titleText.setText(userName.trim());
		}
		
		//userId为空，显示无结果
		if(StringUtils.isNull(homeUserId))
		{
			// With no user id no request is made, and setLoadingState(true) leaves the list hidden
			// and shows the no_result view.
			setLoadingState(true);

		}
		//否则，请求网络数据
		else
		{
			// The progress dialog is dismissed by whichever of requestFinished or requestFailed
			// runs first.
			DialogUtils.launchDialogProgress(this);
			requestHomeland();
		}
		
		// updateFooter reads poppyContainer, so it must be assigned before the homeland reply is
		// handled.
		homewallViews.poppyView = new PoppyView(this);
		homewallViews.poppyContainer = homewallViews.poppyView.createPoppyViewOnListView_Custom(feedListView, R.layout.homewall_poppyview);
		
		setTopLongClickListener(feedListView);
	}

	/**
	 * A long press on the title bar jumps the feed list back to its first row, the header.
	 */
	private void setTopLongClickListener(final ListView listview)
	{
		View topLayout = findViewById(R.id.title_layout);
		topLayout.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				listview.setSelection(0);
				return true;
			}
		});
	}
	
	private void requestHomeland()
	{
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_othersHomeland");
		params.put("nsId", homeUserId);
		RequestManager.getInstance().requestPost(params, this);
	}
	
	
	private void requestFeeds(int pageNo, String timestamp)
	{
		Logger.d_sailor("requestFeeds pageNo: " + pageNo);
		
		//没有时间戳取新数据，否则取旧数据
		String fromNew = StringUtils.isNull(timestamp) ? "new" : "old";
		
		RequestParams params = new RequestParams();
		params.put("operationType",
				"queryFeedsSomebody");
		params.put("pageNo", String.valueOf(pageNo));
		params.put("masterId", homeUserId);
		params.put("feedTimestamp", timestamp);
		params.put("direction", fromNew);
		RequestManager.getInstance().requestPost(params, this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		//不论是不是自己，都请求UserProfile
		requestUserProfile();
	}
	
	private void requestUserProfile()
	{
		RequestParams params = new RequestParams();
		params.put("operationType",
				"xhh_queryUserProfile");
		params.put("nvshenIds", homeUserId);
		params.put("dependOnMe", "YES");
		RequestManager.getInstance().requestPost(params, this);
	}
	
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject response)
	{
		// Every reply, whatever its type, ends the pull animation and dismisses the progress
		// dialog.
		pullRefreshListView.reset();
		DialogUtils.cancelDialogProgress();
		
		if (requestParams.get("operationType").equals(
				"xhh_othersHomeland"))
		{
			// Binding comes first so userProfile exists before the menu button becomes visible and
			// before feed texts need the gender.
			bindHomelandData(response);
			
			//显示页面信息，页脚
			setLoadingState(false);
			updateFooter();
			
			//获取feeds信息
			requestFeeds(1, "");
		}
		else if (requestParams.get("operationType").equals(
				"queryFeedsSomebody"))
		{
			handleFeedsResponse(requestParams, response);
		}
		else if(requestParams.get("operationType").equals(
				"addFocus"))
		{
			// The follow state is updated locally and the button re-rendered, which plays the
			// slide-out animation.
			homelandModel.followed = "YES";
			updateFollowButton(homelandModel);

			Toast.makeText(this, R.string.homewall_focus_success, Toast.LENGTH_SHORT).show();
		}
		else if(requestParams.get("operationType").equals(
				"cancelFocus"))
		{
			homelandModel.followed = "NO";
			updateFollowButton(homelandModel);

			Toast.makeText(this, R.string.homewall_focus_cancel, Toast.LENGTH_SHORT).show();
		}
		else if(requestParams.get("operationType").equals(
				"xhh_addToBlackList"))
		{
			// The blacklist flag has no visible widget here; it is read only when the more menu
			// opens or the next toggle is sent.
			homelandModel.inBlackList = "YES";
			Toast.makeText(this, R.string.blacklist_addsuccess, Toast.LENGTH_SHORT).show();
		}
		else if(requestParams.get("operationType").equals(
				"xhh_removeFromBlackList"))
		{
			homelandModel.inBlackList = "NO";
			Toast.makeText(this, R.string.blacklist_removesuccess, Toast.LENGTH_SHORT).show();
		}
		else if(requestParams.get("operationType").equals(
				"xhh_queryUserProfile"))
		{
			handleUserProfileResponse(response);
		}

	}
	
	@Override
	public void requestFailed(RequestParams requestParams, String errorStr)
	{
		pullRefreshListView.reset();
		DialogUtils.cancelDialogProgress();
		
		// A homeland failure puts the page back into the no_result state; failures of follow and
		// profile requests change nothing on screen.
		if (requestParams.get("operationType").equals(
				"xhh_othersHomeland"))
		{
			setLoadingState(true);
		}
		else if (requestParams.get("operationType").equals(
				"queryFeedsSomebody"))
		{
			showFeedsError(true);
		}
		else if (requestParams.get("operationType").equals(
				"xhh_addToBlackList") || requestParams.get("operationType").equals(
				"xhh_removeFromBlackList"))
		{
			Toast.makeText(this, errorStr, Toast.LENGTH_LONG).show();
		}
	}

	
	private void bindHomelandData(JSONObject response)
	{
		// After loadJson the following lines dereference userProfile, its nick and its gender
		// without null checks.
		homelandModel.loadJson(response);
		titleText.setText(homelandModel.userProfile.nick.trim());

		// A gender of "f" in any case selects the "she" string; every other value selects "he".
		boolean isFemale = homelandModel.userProfile.gender.equalsIgnoreCase("f");
		String ta = isFemale ? getStringRes(R.string.she) : getStringRes(R.string.he);

		updateFollowButton(homelandModel);
		updateIntroIcon(homelandModel);
		updateGetupTime(homelandModel, ta);
		
		// A null or empty age is displayed as "20".
		String age = StringUtils.isNull(homelandModel.userProfile.age) ?  "20" : homelandModel.userProfile.age;
		homewallViews.ageText.setText(age);
		homewallViews.ageText.setSelected(isFemale);
		
		homewallViews.starSignText.setText(homelandModel.userProfile.starSign);
		homewallViews.distanceText.setText(homelandModel.userProfile.distance);
		homewallViews.activeTimeText.setText(homelandModel.userProfile.activeTime);
		homewallViews.idText.setText("ID:" + homelandModel.userProfile.nsId);
		
		//显示用户等级
		homewallViews.levelView.setLevel(homelandModel.userProfile.level);
		
		//按最大列宽格式化签名
		int maxLen = (int) getResources().getDimension(R.dimen.smily_column_width_max);
		CharSequence charContent = FaceFormatter.getFormatText(homelandModel.userProfile.signature, maxLen);
		homewallViews.descText.setText(charContent);

		homewallViews.fansText.setText(getStringRes(R.string.fans) + " " + homelandModel.userProfile.followersNo);
		homewallViews.wakeupCountText.setText(
				getStringRes(R.string.homewall_wakeup) + " " + homelandModel.userProfile.wakeupNo);
		String tmpWakeupHe = String.format(getStringRes(R.string.wakeup_he), ta);
		homewallViews.wakeupButton.setText(tmpWakeupHe);

		//显示头像
		ImageLoader.ImageRequest imageRequest = new ImageLoader.ImageRequest(
				homelandModel.userProfile.avatar, homewallViews.avatarView);
		// The bitmap arrives through avatarImageListener, which also produces the blurred
		// background.
		ImageLoader.get().loadImageSync(imageRequest, avatarImageListener);
		
		//铃声列表
		homewallViews.ringPromptText.setText(
				String.format(getStringRes(R.string.release_rings), homelandModel.pubAbridgedCount));
		// The count string is parsed to decide whether the "more" slot appears, independently of
		// how many rings the list holds.
		bindRings(homelandModel.pubAbridgedList, StringUtils.toInt(homelandModel.pubAbridgedCount));
		
		//显示礼物列表
		homewallViews.giftPromptText.setText(R.string.homewall_giftprompt);
		bindGifts(homelandModel.giftReceivedList);

		//高清头像，预取在内存中
		preloadHdAvatar(homelandModel.userProfile);
	}

	/**
	 * On the user's own page nothing is changed, so the button keeps its layout-defined
	 * visibility.
	 */
	private void updateFollowButton(XhhOthersHomelandControllerModel homenland)
	{
		//显示关注按钮
		if (!isSelf())
		{
			// Matches "yes" in any case; a followed user gets the button hidden, after an exit
			// animation if it was showing.
			if (homenland.followed.toLowerCase().equals("yes"))
			{
				//-- "已关注"
				homewallViews.followButton.setText(R.string.add_focus);
				
				//更新关注后，才被刷新更新。页面初次进入，不应该有动画
				if (homewallViews.followButton.getVisibility() == View.VISIBLE)
				{
					//关闭动画
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
					homewallViews.followButton.startAnimation(animation);
				}
				
				homewallViews.followButton.setVisibility(View.INVISIBLE);
			} 
			else
			{
				//关注Ta
				boolean isFemale = homenland.userProfile.gender.equalsIgnoreCase("f");
				String ta = isFemale ? getStringRes(R.string.she) : getStringRes(R.string.he);
				homewallViews.followButton.setText(getStringRes(R.string.focus) + ta);
				
				//设置打开动画
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
				homewallViews.followButton.startAnimation(animation);
				homewallViews.followButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void updateIntroIcon(XhhOthersHomelandControllerModel homenland)
	{
		//是否有视频/语音介绍
		if (!StringUtils.isNull(homenland.userProfile.audioIntro))
		{
			homewallViews.introIcon.setImageResource(R.drawable.card_voice);
			homewallViews.introIcon.setVisibility(View.VISIBLE);
		}
		else if (!StringUtils.isNull(homenland.userProfile.videoIntro))
		{
			homewallViews.introIcon.setImageResource(R.drawable.card_video);
			homewallViews.introIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			homewallViews.introIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	private void updateGetupTime(XhhOthersHomelandControllerModel homenland, String ta)
	{
		//显示起床时间
		String timePrompt = String.format(getString(R.string.ta_getup_time), ta);
		homewallViews.timePromptText.setText(timePrompt);

		String getUpTime = homelandModel.userProfile.getupTime;
		// A null or empty wake-up time is displayed as "08:00".
		if(getUpTime == null || getUpTime.equals(""))
		{
			getUpTime = "08:00";
		}
		
		homewallViews.getupTimeText.setText(getUpTime);
	}
	
	/**
	 * On the user's own page, hides the wake-up button and the bottom menu; on other pages adds a
	 * 50dp spacer footer so the last feed row is not covered.
	 */
	private void updateFooter()
	{
		//本人主页显示为：我的闹钟
		if(isSelf())
		{
			homewallViews.timePromptText.setText(R.string.mine_getup_time);

			//不可以叫ta自己
			findViewById(R.id.btn_wakeuphe).setVisibility(View.INVISIBLE);

			//隐藏底部菜单
			homewallViews.poppyContainer.findViewById(R.id.menu).setVisibility(View.INVISIBLE);
		}
		else
		{
			//页脚添加一个空的TextView作为listview的底部控件
			if (feedListView.getFooterViewsCount() == 0)
			{
				TextView footView = new TextView(this);
				int dp50 = (int) getResources().getDimension(R.dimen.dp50);
				footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp50));
				feedListView.addFooterView(footView);
			}
		}
	}
	
	
	/**
	 * Four outcomes: an empty page 1 shows a "no feeds" message; an empty later page sets
	 * noMoreFeeds; otherwise items are parsed, with null entries skipped, and then replace the
	 * list on page 1 or are appended on later pages.
	 */
	private void handleFeedsResponse(RequestParams requestParams, JSONObject response)
	{
		JSONArray feedList = JsonUtils.getJSONArray(response,
				"feedList");
		
		//返回数据格式不对，或者没有数据
		//pageNo为1表示刷新页面，大于1表示上拉分页
		String pageNoOpt = requestParams.get("pageNo").toString();
		// An empty page 1 leaves noMoreFeeds unchanged, so a pull-up can still try page 2.
		if(pageNoOpt.equals("1") && (feedList == null || feedList.length() == 0))
		{
			showFeedsError(false);
			return;
		}
		
		//已经没有数据了
		if (feedList == null || feedList.length() <= 0)
		{
			noMoreFeeds = true;
			
			//设置底部飞走
			homewallViews.poppyView.setBottomToUp();
			return;
		}
		else
		{
			noMoreFeeds = false;
		}
		
		List<FeedModel> feedModels = new ArrayList<FeedModel>();
		for (int i = 0; i < feedList.length(); i++)
		{
			JSONObject obj = JsonUtils.getJSONObject(feedList, i);
			if (obj != null)
			{
				feedModels.add(new FeedModel(obj));
			}
		}
		
		// Only a non-empty reply advances currentPageNo.
		currentPageNo = StringUtils.toInt(pageNoOpt);
		if (currentPageNo == 1)
		{
			feedAdapter.setList(feedModels);
		}
		else
		{
			feedAdapter.append(feedModels);
		}
	}
	
	/**
	 * true hides the list and the more button and shows no_result; false does the reverse. It is
	 * used both for a missing user id and for a failed homeland request.
	 */
	private void setLoadingState(boolean isLoading)
	{
		pullRefreshListView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.title_more).setVisibility(!isLoading ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.no_result).setVisibility(!isLoading ? View.GONE : View.VISIBLE);
	}
	
	private void showFeedsError(boolean isError)
	{
		// Failures show the refresh prompt; an empty result instead formats the no-feeds text with
		// she or he, matching only lowercase "f" here.
		String msg = getStringRes(R.string.clock_getup_refresh);
		
		if (!isError)
		{
			String format = getStringRes(R.string.homewall_nofeeds);
			msg = String.format(format, "f".equals(homelandModel.userProfile.gender) ? getStringRes(R.string.she) : getStringRes(R.string.he));
		}
		
		feedAdapter.setError(msg);
	}
	
	
	/**
	 * Caps the background's height at the top layout's current height and shows the bitmap blurred
	 * with radius 9.
	 */
	private void setBlurredBackground(Bitmap bitmap)
	{
		int topHeight = findViewById(R.id.toplayout).getHeight();
		homewallViews.avatarBgView.setMaxHeight(topHeight);

		Bitmap out = BlurUtils.fastblur(bitmap, 9);
		homewallViews.avatarBgView.setImageBitmap(out);
	}
	
	//显示铃声列表，最多3项，超过3项时显示"更多"
	private void bindRings(List<RingModel> rings, int ringCount)
	{
		// An empty list shows the no-result layout and leaves the covers and "more" slot as they
		// were.
		if(rings.size() == 0)
		{
			homewallViews.abridgedLayout.setVisibility(View.GONE);
			homewallViews.abridgedNoResultLayout.setVisibility(View.VISIBLE);
			return;
		}
		
		homewallViews.abridgedNoResultLayout.setVisibility(View.GONE);
		homewallViews.ringPromptText.setVisibility(View.VISIBLE);
		homewallViews.abridgedLayout.setVisibility(View.VISIBLE);
		
		//默认，更多空间应该是不可视的
		for(int i = 0; i < homewallViews.ringParents.length; i++)
		{
			homewallViews.ringParents[i].setVisibility(View.INVISIBLE);
		}
		
		Drawable cover = getResources().getDrawable(R.drawable.default_videoimg);
		int index = 0;
		for(RingModel ring : rings)
		{
			// Example: 5 rings with a count of 5 fill slots 0 to 2 and then show slot 3 as "more";
			// a count of 3 shows no "more" slot.
			if(index >= 3)
			{
				break;
			}
			
			ViewGroup lParent = homewallViews.ringParents[index];
			ImageViewEx lCover = (ImageViewEx)lParent.getChildAt(0);
			lCover.loadImage(ring.ringCover, cover);	
			lParent.setVisibility(View.VISIBLE);
			
			index++;
		}
		
		//添加"更多"
		if(ringCount > 3)
		{
			homewallViews.ringParents[3].setVisibility(View.VISIBLE);
		}
	}

	//显示礼物列表，最多4项
	private void bindGifts(List<GiftAbridgedItem> gifts)
	{
		//默认，更多空间应该是不可视的
		for(int i = 0; i < homewallViews.giftParents.length; i++)
		{
			homewallViews.giftParents[i].setVisibility(View.INVISIBLE);
		}
		
		// These hold visibility constants, not counts: the no-gift prompt shows only for an empty
		// list and the item row only for a non-empty one.
		int emptyCount = gifts.size() == 0 ? View.VISIBLE : View.GONE;
		homewallViews.noGiftPrompt.setVisibility(emptyCount);
		
		int notEmptyCount = gifts.size() == 0 ? View.GONE : View.VISIBLE;
		homewallViews.giftItemsLayout.setVisibility(notEmptyCount);
		
		Drawable cover = getResources().getDrawable(R.drawable.default_videoimg);
		
		int index = 0;
		for(GiftAbridgedItem gift : gifts)
		{
			// Example: 6 gifts fill all four slots and the remaining two are not shown.
			if(index >= 4)
			{
				break;
			}
			
			ViewGroup lParent = homewallViews.giftParents[index];
		
			//封面
			ImageViewEx lCover = (ImageViewEx)lParent.getChildAt(0);
			lCover.loadImage(gift.goods.imageUrl, cover);
			
			//文字
			TextView lText = (TextView)lParent.getChildAt(1);
			lText.setText(gift.goods.name);
			
			lParent.setVisibility(View.VISIBLE);
			
			index++;
		}
		
	}
	
	
	/**
	 * Only the first returned profile is read and only its blacklist flag is copied; an empty list
	 * leaves the current flag unchanged.
	 */
	private void handleUserProfileResponse(JSONObject response)
	{

		XhhQueryUserProfileModel responseModel = new XhhQueryUserProfileModel(response);
		if(responseModel.userProfileList.size() > 0)
		{
			UserProfileAbridgedItem item = responseModel.userProfileList.get(0);
			homelandModel.inBlackList = item.inBlackList;
			
		}
		
	}
	
	//没有语音和视频介绍时，预取高清头像
	private void preloadHdAvatar(UserProfileItemNvShen userProfile)
	{
		// The HD avatar is prefetched only when the user has neither an audio nor a video intro
		// and an HD URL exists.
		if(StringUtils.isNull(userProfile.audioIntro) && StringUtils.isNull(userProfile.videoIntro))
		{
			if(!StringUtils.isNull(userProfile.avatarHD))
			{
				ImageLoader.ImageRequest request = new ImageLoader.ImageRequest(userProfile.avatarHD);
				ImageLoader.get().loadImagePreSync(request);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.desc:
				// The signature toast is skipped until a homeland reply has supplied a non-empty
				// signature.
				if(homelandModel == null || homelandModel.userProfile == null || TextUtils.isEmpty(homelandModel.userProfile.signature)){
					break;
				}
				int column = (int) getResources().getDimension(R.dimen.smily_column_width_max);
				CharSequence charContent = FaceFormatter.getFormatText(homelandModel.userProfile.signature, column);
				Toast toast = Toast.makeText(this, charContent , Toast.LENGTH_LONG);
				toast.show();
				break;
			case R.id.avatar:
				ProfileCardDialog avatarDialog = new ProfileCardDialog(HomeWallActivity.this);
				avatarDialog.hideUserProfile();
				avatarDialog.play(homelandModel.userProfile);

				Analytics.onEvent(this, "ns_e_xhh_homewall_avatarclick");
				break;

			case R.id.followme:
				homewallMenuListener.onFollow();
				break;

			case R.id.btn_wakeuphe:
				String masterId = homeUserId;
				RequestParams params = new RequestParams();

				params.put("operationType", "wakeupSomebodyPermission");
				params.put("masterId", masterId);
				// This request uses its own WakeUpRequestListener, so its reply never reaches the
				// activity's requestFinished.
				RequestManager.getInstance().requestPost(params,  new WakeUpRequestListener());

				Analytics.onEvent(this, "ns_e_xhh_homewall_wakeup");
				break;

			//右侧点击事件：显示更多
			case R.id.title_more:
				// title_more becomes visible only after a homeland reply, so userProfile is set
				// whenever this dialog is built.
				HomeWallMoreDialog homewallDialog = new HomeWallMoreDialog(HomeWallActivity.this, homelandModel.userProfile);
				homewallDialog.setParams(isFollowed(), isInBlackList(), homewallMenuListener);

				//告诉对话框，这个页面是否是自己的
				homewallDialog.setMineHome(isSelf());
				homewallDialog.show();
				break;
		}
	}

	private boolean isInBlackList(){
		return homelandModel.inBlackList.toLowerCase().equals("yes");
	}

	private boolean isFollowed(){
		return homelandModel.followed.toLowerCase().equals("yes");
	}
	
	/**
	 * Compares the logged-in user's nsId with homeUserId.
	 */
	private boolean isSelf()
	{
		//是否是本人的主页
		String selfNsId = AppApplication.getInstance().getCurrentUser().nsId;
		return selfNsId.equals(homeUserId);
	}

	public void OnClockSettingClick(View v)
	{
		// When the published-ring count is not above zero, shows a she/he toast and returns
		// without opening anything or logging the event.
		if (StringUtils.toInt(homelandModel.pubAbridgedCount) <= 0)
		{
			boolean isFemale = homelandModel.userProfile.gender.equalsIgnoreCase("f");
			String ta = isFemale ? getString(R.string.she)
					: getString(R.string.he);
			String toast = getString(R.string.homewall_norings);
			Toast.makeText(this, String.format(toast, ta), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		// A false preference shows SettingClockDialog; a true one opens ClockEditNSActivity
		// directly.
		boolean isPrompt = AppPreferences.getSettingClockPrompt(this);
		if (!isPrompt)
		{
			SettingClockDialog dlg = new SettingClockDialog(this, homelandModel.userProfile);
			dlg.show();
		}
		else
		{
			Intent intent = new Intent(HomeWallActivity.this, ClockEditNSActivity.class);
			intent.putExtra("userProfile", homelandModel.userProfile);
			startActivity(intent);
		}

		Analytics.onEvent(this, "ns_e_xhh_homewall_wakeupMe");
	}
	
	//点击"私信"
	public void OnMessageClick(View v)
	{
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra("targetId", homelandModel.userProfile.nsId);
		intent.putExtra("targetName", homelandModel.userProfile.nick);
		intent.putExtra("targetIcon", homelandModel.userProfile.avatar);
		startActivity(intent);

		Analytics.onEvent(this, "ns_e_xhh_homewall_message");
	}
	
	public void OnGiftClick(View v)
	{
		// Same two-step pattern as the clock: the preference decides between the gift activity and
		// the prompt dialog, and gender is passed only when known.
		if(AppPreferences.getGiftPrompt(this))
		{
			Intent intent = new Intent(this, PresentGiftsActivity.class);
			intent.putExtra("nsId", homeUserId);
			if(homelandModel != null && homelandModel.userProfile != null && !TextUtils.isEmpty(homelandModel.userProfile.gender)){
				intent.putExtra("gender", homelandModel.userProfile.gender);
			}
			startActivity(intent);

			Analytics.onEvent(this, "ns_e_tulum_homewall_gifts");
		}
		else
		{
			GiftPromptDialog dlg = new GiftPromptDialog(this, homeUserId);
			if(homelandModel != null && homelandModel.userProfile != null && !TextUtils.isEmpty(homelandModel.userProfile.gender)){
				dlg.setGender(homelandModel.userProfile.gender);
			}

			dlg.show();
		}
	}
	
	public void OnCustomClockClick(View v)
	{
		// For these two order status values the server's orderMemo is toasted; any other value
		// opens the order dialog.
		if("81".equalsIgnoreCase(homelandModel.orderStatus) || "88".equalsIgnoreCase(homelandModel.orderStatus))
		{
			Toast.makeText(this, homelandModel.orderMemo, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("nsId", homeUserId);
			
			OrderRingDialog dlg = new OrderRingDialog(this, intent);
			dlg.show();

			Analytics.onEvent(this, "ns_e_xhh_homewall_customorder");
		}
	}
	
	//进入铃声列表
	class RingEntryClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(HomeWallActivity.this, HasReleasedRingActivity.class);
			intent.putExtra("nsId", homeUserId);
			// The ring list receives the whole userProfile as well as the id.
			intent.putExtra("userProfile", homelandModel.userProfile);
			startActivity(intent);

			Analytics.onEvent(HomeWallActivity.this, "ns_e_xhh_homewall_moreringclick");

		}
	}
	
	//进入礼物列表
	class GiftEntryClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {
				
			Intent intent = new Intent(HomeWallActivity.this, GiftListActivity.class);
			intent.putExtra("userId", homeUserId);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		activityResultHandler.onActivityResult(requestCode, resultCode, data);
	}

	private String getStringRes(int resId)
	{
		return getResources().getString(resId);
	}
	
	/**
	 * On success, hands the masterId sent with the request, the gender flag and "df" to
	 * NearByActivity.muchSendRing. On failure, reads "resultStatus" from the request parameters
	 * and toasts for three values, staying silent for any other.
	 */
	class WakeUpRequestListener implements JsonRequestCallback{

		@Override
		public void requestFinished(RequestParams requestParams, JSONObject response) {
			boolean isFemale = homelandModel.userProfile.gender.equalsIgnoreCase("f");
			NearByActivity.muchSendRing(HomeWallActivity.this, HomeWallActivity.class, isFemale, "df", (String) requestParams.get("masterId"));
		}

		@Override
		public void requestFailed(RequestParams requestParams, String errorStr) {
			boolean isFemale = homelandModel.userProfile.gender.equalsIgnoreCase("f");

			String resultStatus = (String)requestParams.get("resultStatus");

			if("400".equals(resultStatus)) {
				Toast.makeText(HomeWallActivity.this,
						isFemale ? getResources().getString(R.string.hasalarmhe_female) : getResources().getString(R.string.hasalarmhe_male), Toast.LENGTH_SHORT).show();
			}
			else if("401".equals(resultStatus)) {
				Toast.makeText(HomeWallActivity.this,
						isFemale ? getResources().getString(R.string.hasalarmfull_female) : getResources().getString(R.string.hasalarmfull_male), Toast.LENGTH_SHORT).show();
			}
			else if("406".equals(resultStatus)){
				//暂时不能叫醒对方的提示
				Toast.makeText(HomeWallActivity.this, "您暂时不能叫对方起床.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	//停止滚动且到达listview底部时，底部控件飞走
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
			//停止滚动
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getCount includes the header and any footer, so this fires only when the very
				// last row, the spacer footer on other users' pages, is on screen.
				if(noMoreFeeds && feedListView.getLastVisiblePosition() == feedListView.getCount() - 1)
				{
					//设置底部飞走
					homewallViews.poppyView.setBottomToUp();
				}
				break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Every scroll is passed to the poppy view so it can move the bottom bar with the list.
		homewallViews.poppyView.MyOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
