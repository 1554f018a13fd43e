/*
 * Shows search results for a keyword or a tag: a paged list of rings, plus, for keyword searches,
 * a header with up to three matching users and an entry to the full user list. onCreate sends the
 * searchUser and/or searchRing POST requests. requestFinished branches on the operationType echoed
 * back in the request params, and either fills the header or replaces or appends a page of rings.
 * Tapping a ring places the single shared video panel over that row and plays it. The scroll
 * callbacks then shift the panel so it follows the row, or push it off screen once the row leaves
 * view.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.PopularItemModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.PullRefreshBaseScrollView;
import com.belvara.nvshen.view.PullRefreshListener;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.ScrollYListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RingAdapter;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;

/**
 * 模糊搜索
 */
public class SearchMatchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener,
		ScrollYListener {
	private PullRefreshListView pullRefreshListView;
	private RingAdapter ringAdapter;
	private String keywords;
	private String tag;
	/**
	 * Next page to request, read by both searchUser and searchRing; it is advanced only when a
	 * searchRing response carries rings.
	 */
	private int pageNo = 1;
	private View headerView;
	/**
	 * Users from the last non-empty searchUser response; onClick indexes into it for the three
	 * header slots.
	 */
	private List<PopularItemModel> popularItems;
	private TextView emptyView;
	private RelativeLayout searchMatchLayout;
	/**
	 * Container of the shared player; it is moved with scrollTo rather than relaid out, so it can
	 * track the selected row cheaply.
	 */
	private View videoPanel;
	public ProgressVideoView videoView;
	private RelativeLayout titleLayout;
	private View dividerLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_match);
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		dividerLine = findViewById(R.id.divider_line);
		View buttonBack = findViewById(R.id.title_back);
		buttonBack.setVisibility(View.VISIBLE);
		searchMatchLayout = (RelativeLayout) findViewById(R.id.search_match_rel);
		((TextView) findViewById(R.id.title_text)).setText("搜索结果");
		
		videoPanel = findViewById(R.id.panel_video);
		keywords = getIntent().getStringExtra("keywords");
		tag = getIntent().getStringExtra("tag");
		pullRefreshListView = (PullRefreshListView) findViewById(R.id.listview);
		pullRefreshListView.setPullRefreshListener(this);
		pullRefreshListView.setOnScrollListener(this);
		// Only pull-up is used, to load further ring pages.
		pullRefreshListView.setEnablePullDownRefresh(false);
		ListView listview = pullRefreshListView.getAbsListView();
		ringAdapter = new RingAdapter(this, new ArrayList<RingModel>());
		emptyView = (TextView) findViewById(R.id.empty);
		videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);
		videoView.pullRefreshListView = pullRefreshListView;
		// A non-empty tag means a tag search: no user header and rings only. Otherwise the header
		// is added before setAdapter so it sits above the rings, and users and rings are requested
		// together, both with pageNo 1.
		if (!TextUtils.isEmpty(tag)) {
			listview.setAdapter(ringAdapter);
			DialogUtils.launchDialogProgress(this);
			requestSearchRing();
		} else {
			headerView = View.inflate(this, R.layout.head_search_match, null);
			listview.addHeaderView(headerView);
			listview.setAdapter(ringAdapter);
			DialogUtils.launchDialogProgress(this);
			requestSearchUser();
			requestSearchRing();
		}
		listview.setOnItemClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the adapter so actions started from its rows can finish.
		if (ringAdapter != null) {
			ringAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}
	private void requestSearchUser() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("operationType",
				"searchUser");
		requestParams.put("pageSize", "12");
		requestParams.put("keyword", keywords);
		requestParams.put("pageNo", String.valueOf(pageNo));
		RequestManager.getInstance().requestPost(requestParams, this);
	}
	private void requestSearchRing() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("operationType",
				"searchRing");
		requestParams.put("pageSize", "12");
		// keywords take precedence; the tag is sent only when no keywords were given.
		if (!TextUtils.isEmpty(keywords)) {
			requestParams.put("keyword", keywords);
		} else {
			requestParams.put("tag", tag);
		}
		requestParams.put("pageNo", String.valueOf(pageNo));
		RequestManager.getInstance().requestPost(requestParams, this);
	}
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject response) {
		// Both request kinds clear the progress dialog and the pull state, whichever answers
		// first.
		DialogUtils.cancelDialogProgress();
		pullRefreshListView.reset();
		String operationType = (String) requestParams
				.get("operationType");
		String pageNoStr = (String) requestParams.get("pageNo");
		// The page is read from the request rather than the field, so the response is placed by
		// the page it actually answers.
		int currentPageNo = Integer.parseInt(pageNoStr);
		if ("searchUser".equals(operationType)) {
			JSONArray popularItemArray = JsonUtils.getJSONArray(response,
					"popularItem");
			// A missing or empty user array leaves the header and any earlier popularItems
			// untouched.
			if (popularItemArray != null && popularItemArray.length() > 0) {
				popularItems = new ArrayList<PopularItemModel>();
				for (int i = 0; i < popularItemArray.length(); i++) {
					JSONObject popularItemJSON = JsonUtils.getJSONObject(
							popularItemArray, i);
					if (popularItemJSON != null) {
						PopularItemModel popularItem = new PopularItemModel(
								popularItemJSON);
						popularItems.add(popularItem);
					}
				}
				// headerView is null in tag searches, so user data is parsed but not shown.
				if (headerView != null) {
					ImageViewEx imageView0 = (ImageViewEx) headerView
							.findViewById(R.id.img0);
					ImageViewEx imageView1 = (ImageViewEx) headerView
							.findViewById(R.id.img1);
					ImageViewEx imageView2 = (ImageViewEx) headerView
							.findViewById(R.id.img2);
					TextView userNickText0 = (TextView) headerView
							.findViewById(R.id.name0);
					TextView userNickText1 = (TextView) headerView
							.findViewById(R.id.name1);
					TextView userNickText2 = (TextView) headerView
							.findViewById(R.id.name2);
					// A slot is filled and made clickable only when that many users exist, so
					// onClick never indexes past the list. With 2 users, img0 and img1 are wired
					// and img2 stays blank.
					if (popularItems.size() > 0) {
						imageView0.loadImage(popularItems.get(0).userIcon);
						userNickText0.setText(popularItems.get(0).userNick);
						imageView0.setOnClickListener(this);
					}
					if (popularItems.size() > 1) {
						imageView1.loadImage(popularItems.get(1).userIcon);
						userNickText1.setText(popularItems.get(1).userNick);
						imageView1.setOnClickListener(this);
					}
					if (popularItems.size() > 2) {
						imageView2.loadImage(popularItems.get(2).userIcon);
						userNickText2.setText(popularItems.get(2).userNick);
						imageView2.setOnClickListener(this);
					}
					// The "all users" entry is wired whenever at least one user came back.
					View allUserImageView = headerView
							.findViewById(R.id.img2_1);
					allUserImageView.setOnClickListener(this);
				}
			}
		} else if ("searchRing"
				.equals(operationType)) {
			JSONArray ringArray = JsonUtils.getJSONArray(response,
					"ringList");
			if (ringArray != null && ringArray.length() > 0) {
				List<RingModel> ringList = new ArrayList<RingModel>();
				for (int i = 0; i < ringArray.length(); i++) {
					JSONObject ringJSON = JsonUtils.getJSONObject(ringArray, i);
					if (ringJSON != null) {
						RingModel ringModel = new RingModel(ringJSON);
						ringList.add(ringModel);
					}
				}
				// Page 1 replaces the list and later pages append. After a full first page, pageNo
				// goes from 1 to 2.
				if (currentPageNo == 1) {
					ringAdapter.setList(ringList);
				} else {
					ringAdapter.append(ringList);
				}
				pageNo++;
			} else {
				// An empty page after the first shows the "no more" toast. pageNo is not advanced,
				// so the next pull-up asks for the same page again.
				if (currentPageNo > 1) {
					Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT)
							.show();
				}
			}
			// The empty view is only ever shown here, never hidden again.
			if (ringAdapter.getList().size() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			// Stops playback when the screen leaves the foreground.
			videoView.stop();
		}
	}
	@Override
	public void requestFailed(RequestParams requestParams, String output) {
		DialogUtils.cancelDialogProgress();
		pullRefreshListView.reset();
	}
	@Override
	public void onPullDownRefresh() {
	}
	@Override
	public void onPullUpRefresh() {
		requestSearchRing();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img0:
			PopularItemModel popularItemModel0 = popularItems.get(0);
			Intent intent0 = new Intent(this, PrivateHomeActivity.class);
			intent0.putExtra("masterId", popularItemModel0.userId);
			startActivity(intent0);
			break;
		case R.id.img1:
			PopularItemModel popularItemModel1 = popularItems.get(1);
			Intent intent1 = new Intent(this, PrivateHomeActivity.class);
			intent1.putExtra("masterId", popularItemModel1.userId);
			startActivity(intent1);
			break;
		case R.id.img2:
			PopularItemModel popularItemModel2 = popularItems.get(2);
			Intent intent2 = new Intent(this, PrivateHomeActivity.class);
			intent2.putExtra("masterId", popularItemModel2.userId);
			startActivity(intent2);
			break;
		case R.id.img2_1:
			Intent intent2_1 = new Intent(this, PopularNvshenActivity.class);
			intent2_1.putExtra("titlename", getResources()
					.getString(R.string.related_users));
			intent2_1.putExtra("keywords", keywords);
			startActivity(intent2_1);
			break;
		}
	}
	/**
	 * -1 means no row has been chosen; row positions include the header row.
	 */
	int selectedPosition = -1;
	View selectedItemView;
	/**
	 * Top of the selected row when it was chosen; the baseline for the scroll offset in onScroll.
	 */
	int selectedItemTop = 0;
	/**
	 * The header row yields a null item and is ignored. Tapping the selected row again toggles the
	 * visible player, or reopens and replays it if hidden. A new row becomes the selection and the
	 * player is placed over it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter adapter = parent.getAdapter();
		RingModel ringModel = (RingModel) adapter.getItem(position);
		if (ringModel != null) {
			if (selectedPosition == position) {
				if (videoPanel.getVisibility() == View.VISIBLE) {
					// Whether it is playing decides which element receives the forwarded click.
					if (videoView.isPlaying()) {
						videoView.onClick(videoView);
					} else {
						videoView.onClick(videoView.playButton);
					}
				} else {
					videoPanel.setVisibility(View.VISIBLE);
					videoView.setVisibility(View.VISIBLE);
					videoView.play(ringModel);
				}
			} else {
				selectedPosition = position;
				selectedItemView = view;
				selectedItemTop = view.getTop();
				// Clears the offset left from tracking the previous row, because the new margin
				// below is measured from the row's current top.
				videoPanel.scrollTo(0, 0);
				videoPanel.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.VISIBLE);
				videoView.play(ringModel);
				
				// Place the player just below the item's user info header
				View userInfoWrapper = view.findViewById(R.id.userinfo_wrapper);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (userInfoWrapper != null) {
					// The player starts below the row's user info. Example: row top 300 px plus a
					// wrapper height of 80 px gives a top margin of 380 px.
					layoutParams.setMargins(0, view.getTop() + userInfoWrapper.getHeight(), 0, 0);
					Log.i("SearchMatch", "getHeight = " + userInfoWrapper.getHeight());
				} else {
					layoutParams.setMargins(0, view.getTop(), 0, 0);
				}
				videoView.setLayoutParams(layoutParams);
				videoView.postInvalidate();
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * The offset is how far the selected row has moved since selection. Example: chosen at top 300
	 * and now at 100, the panel content is scrolled up 200 px. Once the row is above the visible
	 * range, or when nothing is selected (-1), the panel is pushed up by its height plus 200 px;
	 * when the row is below the visible range, it is pushed down.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keep the video panel following the selected item, or move it off screen
		if (selectedPosition >= firstVisibleItem
				&& selectedPosition < (firstVisibleItem + visibleItemCount)) {
			if (selectedItemView != null
					&& videoPanel.getVisibility() == View.VISIBLE) {
				int offset = selectedItemTop - selectedItemView.getTop();
				videoPanel.scrollTo(0, offset);
			}
		} else if (firstVisibleItem > selectedPosition) {
			videoPanel.scrollTo(0, videoPanel.getHeight() + 200);
		} else {
			videoPanel.scrollTo(0, -videoPanel.getHeight() - 200);
		}
	}
	@Override
	public void onScrollY(PullRefreshBaseScrollView view, int y) {
		// Aligns the panel with y, corrected by the layout's own scroll.
		if (videoPanel.getVisibility() == View.VISIBLE) {
			videoPanel.scrollTo(0, y - searchMatchLayout.getScrollY());
		}
	}
}
