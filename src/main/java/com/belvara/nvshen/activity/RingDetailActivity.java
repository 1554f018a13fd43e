/*
 * Shows one ring's detail screen: on create it reads the ring id from the intent and fires the
 * detail request and the first comment-page request, and every server reply comes back through
 * requestFinished or requestFailed, which branch on the request's operationType. Most views used
 * by later clicks (comment bar, input, follow icon, video view) are looked up only when the detail
 * reply arrives, so that reply must land before those handlers work. Posted comments are shown at
 * once and tracked in pendingComments until their reply arrives. The emoji pager and soft keyboard
 * share the comment bar and are toggled so only one shows at a time.
 */
package com.belvara.nvshen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.Rate;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.UserProfileAbridgedItem;
import com.belvara.nvshen.view.KeyboardLayout;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.PullRefreshBaseScrollView;
import com.belvara.nvshen.view.RoundImageView;
import com.belvara.nvshen.view.UserLevel;
import com.belvara.nvshen.view.ScrollViewRefreshListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RateListAdapter;
import unnamed.FacePagerAdapter;
import unnamed.KeyboardUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.Logger;
import unnamed.FaceFormatter;
import unnamed.JsonUtils;
import unnamed.StringUtils;
import unnamed.DialogUtils;
import unnamed.OrderRingDialog;
import unnamed.Analytics;

/**
 * 铃音详情页
 */
public class RingDetailActivity extends BaseActivity
		implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, JsonRequestCallback, ScrollViewRefreshListener
{

	/**
	 * Selected state mirrors whether the emoji panel is showing; setEmojiPanelVisible keeps the
	 * two in step.
	 */
	private ImageView emojiToggle;// 切换键盘<-->表情

	/**
	 * Its VISIBLE/GONE state is what isEmojiPanelVisible, onKeyUp and onBackPressed test.
	 */
	private View emojiPanelView; // viewPager

	private ViewPager emojiPager; // viewPager

	/**
	 * Page indicator dots; onPageSelected selects exactly one of them for pages 0 to 3.
	 */
	private View spotFirst;
	private View spotSecond;
	private View spotThird;
	private View spotFourth;	
	private  TextView belongText;	

	/**
	 * Written only by KeyboardStateListener, true when the reported state is -3.
	 */
	private boolean keyboardOpen = false;

	private ScrollView scrollView;

	/**
	 * Assigned only in the detail reply, so onResume and onPause must cope with it being unset.
	 */
	private ProgressVideoView videoView;

	ImageView belongIcon;

	UserProfileAbridgedItem userProfile;
	/**
	 * Only pull-up paging is enabled; reset() is called after every comment-page reply and every
	 * failure to end the pull state.
	 */
	private PullRefreshBaseScrollView pullScrollView;

	/**
	 * Rows requested per comment page.
	 */
	private static final int pageSize = 12;

	/**
	 * One-based number of the next comment page to ask for; it advances only when a non-empty page
	 * arrives, e.g. after the first page of 12 rows it becomes 2.
	 */
	private int pageNo = 1;

	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy.
	 */
	public static RingDetailActivity instance;

	/**
	 * Author's user id, copied from the ring in the detail reply; sent with addFocus and passed to
	 * the author's wall page.
	 */
	private String masterId = "";

	/**
	 * Intent extras are read first because both requests below send ringId; rates is created
	 * before requestRates so appendRates has a list to fill. The two requests run side by side and
	 * may answer in either order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ring_detail);

		instance = this;

		readIntentExtras();

		dividerLine = findViewById(R.id.divider_line);

		praiseText = (TextView) findViewById(R.id.praise_text);
		belongIcon = (ImageView) findViewById(R.id.iv_belongme);
		belongText = (TextView) findViewById(R.id.tv_belongme);
		commentIcon = (ImageView) findViewById(R.id.praise_img);

		commentEntry = findViewById(R.id.comment);
		commentText = (TextView) findViewById(R.id.commentText);

		pullScrollView = (PullRefreshBaseScrollView) findViewById(R.id.pull_scrollview);
		pullScrollView.setPullRefreshListener(this);
		pullScrollView.setEnablePullDownRefresh(false);
		scrollView = pullScrollView.getAbsListView();

		findViewById(R.id.back).setOnClickListener(this);
		rates = new ArrayList<Rate>();

		bindTitleLongClick(scrollView);

		requestRates();

		requestRingDetail();

	}

	/**
	 * Long-pressing the title bar jumps the scroll view back to the top.
	 */
	private void bindTitleLongClick(final ScrollView scrollView) {
		View topLayout = findViewById(R.id.title);
		topLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				scrollView.scrollTo(0, 0);
				return true;
			}
		});
	}

	/**
	 * Despite its name this is the like image (praise_img); its selected state means the ring is
	 * already liked, and the like click does nothing while it is selected.
	 */
	private ImageView commentIcon;

	private TextView praiseText;

	/**
	 * The comment button view; replyToComment passes it to onClick to open the comment bar in
	 * code.
	 */
	private View commentEntry;

	private TextView commentText;

	/**
	 * Comment being replied to, or null for a top-level comment; cleared when the bar is closed
	 * with back.
	 */
	private Rate replyTarget;

	private View commentBar;

	private EditText commentInput;

	private ImageView focusIcon;

	private View dividerLine;

	/**
	 * Follow state, set before the addFocus request is sent and turned back to false if that
	 * request fails.
	 */
	private boolean focused;

	/**
	 * When true, the like and comment analytics events are skipped.
	 */
	private boolean fromNearby;

	private String ringId;

	private String followed;

	private String orderStatus;

	private String orderMemo;

	private boolean pendingRefresh;

	public boolean refreshPending;

	/**
	 * A value of "60" blocks the add-to-mine action.
	 */
	private String reviewStatus;

	private void readIntentExtras() {
		fromNearby = getIntent().getBooleanExtra("isFromNearby", false);
		ringId = getIntent().getStringExtra("ringId");
		reviewStatus = getIntent().getStringExtra("reviewStatus");
	}

	/**
	 * Builds a queryRingDetail request; instanceId is added only when the intent carries a
	 * non-empty ringInstance extra.
	 */
	private void requestRingDetailByInstance() {
		RequestParams params = new RequestParams();
		params.put("operationType", "queryRingDetail");
		params.put("ringId", getIntent().getStringExtra("ringId"));
		String ringInstance = getIntent().getStringExtra("ringInstance");
		if (!TextUtils.isEmpty(ringInstance))
			params.put("instanceId", ringInstance);

		DialogUtils.launchDialogProgress(this);
		RequestManager.getInstance().requestPost(params, RingDetailActivity.this);
	}

	/**
	 * Shows the progress dialog, which requestFinished and requestFailed cancel for any reply.
	 */
	private void requestRingDetail() {
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_ringDetail");
		params.put("ringId", ringId);

		DialogUtils.launchDialogProgress(this);
		RequestManager.getInstance().requestPost(params, RingDetailActivity.this);
	}

	private void requestBelongToMe() {	
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_belongToMe");
		params.put("ringId", ringId);

		DialogUtils.launchDialogProgress(this);
		RequestManager.getInstance().requestPost(params, RingDetailActivity.this);
	}

	/**
	 * Null until the detail reply arrives.
	 */
	private RingModel ring;

	/**
	 * Server's "YES"/"NO" flag for whether the ring is in the user's own list; while it is empty
	 * the detail hasn't loaded and the add-to-mine click returns early.
	 */
	private String belongToMe;

	/**
	 * Cancels the progress dialog first for every reply, then updates state by operationType; any
	 * type not listed is ignored.
	 */
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		String oprationType = (String) requestParams.get("operationType");
		DialogUtils.cancelDialogProgress();
		if (oprationType.equals("xhh_ringDetail")) {

			ring = new RingModel(jsonObject.optJSONObject("ringComponent"));
			userProfile = new UserProfileAbridgedItem(jsonObject.optJSONObject("userProfile"));

			followed = JsonUtils.getString(jsonObject, "followed");
			orderStatus = JsonUtils.getString(jsonObject, "orderStatus");
			orderMemo = JsonUtils.getString(jsonObject, "orderMemo");
			String likeOfShop = JsonUtils.getString(jsonObject, "beLikedNo");
			belongToMe = JsonUtils.getString(jsonObject, "isBelongToMe");

			ScrollView sv = (ScrollView) findViewById(R.id.container);
			sv.setVisibility(View.VISIBLE);
			
			// Compared case-insensitively; any value other than "YES", including empty, shows the
			// add label.
			if("YES".equalsIgnoreCase(belongToMe)){
				belongIcon.setSelected(true);
				belongText.setText(getResources().getString(R.string.str_hasbelongme));
			}else{
				belongIcon.setSelected(false);
				belongText.setText(getResources().getString(R.string.str_addbelongme));
			}

			// The comment click listener is set only here, alongside commentBar, so the bar exists
			// before the user can open it.
			findViewById(R.id.comment).setOnClickListener(this);

			updateCommentCount(ring);

			updatePraiseState(ring);

			videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);

			// 这里使用的是新版播放器样式
			videoView.useNewPanel = true;
			videoView.play(ring, false);


			RoundImageView avatar = (RoundImageView) sv.findViewById(R.id.avatar);
			avatar.loadImage(ring.ringGeneratorIcon);
			avatar.setOnClickListener(this);

			TextView tv = (TextView) sv.findViewById(R.id.user);
			UserLevel userLevel = (UserLevel) sv.findViewById(R.id.user_level);
			ImageView userSex=(ImageView)sv.findViewById(R.id.user_sex);
			userLevel.setLevel(ring.ringGeneratorLevel);
			// "F" in any case picks the female icon, any other non-null value the male icon, and
			// null leaves the layout default.
			if(ring.ringGeneratorGender != null){
				userSex.setImageResource(ring.ringGeneratorGender.equalsIgnoreCase("F") ? R.drawable.setting_female : R.drawable.setting_male);
			}
			tv.setText(ring.ringGeneratorNick);
	
			TextView tv1 = (TextView) sv.findViewById(R.id.has_wakeup);
			tv1.setText(String.format(getResources().getString(R.string.search_wakeup), userProfile.wakeupNo));

			TextView tv2 = (TextView) sv.findViewById(R.id.reason);
			// The comment text is wrapped in quotes and emoji codes are rendered at the maximum
			// emoji column width.
			String content = "\"" + ring.ringComment + "\"";
			int emojiWidth = (int) getResources().getDimension(R.dimen.smily_column_width_max);
			tv2.setText(FaceFormatter.getFormatText(content, emojiWidth));
			focusIcon = (ImageView) sv.findViewById(R.id.focus);

			focused = "YES".equalsIgnoreCase(followed);

			masterId = ring.ringGeneratorUserId;

			focusIcon.setImageResource(focused ? R.drawable.details_focused : R.drawable.details_focus);
			focusIcon.setOnClickListener(this);
			// The follow icon is hidden when the viewer is the ring's author.
			if(AppApplication.getInstance().getCurrentUser() != null){
				if(AppApplication.getInstance().getCurrentUser().nsId.equals(ring.ringGeneratorUserId)){
					focusIcon.setVisibility(View.GONE);
				}
			}

			findViewById(R.id.like).setOnClickListener(this);
			findViewById(R.id.belongtome).setOnClickListener(this);

			commentBar = findViewById(R.id.comment_bar);
			commentBar.findViewById(R.id.send).setOnClickListener(this);
			commentInput = (EditText) commentBar.findViewById(R.id.et_comment);

			// Must follow the commentInput lookup because the emoji pager adapter writes into that
			// field.
			initEmojiPanel();

		} else if (oprationType.equals("addFocus")) {
			focused = true;
			Toast.makeText(this, R.string.add_focus, Toast.LENGTH_SHORT).show();
		} else if (oprationType.equals("cancelFocus")) {
			Toast.makeText(this, R.string.cancel_focus, Toast.LENGTH_SHORT).show();
		} else if (oprationType.equals("queryRateList")) {
			appendRates(jsonObject);
		} else if (oprationType.equals("praiseRing")) {
			onPraiseSucceeded();
		} else if (oprationType.equals("updateRingComment")) {
			// remove both returns the row that onClick inserted for this exact request and drops
			// it from the map.
			onCommentSubmitted(pendingComments.remove(requestParams), jsonObject);
		} else if ("deleteRingComment".equals(oprationType)) {
			onCommentDeleted(requestParams);
		} else if("xhh_belongToMe".equals(oprationType)){			
			// The returned instance id is kept on the ring because requestAbandonBelong sends it
			// later.
			ring.ringInstance = JsonUtils.getString(jsonObject, "ringInstance");
			belongToMe = "YES";
			
			belongIcon.setSelected(true);			
			belongText.setText(getResources().getString(R.string.str_hasbelongme));
		
		}else if("xhh_abandon".equals(oprationType)){
			belongToMe = "NO";
			
			belongIcon.setSelected(false);
			belongText.setText(getResources().getString(R.string.str_addbelongme));
			Toast.makeText(this, getResources().getString(R.string.abandon_success), Toast.LENGTH_SHORT).show();			
		}

	}

	/**
	 * Rolls back or marks the local change made for the failed operation; the progress dialog and
	 * pull state are reset whatever the operation.
	 */
	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();

		if (requestParams.getUrlParams().get("operationType").equals("queryRateList")) {
			// Clears the guard so the more button can retry the same page.
			loadingRates = false;
		} else if (requestParams.getUrlParams().get("operationType").equals("praiseRing")) {
			DialogUtils.showShortToast(this, "你已经赞过了，不能重复点赞哦！");
		} else if (requestParams.getUrlParams().get("operationType").equals("updateRingComment")) {
			// The shown row stays in the list and its time text is replaced by a failure marker.
			pendingComments.remove(requestParams).rateTime = "失败";
			((BaseAdapter) commentList.getAdapter()).notifyDataSetChanged();
		} else if (requestParams.getUrlParams().get("operationType").equals("addFocus")) {
			// Reverts the follow state set before the request was sent.
			focused = false;
			focusIcon.setImageResource(R.drawable.details_focus);
		}

		pullScrollView.reset();
	}

	/**
	 * 初始化表情viewPager
	 */
	private void initEmojiPanel() {
		// Called from the detail reply, after commentInput has been looked up.
		KeyboardLayout keyboardRootLayout = (KeyboardLayout) findViewById(R.id.rootlayout);
		keyboardRootLayout.setOnkbdStateListener(new KeyboardStateListener());

		emojiPager = (ViewPager) findViewById(R.id.emoji_view_pager);
		emojiPager.setAdapter(new FacePagerAdapter(this, commentInput));
		emojiPager.setOnPageChangeListener(this);

		emojiToggle = (ImageView) findViewById(R.id.ic_right);
		emojiPanelView = findViewById(R.id.emoji_panel_view_pager);
		spotFirst = findViewById(R.id.spot0);
		// Page 0 is showing first, so its dot starts selected.
		spotFirst.setSelected(true);
		spotSecond = findViewById(R.id.spot1);
		spotThird = findViewById(R.id.spot2);
		spotFourth = findViewById(R.id.spot3);

		// Tapping the input closes the emoji panel so the keyboard can take its place.
		commentInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setEmojiPanelVisible(false);
			}
		});

		emojiToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the panel opens and the panel hidden before the
				// keyboard opens, so the two never show together.
				if (emojiPanelView.getVisibility() == View.GONE) {
					KeyboardUtils.hideKeyboard(RingDetailActivity.this);
					setEmojiPanelVisible(true);
				} else {
					setEmojiPanelVisible(false);
					KeyboardUtils.showKeyboard(RingDetailActivity.this);
				}
			}
		});
	}

	/**
	 * 设置表情面板显示或者隐藏
	 */
	private void setEmojiPanelVisible(boolean visible) {
		// Focus moves to the input so picked emoji go into it.
		if (visible) {
			commentInput.requestFocus();
			emojiToggle.setSelected(true);
			emojiPanelView.setVisibility(View.VISIBLE);
		} else {
			emojiToggle.setSelected(false);
			emojiPanelView.setVisibility(View.GONE);
		}
	}

	/**
	 * 拦截back键操作
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes both input panels instead of leaving while the emoji panel shows.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEmojiPanelVisible()) {
			closeInputPanels();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 隐藏两个输入面板
	 */
	private void closeInputPanels() {
		KeyboardUtils.hideKeyboard(this);
		setEmojiPanelVisible(false);
	}

	/**
	 * 表情面板是否在显示状态
	 */
	private boolean isEmojiPanelVisible() {
		// The null check covers the time before the detail reply builds the panel.
		return (emojiPanelView != null && emojiPanelView.getVisibility() == View.VISIBLE);
	}

	/**
	 * 内部类，自定义键盘状态监听器
	 * 
	 */
	class KeyboardStateListener implements
			KeyboardLayout.OnKbdStateListener {

		@Override
		public void onKeyBoardStateChange(int state) {
			keyboardOpen = (-3 == state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// Positions outside 0 to 3 leave the dots unchanged.
		if (position == 0) {
			spotFirst.setSelected(true);
			spotSecond.setSelected(false);
			spotThird.setSelected(false);
			spotFourth.setSelected(false);
		} else if (position == 1) {
			spotFirst.setSelected(false);
			spotSecond.setSelected(true);
			spotThird.setSelected(false);
			spotFourth.setSelected(false);
		}
		if (position == 2) {
			spotFirst.setSelected(false);
			spotSecond.setSelected(false);
			spotThird.setSelected(true);
			spotFourth.setSelected(false);
		}
		if (position == 3) {
			spotFirst.setSelected(false);
			spotSecond.setSelected(false);
			spotThird.setSelected(false);
			spotFourth.setSelected(true);
		}

	}

	/**
	 * Shared with each RateListAdapter created here, so adding to it and calling
	 * notifyDataSetChanged refreshes the list.
	 */
	private List<Rate> rates;

	/**
	 * Comments sent but not yet answered, keyed by their request.
	 */
	private final Map<RequestParams, Rate> pendingComments = new IdentityHashMap<RequestParams, Rate>();

	private ListView commentList;

	/**
	 * Set by the more button and cleared on reply or failure so that button can't stack page
	 * requests.
	 */
	private boolean loadingRates;

	/**
	 * Set when a later page comes back empty; onPullUpRefresh then only resets the pull view.
	 */
	private boolean noMoreRates = false;

	/**
	 * Adds one page of comments and advances pageNo. An empty first page leaves the empty view in
	 * place; an empty later page sets noMoreRates and shows a toast. A new adapter over the same
	 * list is set for each non-empty page.
	 */
	private void appendRates(JSONObject jsonObject) {
		commentList = (ListView) findViewById(R.id.comment_list);

		JSONArray arr = jsonObject.optJSONArray("rateList");
		
		if (arr != null && arr.length() > 0) {
			noMoreRates = false;

			int count = arr.length();
			for (int i = 0; i < count; i++) {
				JSONObject rateJSO = arr.optJSONObject(i);
				// Entries that aren't JSON objects are skipped, so a page can add fewer rows than
				// its length.
				if(rateJSO != null){									
					rates.add(new Rate(rateJSO));
				}			
			}
			++pageNo;

			findViewById(R.id.empty).setVisibility(View.GONE);
			commentList.setVisibility(View.VISIBLE);

			commentList.setAdapter(new RateListAdapter(this, rates));
			commentList.setOnItemClickListener(this);

			((BaseAdapter) commentList.getAdapter()).notifyDataSetChanged();

		} else if (pageNo != 1) {
			noMoreRates = true; // 没有更多数据了
			Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
		}

		pullScrollView.reset();

		loadingRates = false;
	}

	/**
	 * Marks the ring liked and raises its count by one, e.g. "4" becomes "5"; updatePraiseState
	 * then shows 5 and selects the icon because isPraised is now "yes".
	 */
	private void onPraiseSucceeded() {
		Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
		ring.isPraised = "yes";
		ring.ringPraise = String.valueOf(StringUtils.toInt(ring.ringPraise) + 1);

		updatePraiseState(ring);

		// Lets the events screen, if open, update its like count for this ring.
		if (MineEventsActivity.instance != null && ring != null) {
			MineEventsActivity.instance.refreshRingLikeNum(ring.ringId);
		}
	}

	/**
	 * Copies the server id onto the row that was sent so that row can later be deleted. The count is
	 * raised even when no id came back.
	 */
	private void onCommentSubmitted(Rate rate, JSONObject jsonObject) {
		String commentId = JsonUtils.getString(jsonObject, "id");
		if (TextUtils.isEmpty(commentId) == false) {
			rate.rateId = commentId;
			((BaseAdapter) commentList.getAdapter()).notifyDataSetChanged();
			if (MineEventsActivity.instance != null && ring != null) {
				MineEventsActivity.instance.refreshRingCommentNum(ring.ringId);
			}
		}

		// e.g. "3" becomes "4"; the clamp keeps the shown count from going below zero.
		int commentCount = StringUtils.toInt(ring.ringCommentCount) + 1;
		if (commentCount < 0) {
			commentCount = 0;
		}
		ring.ringCommentCount = String.valueOf(commentCount);
		updateCommentCount(ring);

	}

	/**
	 * Removes the row by the commentId carried in the request, then lowers the count by one, e.g.
	 * "1" becomes "0", which updateCommentCount shows as the comment label; at "0" it would go to
	 * -1 and is clamped back to 0.
	 */
	private void onCommentDeleted(RequestParams requestParams) {
		RateListAdapter adapter = (RateListAdapter) commentList.getAdapter();
		String commentId = (String) requestParams.get("commentId");
		adapter.delete(commentId);

		DialogUtils.cancelDialogProgress();

		int commentCount = StringUtils.toInt(ring.ringCommentCount) - 1;
		if (commentCount < 0) {
			commentCount = 0;
		}
		ring.ringCommentCount = String.valueOf(commentCount);
		updateCommentCount(ring);
	}

	@Override
	protected void onResume() {
		// Playback restarts only once the ring is loaded; onPause ends it.
		super.onResume();

		if (ring != null)
			videoView.play(ring, false);
	}

	@Override
	protected void onPause() {

		if (videoView != null)
			videoView.end();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		instance = null;

		super.onDestroy();
	}

	/**
	 * Opens the order dialog with this ring's id and the caller's isCloseSwitch flag.
	 */
	private void showRingOptionsDialog() {

		Intent intent = new Intent();
		intent.putExtra("ringId", this.getIntent().getStringExtra("ringId"));

		boolean isCloseSwitch = this.getIntent().getBooleanExtra("isCloseSwitch", false);
		intent.putExtra("isCloseSwitch", isCloseSwitch);
		OrderRingDialog dialog;

		dialog = new OrderRingDialog(this, intent);

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request code 0xFF reopens the order dialog.
		if (requestCode == 0xFF && resultCode == RESULT_OK) {
			showRingOptionsDialog();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the emoji panel, then the comment bar, and only then leaves the
		// screen.
		if (emojiPanelView != null && emojiPanelView.getVisibility() == View.VISIBLE) {
			setEmojiPanelVisible(false);
			return;
		}

		// Closing the bar also drops the typed text and any reply target, so the next comment
		// starts fresh.
		if (commentBar != null && commentBar.getVisibility() == View.VISIBLE) {
			closeInputPanels();
			commentInput.setText("");
			commentBar.setVisibility(View.GONE);
			findViewById(R.id.bar).setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
			replyTarget = null;
			return;
		}

		super.onBackPressed();
	}

	/**
	 * Handles every click this screen registers itself for, keyed by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			String content = commentInput.getText().toString();
			if (TextUtils.isEmpty(content)) {

				Toast.makeText(this, R.string.no_empty, Toast.LENGTH_SHORT).show();

				return;
			}

			// With no comments yet there is no list adapter from appendRates, so a fresh list and
			// adapter are set up and the empty view hidden before the new row is added.
			if (rates != null && rates.size() == 0) {
				rates = new ArrayList<Rate>();
				commentList = (ListView) findViewById(R.id.comment_list);
				findViewById(R.id.empty).setVisibility(View.GONE);
				commentList.setVisibility(View.VISIBLE);
				commentList.setAdapter(new RateListAdapter(this, rates));
				commentList.setOnItemClickListener(this);
			}

			// The send button is reachable only through the comment bar, which opens only for a
			// logged-in user.
			CurrentUser user = AppApplication.getInstance().getCurrentUser();

			Rate rate = new Rate(user.nsId, user.nick, user.avatar, content, "刚刚");
			// The new comment goes in at index 0 before the server replies. onCommentSubmitted and
			// requestFailed find it again through pendingComments by its request.
			rates.add(0, rate);
			((BaseAdapter) commentList.getAdapter()).notifyDataSetChanged();
			commentInput.setText("");
			closeInputPanels();
			commentBar.setVisibility(View.GONE);
			findViewById(R.id.bar).setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
			// A reply adds the target user and comment ids to the request, and the row shows the
			// target's nickname.
			if (replyTarget == null) {
				RequestParams params = new RequestParams();
				params.put("operationType", "updateRingComment");
				params.put("ringId", this.getIntent().getStringExtra("ringId"));
				params.put("comment", content);
				pendingComments.put(params, rate);
				RequestManager.getInstance().requestPost(params, RingDetailActivity.this);
			} else {
				RequestParams params = new RequestParams();
				params.put("operationType", "updateRingComment");
				params.put("ringId", this.getIntent().getStringExtra("ringId"));
				params.put("comment", content);
				params.put("targetUserId", replyTarget.userId);
				params.put("targetCommentId", replyTarget.rateId);
				pendingComments.put(params, rate);
				RequestManager.getInstance().requestPost(params, RingDetailActivity.this);
				rate.targetUserNick = replyTarget.userNick;
			}

			((BaseAdapter) commentList.getAdapter()).notifyDataSetChanged();

			// Scrolls to the bottom of the mark view so the new row at the top of the list is in
			// view.
			scrollView.smoothScrollTo(0, findViewById(R.id.mark).getBottom());

			break;
		case R.id.like:
			if (AppApplication.getInstance().getCurrentUser() != null) {
				// Only sends a like while the icon isn't selected, so a liked ring isn't liked
				// again from here.
				if (!commentIcon.isSelected()) {
					RequestParams params = new RequestParams();
					params.put("operationType", "praiseRing");
					params.put("ringId", this.getIntent().getStringExtra("ringId"));
					RequestManager.getInstance().requestPost(params, RingDetailActivity.this);

					if (!fromNearby) {
						Analytics.onEvent(RingDetailActivity.this, "ns_e_ringDetail_praise_c");
					}
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.belongtome:
			Analytics.onEvent(RingDetailActivity.this, "ns_e_xhh_ringdetial_addbelong");
			// An empty flag means the detail reply hasn't arrived.
			if (TextUtils.isEmpty(belongToMe))
				return;

			if (!TextUtils.isEmpty(reviewStatus) && reviewStatus.equals("60")) {
				Toast.makeText(this, "审核中的铃音无法加入专属", Toast.LENGTH_SHORT).show();
				return;
			} else if ("NO".equalsIgnoreCase(belongToMe)) {
				requestBelongToMe();
			} else {
				// Removing the ring from the user's list asks for confirmation first; adding does
				// not.
				DialogUtils.showAlertDialog(this, "提示", getResources().getString(R.string.abandon_belongme_ring), "确认", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								requestAbandonBelong();
								arg0.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
			}

			break;
		case R.id.comment:

			// Swaps the bottom bar for the comment bar and opens the keyboard; logged-out users
			// are sent to login instead.
			if (AppApplication.getInstance().getCurrentUser() != null) {
				findViewById(R.id.bar).setVisibility(View.INVISIBLE);
				findViewById(R.id.divider_line).setVisibility(View.INVISIBLE);
				commentBar.setVisibility(View.VISIBLE);
				commentInput.requestFocus();
				commentInput.setHint("");
				KeyboardUtils.showKeyboard(this);

				if (!fromNearby) {
					Analytics.onEvent(RingDetailActivity.this, "ns_e_ringDetail_comment_c");
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.focus:
			if (AppApplication.getInstance().getCurrentUser() != null) {
				RequestParams reqParams = new RequestParams();
				// Only adds a follow; tapping while already followed just redraws the icon.
				if (!focused) {
					focused = true;
					requestAddFocus();
				}
				focusIcon.setImageResource(focused ? R.drawable.details_focused : R.drawable.details_focus);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.more:
			// Requests the current pageNo unless a page request from this button is still out.
			if (!loadingRates) {
				loadingRates = true;
				RequestParams params = new RequestParams();
				params.put("operationType", "queryRateList");
				params.put("ringId", this.getIntent().getStringExtra("ringId"));
				params.put("pageNo", String.valueOf(pageNo));
				params.put("pageSize", String.valueOf(pageSize));
				RequestManager.getInstance().requestPost(params, RingDetailActivity.this);
			}
			break;
		case R.id.avatar:				
			Intent intent = new Intent(RingDetailActivity.this, HomeWallActivity.class);
			intent.putExtra("userId", masterId);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Sends the instance id held on the ring, set from the detail reply or from a later
	 * add-to-mine reply.
	 */
	private void requestAbandonBelong(){
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_abandon");
		params.put("ringInstance", ring.ringInstance);

		RequestManager.getInstance().requestPost(params, this);
	}

	private void requestAddFocus() {
		RequestParams params = new RequestParams();
		params.put("operationType", "addFocus");
		params.put("masterId", masterId);

		RequestManager.getInstance().requestPost(params, this);
	}

	/**
	 * The ring's author and the comment's author get the reply/delete menu; other logged-in users
	 * go straight to replying, and logged-out users go to login.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		final Rate rate = (Rate) parent.getAdapter().getItem(position);

		if (rate != null) {
			CurrentUser user = AppApplication.getInstance().getCurrentUser();

			if (user != null) {

				String generatorUserId = "";
				if (ring != null && !TextUtils.isEmpty(ring.ringGeneratorUserId)) {
					generatorUserId = ring.ringGeneratorUserId;
				}

				// 铃音创建者对评论有删除和回复评论的权限
				if (user.nsId.equals(generatorUserId)) {
					showCommentOptions(view, rate, position);
					// 评论者对评论有删除和回复评论的权限
				} else if (user.nsId.equals(rate.userId)) {
					showCommentOptions(view, rate, position);
				} else {
					replyToComment(view, rate, position);
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Menu index 0 replies, index 1 deletes, and any other index only dismisses.
	 */
	private void showCommentOptions(final View view, final Rate rate, final int position) {
		AlertDialog.Builder builder = DialogUtils.createAlertBuilder(this);

		builder.setItems(R.array.array_comment, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					replyToComment(view, rate, position);
				} else if (which == 1) {
					requestDeleteComment(ring.ringId, rate.rateId);
				} else {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Nothing is sent when either id is empty or null, e.g. for a posted row whose server id never
	 * came back.
	 */
	private void requestDeleteComment(String ringId, String commentId) {
		if (TextUtils.isEmpty(ringId) || TextUtils.isEmpty(commentId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("operationType", "deleteRingComment");
		params.put("ringId", ringId);
		params.put("commentId", commentId);
		DialogUtils.launchDialogProgress(this);
		RequestManager.getInstance().requestPost(params, this);
	}

	/**
	 * After 200 ms it opens the comment bar through onClick (which also checks login) with this
	 * row as the reply target; 300 ms later it scrolls so the tapped row sits just above the
	 * input, e.g. row bottom 400 plus mark bottom 1200 minus a scroll height of 800 gives y = 800.
	 */
	private void replyToComment(final View view, final Rate rate, final int position) {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				replyTarget = rate;
				onClick(commentEntry);
				// Set after onClick, which clears the hint.
				commentInput.setHint("回复 " + rate.userNick);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						int y = view.getBottom() + findViewById(R.id.mark).getBottom() - scrollView.getHeight();
						scrollView.smoothScrollTo(0, y);
					}
				}, 300);
			}
		}, 200);
	}

	@Override
	public void onPullDownRefresh() {

	}

	/**
	 * Once noMoreRates is set, pulling up only ends the pull animation.
	 */
	@Override
	public void onPullUpRefresh() {
		if (noMoreRates) {
			pullScrollView.reset();
		} else {
			Logger.i_MrFu("onPullUpRefresh");
			requestRates();
		}
	}

	@Override
	public void onScrollY(PullRefreshBaseScrollView view, int scrollY) {

	}

	/**
	 * Asks for the current pageNo without a progress dialog; appendRates advances pageNo when the
	 * page arrives.
	 */
	private void requestRates() {
		RequestParams params = new RequestParams();
		params.put("operationType", "queryRateList");
		params.put("ringId", this.getIntent().getStringExtra("ringId"));
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		RequestManager.getInstance().requestPost(params, RingDetailActivity.this);
	}

	/**
	 * A count of 0 shows the comment label instead of a number, e.g. "0" shows the label and "7"
	 * shows 7.
	 */
	private void updateCommentCount(RingModel ring) {
		int commentCount = StringUtils.toInt(ring.ringCommentCount);
		if (commentCount == 0) {
			commentText.setText(R.string.comment);
		} else
			commentText.setText(String.valueOf(commentCount));
	}

	/**
	 * A zero count clears the icon and shows the like label; a non-zero count shows the number and
	 * selects the icon only when isPraised is "yes", never clearing a selection.
	 */
	private void updatePraiseState(RingModel ring) {
		int pariseCount = StringUtils.toInt(ring.ringPraise);

		if (pariseCount == 0) {
			commentIcon.setSelected(false);
			praiseText.setText(R.string.like);
		} else {
			praiseText.setText(String.valueOf(pariseCount));
			if (!TextUtils.isEmpty(this.ring.isPraised) && this.ring.isPraised.equalsIgnoreCase("yes")) {
				commentIcon.setSelected(true);
			}
		}
	}
}
