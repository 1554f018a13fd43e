/*
 * Shows one user's profile page, chosen by the "masterId" intent extra, as a pull-to-refresh list
 * with a header of profile details and two tabs: rings (tab 0) and feeds (tab 1). onCreate wires
 * the views and ends in onTagClick0, which sends the first home query. Every server post made here
 * reports back to requestFinished or requestFailed, which branch on the request's "operationType".
 * The first ring page arrives with the home query, and later pages are fetched by number on
 * pull-up. A tapped ring plays in a video panel laid over the list, and the scroll callbacks move
 * that panel and the tab cursor panel so they follow the rows.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.model.PrivateHomeModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.PullRefreshBaseScrollView;
import com.belvara.nvshen.view.PullRefreshListener;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.RoundImageView;
import com.belvara.nvshen.view.UserLevel;
import com.belvara.nvshen.view.ScrollYListener;
import unnamed.SocialShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FeedListAdapter;
import unnamed.RingListAdapter3;
import unnamed.Logger;
import unnamed.JsonUtils;
import unnamed.LoginRedirect;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.KeyboardUtils;
import unnamed.Analytics;

public class PrivateHomeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener, ScrollYListener {

	/**
	 * Sent as pageSize by both the home query and the ring-page query.
	 */
	private static final int PAGE_SIZE = 12;
	private ViewPager pager;

	private ImageView bgImage;

	private RelativeLayout topPanel;

	private RelativeLayout bottomPanel;

	private List<View> pageViews;

	private int pageFlag = 0;

	private int initialIndex = 0;

	private int tabOffset;

	private View firstCursorView;

	private View secondCursorView;

	private PrivateHomeModel homeModel;

	private Context context = this;

	private RoundImageView avatarView;

	private TextView nickNameText;

	private UserLevel levelView;

	private TextView likesText;

	private TextView alarmsText;

	private Button attentionButton;

	private ImageView sexIcon;

	/**
	 * The id of the profile's owner, read from the intent; it is sent with every request and
	 * copied into homeModel.userId by bindHeader.
	 */
	private String masterId;

	private Button msgButton;
	/**
	 * Set by queryFeeds before each feed request: true when paging to older feeds, so the reply is
	 * appended instead of replacing the list.
	 */
	private boolean isFeedLoadMore;

	private Handler handler = new Handler();

	/**
	 * Starts empty as the list ringAdapter is built on; each ring reply assigns a fresh list here
	 * before handing it to the adapter.
	 */
	List<RingModel> rings = new ArrayList<RingModel>();

	List<FeedModel> feeds = new ArrayList<FeedModel>();

	public SocialShareDialog getSocialShareDialog() {
		return shareDialog;
	}

	private RingListAdapter3 ringAdapter;

	private FeedListAdapter feedAdapter;

	private ProgressVideoView videoView;

	private View cursorPanel;

	private View headView;

	/**
	 * 120dp converted to pixels; it is the cursor panel's resting offset below the header.
	 */
	private int headHeight;

	/**
	 * Next ring page to request by number. It starts at 2 because page 1 arrives inside the
	 * queryPrivateHome reply, and reloadCurrentTab sets it back to 2.
	 */
	private int ringPageNo = 2;

    /**
     * Parsed from the home reply's "totalPage". Until a home reply arrives it is 0, so a pull-up
     * on tab 0 only resets the list.
     */
    private int totalPage = 0;

	/**
	 * 0 selects rings, 1 selects feeds; it decides the adapter, the empty text, the query sent on
	 * refresh and how item taps are handled.
	 */
	private int currentTab;

	/**
	 * This flag and feedsLoaded make updateTabState call setRefreshing only the first time each
	 * tab is shown.
	 */
	private boolean ringsLoaded = false;

	private boolean feedsLoaded = false;

	private View videoPanel;
	/**
	 * Last y from onScrollY; onScroll adds it so the video panel follows the outer scroll as well
	 * as the row.
	 */
	private int scrollOffset = 0;

	private SocialShareDialog shareDialog;

	private TextView emptyText;

    private Button alarmButton;

    /**
     * These four fields keep the last onScroll arguments so onItemClick can replay onScroll right
     * after starting a video.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private AbsListView scrollListView;
    public PullRefreshListView refreshListView;
    /**
     * The inner list of refreshListView; it holds the header and adapters, while scroll events
     * come through the wrapper.
     */
    ListView listView;
    //是否可以唤醒他人

    boolean forbidWakeUp;


    /**
     * Setup order matters: the header and ring adapter are attached before onTagClick0, which
     * relies on them and sends the first home query. An empty masterId calls finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_home);
        initialIndex = getIntent().getIntExtra("index", 0);
        masterId = getIntent().getStringExtra("masterId");
        if (TextUtils.isEmpty(masterId)) {
            finish();
        }

        emptyText = (TextView) findViewById(R.id.empty);
        cursorPanel = findViewById(R.id.panel_cursor);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        nickNameText = (TextView) findViewById(R.id.nick_name);

        videoPanel = findViewById(R.id.panel_video);

        refreshListView = (PullRefreshListView) findViewById(R.id.listview);
        refreshListView.setPullRefreshListener(this);
        refreshListView.setOnScrollListener(this);
        listView = refreshListView.getAbsListView();
        ringAdapter = new RingListAdapter3(context, rings);
        feedAdapter = new FeedListAdapter(context, feeds);

        headView = LayoutInflater.from(this).inflate(R.layout.private_home_head_view, null);
        avatarView = (RoundImageView) headView.findViewById(R.id.avatar);
        levelView = (UserLevel) headView.findViewById(R.id.user_level);
        sexIcon = (ImageView) headView.findViewById(R.id.user_sex);
        likesText = (TextView) headView.findViewById(R.id.likes);
        alarmsText = (TextView) headView.findViewById(R.id.counts);
        attentionButton = (Button) headView.findViewById(R.id.attention_btn);
        attentionButton.setOnClickListener(this);

        alarmButton = (Button) headView.findViewById(R.id.btn_alarmhe);
        alarmButton.setOnClickListener(this);

        msgButton = (Button) headView.findViewById(R.id.msg);
        // The message, follow and wake-up buttons start hidden; bindHeader shows them only when a
        // logged-in user views someone else's profile.
        msgButton.setVisibility(View.GONE);// 隐藏消息按钮
        attentionButton.setVisibility(View.GONE);
        alarmButton.setVisibility(View.GONE);
        listView.addHeaderView(headView);
        listView.setAdapter(ringAdapter);
        listView.setOnItemClickListener(this);
        headHeight = KeyboardUtils.dip2px(context, 120);
        videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);
        // The video view is given the wrapper list it plays over.
        videoView.attachedListView = refreshListView;
        refreshListView.setRefreshing();
        if (cursorPanel != null) {
            // scrollTo with a negative y draws the panel's content headHeight pixels lower, below
            // the header. The panel stays hidden until the first server reply reaches
            // requestFinished.
            cursorPanel.scrollTo(0, -headHeight);
        }
        cursorPanel.setVisibility(View.GONE);
        shareDialog = new SocialShareDialog(this);
        onTagClick0(null);
    }

    /**
     * Leaving the screen stops any ring that is playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.stop();
        }
    }

    /**
     * Without a logged-in user it sets LoginRedirect.returnClass to this class and opens login.
     * Otherwise, once homeModel has loaded, it opens MessageActivity with the owner's id, nick and
     * icon, and a poll interval passed as the string "10".
     */
    public void onMsgClick(View v) {
        CurrentUser user = AppApplication.getInstance().getCurrentUser();
        if (user == null) {
            LoginRedirect.returnClass = PrivateHomeActivity.class;
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            if (homeModel != null) {
                Intent intent = new Intent(this, MessageActivity.class);
                intent.putExtra("targetId", homeModel.userId);
                intent.putExtra("targetName", homeModel.userNick);
                intent.putExtra("targetIcon", homeModel.userIcon);
                intent.putExtra("pollInterval", "10");
                startActivity(intent);
                Analytics.onEvent(this, "ns_e_msg_c");
            }
        }
    }

    /**
     * Called right after requestFinished rebuilds homeModel. It stamps masterId as userId so the
     * self-check below compares against the requested id. Header texts are set in a Runnable
     * posted to the handler, so they land after this method returns, while button visibility
     * changes at once. A gender of "F" in any case shows the female icon and any other value the
     * male one; an isLike of "yes" in any case selects the add_focus label.
     */
    private void bindHeader() {
        homeModel.userId = masterId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (homeModel != null) {
                    avatarView.loadImage(homeModel.userIcon);
                    levelView.setLevel(homeModel.userLevel);

                    nickNameText.setText(homeModel.userNick);
                    likesText.setText(homeModel.likes);
                    alarmsText.setText(homeModel.alarms);
                    sexIcon.setImageResource(homeModel.gender.equalsIgnoreCase("F") ? R.drawable.setting_female
                            : R.drawable.setting_male);
                    attentionButton.setBackgroundResource(R.drawable.btn_privatehome);
                    msgButton.setBackgroundResource(R.drawable.btn_privatehome);
                    if (homeModel.isLike.equalsIgnoreCase("yes")) {
                        attentionButton.setText(getResources().getString(R.string.add_focus));
                    } else {
                        attentionButton.setText(getResources().getString(R.string.focus));
                    }
                }
            }
        });
        // With no logged-in user, the buttons keep the state they already had, which is hidden
        // after onCreate.
        CurrentUser currentUser = AppApplication.getInstance().getCurrentUser();

        if (null != currentUser) {
            if (currentUser.nsId.equals(homeModel.userId)) {
                msgButton.setVisibility(View.GONE);
                attentionButton.setVisibility(View.GONE);
                alarmButton.setVisibility(View.GONE);
            } else {
                msgButton.setVisibility(View.VISIBLE);
                attentionButton.setVisibility(View.VISIBLE);
                alarmButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Selects the ring tab, then reloadCurrentTab clears the empty text, stops any video and sends
     * queryHome.
     */
    public void onTagClick0(View viwe) {
        listView.setAdapter(ringAdapter);
        currentTab = 0;

        updateTabState();
        reloadCurrentTab();
    }

    /**
     * Stops and hides the video, then shows the feed adapter. No feed query is sent here;
     * updateTabState only calls setRefreshing on the first visit.
     */
    public void onTagClick1(View view) {
        if (videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
        }
        if (videoView != null) {
            videoView.stop();
        }
        listView.setAdapter(feedAdapter);
        currentTab = 1;
        updateTabState();
    }

    /**
     * Shows the tab's empty text when its adapter list is empty, and marks the tag and cursor
     * views of the current tab as selected and the other tab's as not.
     */
    private void updateTabState() {
        if (currentTab == 0) {
            emptyText.setText(R.string.no_rings);
            if (ringAdapter.getList().size() <= 0) {
                emptyText.setText(R.string.no_rings);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            cursorPanel.findViewById(R.id.tag0).setSelected(true);
            cursorPanel.findViewById(R.id.tag_cursor0).setSelected(true);
            cursorPanel.findViewById(R.id.tag1).setSelected(false);
            cursorPanel.findViewById(R.id.tag_cursor1).setSelected(false);
            if (!ringsLoaded) {
                ringsLoaded = true;
                refreshListView.setRefreshing();
            }
        } else if (currentTab == 1) {
            emptyText.setText(R.string.no_feeds);
            if (feedAdapter.getList().size() <= 0) {
                emptyText.setText(R.string.no_feeds);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            cursorPanel.findViewById(R.id.tag0).setSelected(false);
            cursorPanel.findViewById(R.id.tag_cursor0).setSelected(false);
            cursorPanel.findViewById(R.id.tag1).setSelected(true);
            cursorPanel.findViewById(R.id.tag_cursor1).setSelected(true);
            if (!feedsLoaded) {
                feedsLoaded = true;
                refreshListView.setRefreshing();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        CurrentUser currentUser;
        switch (viewId) {
            case R.id.btn_share:
                shareDialog.show();
                // 统计个人主页页面的分享按钮
                Analytics.onEvent(this, "ns_e_socialshare", "privatehome");
                break;
            case R.id.btn_back:
                finish();
                break;
            // The follow state flips locally before the request is sent. isLike "no" in any case
            // means not yet followed, so the tap follows; an empty or any other value unfollows.
            // requestFailed puts the old state back.
            case R.id.attention_btn:
                currentUser = AppApplication.getInstance().getCurrentUser();
                if (currentUser == null) {
                    LoginRedirect.returnClass = PrivateHomeActivity.class;
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (homeModel != null) {
                        if (!TextUtils.isEmpty(homeModel.isLike) && homeModel.isLike.equalsIgnoreCase("no")) {
                            homeModel.isLike = "YES";
                            attentionButton.setText(getResources().getString(R.string.add_focus));
                            setFocus(true);
                        } else {
                            homeModel.isLike = "NO";
                            attentionButton.setText(getResources().getString(R.string.focus));
                            setFocus(false);
                        }
                    }
                }
                break;
            // When forbidWakeUp is false, only a gender-specific toast is shown. When it is true,
            // a progress dialog opens and a permission request is posted; a successful reply
            // continues in requestFinished through NearBy3Activity.muchSendRing.
            case R.id.btn_alarmhe:
                if (!forbidWakeUp) {
                    DialogUtils.showShortToast(PrivateHomeActivity.this,
                            homeModel.gender.equalsIgnoreCase("F") ? R.string.hasalarmhe_female
                                    : R.string.hasalarmhe_male);
                    return;
                } else {
                    DialogUtils.launchDialogProgress(this);

                    Analytics.onEvent(context, "ns_e_privatehome_alarmhe");

                    RequestParams params = new RequestParams();
                    params.put("operationType", "wakeupSomebodyPermission");
                    params.put("masterId", masterId);
                    RequestManager.getInstance().requestPost(params, this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Results go on to the share dialog and the ring adapter, so flows they started can get their
     * answers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        shareDialog.onActivityResult(requestCode, resultCode, data);

        ringAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * true sends addFocus and false sends cancelFocus. The progress dialog is closed again by
     * whichever callback handles the reply.
     */
    private void setFocus(boolean flag) {
        DialogUtils.launchDialogProgress(this);
        RequestParams params = new RequestParams();
        if (flag) {
            // 加关注或者取消关注
            params.put("operationType", "addFocus");
        } else {
            params.put("operationType", "cancelFocus");
        }
        params.put("masterId", masterId);
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * The one success callback for every post made by this activity. It closes the progress dialog
     * and shows the cursor panel on the first reply. Each block then tests the operation type, and
     * the empty-text check and list reset at the end run for every reply.
     */
    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        DialogUtils.cancelDialogProgress();
        if (cursorPanel.getVisibility() == View.GONE) {
            cursorPanel.setVisibility(View.VISIBLE);
        }
        String oprationType = (String) requestParams.get("operationType");

        // The toast reads isLike, which onClick already flipped, so it reports the new state.
        if ("addFocus".equals(oprationType)
                || "cancelFocus".equals(oprationType)) {
            if (homeModel.isLike.equalsIgnoreCase("yes")) {
                Toast.makeText(PrivateHomeActivity.this, "已关注", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PrivateHomeActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
            }
        }

        if ("wakeupSomebodyPermission".equals(oprationType)) {
            NearBy3Activity.muchSendRing(PrivateHomeActivity.this, PrivateHomeActivity.class, 2,
                    (String) requestParams.get("masterId"), homeModel.gender.equalsIgnoreCase("F"));
        }

        // Home reply. Its rings replace the adapter list only when the array is non-empty, so an
        // empty ringList keeps the previous rings. For example, totalPage "3" lets pull-up fetch
        // pages 2 and 3, and then ringPageNo 4 stops further requests.
        if (requestParams.getUrlParams().get("operationType")
                .equals("queryPrivateHome")) {
            JSONArray socialShareList = JsonUtils.getJSONArray(jsonObject, "socialShareList");

            String str = JsonUtils.getString(jsonObject, "totalPage");
            if (!TextUtils.isEmpty(str)) {
                totalPage = Integer.parseInt(str);
            }

            shareDialog.setSocialContent(socialShareList);
            shareDialog.setShareParams("", masterId);
            homeModel = new PrivateHomeModel(jsonObject);
            bindHeader();

            JSONArray arr = jsonObject.optJSONArray("ringList");
            if (null != arr && arr.length() > 0) {
                rings = new ArrayList<RingModel>();
                int count = arr.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    if (null != obj) {
                        RingModel ring = new RingModel(obj);
                        rings.add(ring);
                    }
                }
                ringAdapter.setList(rings);
            }

            // "yes" in any case gives true; a missing or other value gives false.
            String iswakeup = JsonUtils.getString(jsonObject, "forbidWakeUp");
            if (!TextUtils.isEmpty(iswakeup) && iswakeup.toLowerCase().equals("yes")) {
                forbidWakeUp = true;
            } else {
                forbidWakeUp = false;
            }

            // The label follows gender, and the colours and background follow forbidWakeUp.
            alarmButton.setText(homeModel.gender.equalsIgnoreCase("F") ? R.string.clock_rise_female
                    : R.string.clock_rise_male);
            if (forbidWakeUp) {
                alarmButton.setTextColor(getResources().getColor(R.color.color_white));
                alarmButton.setBackgroundResource(R.drawable.btn_privatehome);
            } else {
                alarmButton.setTextColor(getResources().getColor(R.color.color_btn_nearby3_text));
                alarmButton.setBackgroundResource(R.drawable.btn_privatehome_p);
            }

        }
        // A non-empty ring page advances ringPageNo and is appended. After an empty page the
        // number stays the same, so the next pull-up asks for the same page again.
        if (requestParams.getUrlParams().get("operationType")
                .equals("queryPrivateRingList")) {
            JSONArray arr = jsonObject.optJSONArray("ringList");
            if (null != arr && arr.length() > 0) {
                ringPageNo++;

                rings = new ArrayList<RingModel>();
                int count = arr.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    if (null != obj) {
                        RingModel ring = new RingModel(obj);
                        rings.add(ring);
                    }
                }
                ringAdapter.append(rings);
            }
        }
        // Feed reply: isFeedLoadMore, set by the request that produced it, decides between
        // appending and replacing. An empty feedList leaves the adapter unchanged.
        if (requestParams.getUrlParams().get("operationType")
                .equals("queryFeedsSomebody")) {
            String metion = JsonUtils.getString(jsonObject, "metionedCount");
            int metionCount = 0;
            if (!TextUtils.isEmpty(metion)) {
                metionCount = Integer.parseInt(metion);
            }
            JSONArray array = JsonUtils.getJSONArray(jsonObject, "feedList");
            if (array != null && array.length() > 0) {
                int length = array.length();
                List<FeedModel> list = new ArrayList<FeedModel>();
                for (int i = 0; i < length; i++) {
                    JSONObject json = JsonUtils.getJSONObject(array, i);
                    if (json != null) {
                        FeedModel feed = new FeedModel(json);
                        list.add(feed);
                    }
                }
                if (isFeedLoadMore) {
                    feedAdapter.append(list);
                } else {
                    feedAdapter.setList(list);
                }
            }
        }
        // Only shows the empty text here; hiding it is done earlier by reloadCurrentTab or
        // updateTabState.
        switch (currentTab) {
            case 0:
                if (ringAdapter.getList().size() <= 0) {
                    emptyText.setText(R.string.no_rings);
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;
            case 1:

                if (feedAdapter.getList().size() <= 0) {
                    emptyText.setText(R.string.no_feeds);
                    emptyText.setVisibility(View.VISIBLE);
                }
            default:
                break;
        }
        // Ends the pull indicator whether or not any data came back.
        refreshListView.reset();
    }

    /**
     * Always asks for page 1. The reply carries the profile, the first ring page, totalPage, the
     * share list and forbidWakeUp.
     */
    private void queryHome() {
        RequestParams params = new RequestParams();
        params.put("operationType", "queryPrivateHome");
        params.put("masterId", masterId);
        params.put("pageNo", String.valueOf(1));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * Asks for page ringPageNo; the number only advances when a non-empty reply arrives.
     */
    private void queryRings() {
        RequestParams params = new RequestParams();
        params.put("operationType", "queryPrivateRingList");
        params.put("masterId", masterId);
        params.put("pageNo", String.valueOf(ringPageNo));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * An empty feedId asks for the newest feeds, which replace the list; otherwise it asks for
     * feeds older than feedId, which are appended. The owner id is read again from the intent.
     */
    private void queryFeeds(String feedId) {
        RequestParams params = new RequestParams();
        params.put("operationType", "queryFeedsSomebody");
        if (TextUtils.isEmpty(feedId)) {
            isFeedLoadMore = false;
            params.put("direction", "new");
            params.put("feedId", "");
        } else {
            isFeedLoadMore = true;
            params.put("direction", "old");
            params.put("feedId", feedId);
        }
        params.put("masterId", ((Activity) context).getIntent().getStringExtra("masterId"));
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * Resets the pull indicator and closes the progress dialog for any failed request, then undoes
     * or reports according to the operation type.
     */
    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        refreshListView.reset();
        DialogUtils.cancelDialogProgress();
        String memo = (String) requestParams.get("memo");
        String oprationType = (String) requestParams.get("operationType");
        Logger.i_MrFu("memo = " + memo + "  oprationType = " + oprationType);

        if ("addFocus".equals(oprationType) || "cancelFocus".equals(oprationType)) {
            // The local state was flipped in onClick, so it goes back to what it was.
            boolean wasFollowed = "cancelFocus".equals(oprationType);
            homeModel.isLike = wasFollowed ? "YES" : "NO";
            attentionButton.setText(getResources().getString(wasFollowed ? R.string.add_focus : R.string.focus));
        }

        // For wake-up, the status read from the params chooses the toast: "400" gives the
        // already-woken text and "401" the full text. Any other status shows nothing.
        if("wakeupSomebodyPermission".equals(oprationType)){
            String resultStatus = (String) requestParams.get("resultStatus");
            Logger.i_MrFu(memo);
            if("400".equals(resultStatus)){
                DialogUtils.showShortToast(PrivateHomeActivity.this,homeModel.gender.equalsIgnoreCase("F") ? R.string.hasalarmhe_female
                        : R.string.hasalarmhe_male);
            }else if ("401".equals(resultStatus)) {
                DialogUtils.showShortToast(PrivateHomeActivity.this,homeModel.gender.equalsIgnoreCase("F")?R.string.hasalarmfull_female:R.string.hasalarmfull_male);
            }

        }
    }

    /**
     * Stops the video whether it is playing or paused, hides its panel, resets paging to page 2,
     * and sends the current tab's first-page query.
     */
    private void reloadCurrentTab() {
        if (null != emptyText) {
            emptyText.setVisibility(View.GONE);
        }
        if (videoView.isPlaying()) {
            videoView.stop();
        }
        if (videoPanel != null) {
            if (videoView.isPause()) {
                videoView.stop();
            }
            videoPanel.setVisibility(View.GONE);
        }

        ringPageNo = 2;
        switch (currentTab) {
            case 0:
                queryHome();
                break;
            case 1:
                queryFeeds("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownRefresh() {
        reloadCurrentTab();
    }

    /**
     * On tab 0, the next ring page is fetched only while ringPageNo is at most totalPage;
     * otherwise the indicator is reset at once. On tab 1, feeds older than the adapter's last feed
     * id are fetched.
     */
    @Override
    public void onPullUpRefresh() {
        switch (currentTab) {
            case 0:
                if (ringPageNo <= totalPage) {
                    queryRings();
                } else {
                    refreshListView.reset();
                }
                break;
            case 1:
                queryFeeds(feedAdapter.getLastFeedId());
                break;
            default:
                break;
        }
    }

    /**
     * position counts the header row. The list wraps its adapter for the header, and the wrapper
     * returns null for header positions, so the null checks skip header taps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (currentTab) {
            case 0:
                RingModel ring = (RingModel) parent.getAdapter().getItem(position);
                if (null != ring) {
                    // Tapping the row that is already chosen toggles play and pause through the
                    // video view's own click handlers while the panel is visible; if the panel is
                    // hidden, it is shown again and the ring replays.
                    if (selectedPosition == position) {
                        if (videoPanel.getVisibility() == View.VISIBLE) {
                            if (videoView.isPlaying()) {
                                videoView.onClick(videoView);
                            } else {
                                videoView.onClick(videoView.playButton);
                                Log.i("JaneDoe", "3");
                            }
                        } else {
                            selectedItemView = view;
                            videoPanel.setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.VISIBLE);
                            videoView.play(ring);
                            onScroll(scrollListView, firstVisibleItem, visibleItemCount, totalItemCount);
                        }
                    } else {
                        // For a new row, the position, view and top are remembered. The video view
                        // gets a top margin equal to the row's top so it covers that row, and
                        // onScroll is replayed to line up the panel.
                        selectedPosition = position;
                        selectedItemView = view;
                        selectedTop = view.getTop();
                        videoPanel.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.play(ring);
                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        parms.setMargins(0, view.getTop(), 0, 0);
                        videoView.setLayoutParams(parms);
                        videoView.postInvalidate();
                        onScroll(scrollListView, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
                break;
            case 1:
                FeedModel feed = (FeedModel) parent.getAdapter().getItem(position);
                if (null != feed) {
                    // Feed type 1 opens the ring detail with its ring id; any other type opens the
                    // event detail with the feed id.
                    if (feed.type == 1) {
                        Intent intent = new Intent(context, RingDetailActivity.class);
                        intent.putExtra("ringId", feed.ring.ringId);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, EventDetailActivity.class);
                        intent.putExtra("feedId", feed.feedId);
                        context.startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The cursor panel tracks y minus headHeight unless its scrollY is already 0. Swipe-back is
     * enabled only at y 0, and the video panel is shifted to follow the new offset.
     */
    @Override
    public void onScrollY(PullRefreshBaseScrollView view, int y) {
        if (cursorPanel.getVisibility() == View.VISIBLE) {
            if (cursorPanel.getScrollY() == 0) {
                cursorPanel.scrollTo(0, 0);
            } else {
                cursorPanel.scrollTo(0, y - headHeight);
            }
        }

        if (y == 0) {
            setSwipeBackEnable(true);
        } else {
            setSwipeBackEnable(false);
        }
        scrollOffset = y;
        if (videoPanel != null && videoPanel.getVisibility() == View.VISIBLE) {
            videoPanel.scrollTo(0, scrollOffset - videoPanel.getScrollY());
        }
    }

    /**
     * cursorScrollY is headHeight plus the header's top, which goes negative as the header scrolls
     * away. With headHeight 360 and a header top of -100, the offset is 260, so the panel is drawn
     * 260px down. Once the header top drops below -360 or the header leaves the screen, the offset
     * is 0 and the panel sits at the top.
     */
    private void adjustCursor(int firstVisibleItem) {
        int headTop = headView.getTop();
        int cursorScrollY = headHeight + headTop;
        int offset = 0;
        if (cursorScrollY < 0 || firstVisibleItem > 0) {
            offset = 0;
        } else {
            offset = cursorScrollY;
        }
        cursorPanel.scrollTo(0, -offset);
    }

    /**
     * -1 means no row has been chosen; otherwise it is the list position whose ring is shown in
     * the video panel.
     */
    int selectedPosition = -1;
    /**
     * The chosen row's top when it was tapped; onScroll moves the panel by how far the row has
     * moved since then.
     */
    int selectedTop = 0;

    View selectedItemView;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * While the chosen row is visible, the panel scrolls by scrollOffset plus selectedTop minus
     * the row's current top: a row tapped at 200 that is now at 150, with scrollOffset 0, gives
     * scrollTo(0, 50), lifting the panel 50px with the row. Otherwise the panel is pushed twice
     * its height up or down, out of view, depending on which side the row went.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollListView = view;
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        adjustCursor(firstVisibleItem);
        if ((selectedPosition >= firstVisibleItem && selectedPosition < (firstVisibleItem + visibleItemCount))) {
            if (selectedItemView != null && videoPanel.getVisibility() == View.VISIBLE) {
                videoPanel.scrollTo(0, scrollOffset + selectedTop - selectedItemView.getTop());
            }
        } else {
            if (firstVisibleItem > selectedPosition) {
                videoPanel.scrollTo(0, scrollOffset + (videoPanel.getMeasuredHeight() * 2));
            } else {
                videoPanel.scrollTo(0, scrollOffset - (videoPanel.getMeasuredHeight() * 2));
            }
        }

    }

    /**
     * Returns the page_profile string as this screen's name.
     */
    @Override
    public String getActivityName() {
        return getString(R.string.page_profile);
    }
}
