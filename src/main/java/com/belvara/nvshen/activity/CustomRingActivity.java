/*
 * Shows a paged list of custom rings and plays the tapped ring's video in an overlay panel that
 * follows its row while the list scrolls. Pull-down resets to page 1 and pull-up asks for the next
 * page; both go through requestRingList, and requestFinished decides from the request's own pageNo
 * whether to replace or append adapter rows. pageIndex, totalPages and pageSize are shared between
 * the refresh callbacks and the response handler. The scroll callbacks and onItemClick share the
 * selection fields and scrollOffset to keep the video panel aligned with the selected row.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.PullRefreshBaseScrollView;
import com.belvara.nvshen.view.PullRefreshBaseView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.ScrollViewRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RingListAdapter2;

public class CustomRingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener , JsonRequestCallback ,PullRefreshBaseView.ListScrollListener, ScrollViewRefreshListener {
	
	private Context context;
	
	private RingListAdapter2 adapter;
	
	public PullRefreshListView pullRefreshList;
	
	public ProgressVideoView progressVideoView;
	
	private View videoPanel;
	
	/**
	 * Next 1-based page to request; advanced only when a response carries at least one ring.
	 */
	private int pageIndex = 1;
	/**
	 * Stays 0 until a page-1 response supplies totalPage, so pull-up loads nothing before that.
	 */
	private int totalPages = 0;
	private int pageSize = 12;
	
	private TextView emptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_ring);
		context = this;
		
		View back = findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.composer_customring);
		
		emptyView = (TextView) findViewById(R.id.empty);
		videoPanel = findViewById(R.id.panel_video);
		// This activity receives the list's pull-refresh callbacks and its scroll events.
		pullRefreshList = (PullRefreshListView) findViewById(R.id.listview);
		pullRefreshList.setPullRefreshListener(this);
		pullRefreshList.setOnScrollListener(this);
		ListView listView = pullRefreshList.getAbsListView();
		adapter = new RingListAdapter2(context, new ArrayList<RingModel>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		progressVideoView = (ProgressVideoView) findViewById(R.id.progress_video_view);
		progressVideoView.touchBlocker = pullRefreshList;
		pullRefreshList.setRefreshing();
		
	}
	
	/**
	 * Hides the empty view and posts the current pageSize and pageIndex; the reply arrives in
	 * requestFinished or requestFailed.
	 */
	private void requestRingList() {
		if(emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		RequestParams params = new RequestParams();
		params.put("operationType", "requireCustomRing");
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNo", String.valueOf(pageIndex));
		RequestManager.getInstance().requestPost(params, this);
	}
	
	/**
	 * Last scrollY reported by onScrollY; the base that every videoPanel.scrollTo in this class
	 * adds to.
	 */
	private int scrollOffset = 0;
	/**
	 * -1 means no row selected, so onScroll takes its off-screen branch for every first visible
	 * row until a tap.
	 */
	int selectedPosition = -1;
	int selectedItemTop = 0;
	View selectedItemView;
	@Override
	public void onPullDownRefresh() {
		if(emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		// Stops playback and hides the panel because the rows it overlays are about to be
		// replaced.
		if(progressVideoView.isPlaying()){
			progressVideoView.stop();
		}
		if(videoPanel != null) {
			videoPanel.setVisibility(View.GONE);
		}
		// Page 1 makes requestFinished replace the adapter list instead of appending to it.
		pageIndex = 1;
		requestRingList();
	}

	@Override
	public void onPullUpRefresh() {
		// With totalPages 3, after pages 1 to 3 have loaded pageIndex is 4, so only the refresh
		// spinner is reset.
		if(pageIndex <= totalPages) {
			requestRingList();
		}
		else {
			pullRefreshList.reset();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// When the selected row has scrolled out of view, the panel is pushed two panel heights
		// beyond scrollOffset, up if the row is above the window and down if below.
		if(selectedPosition < firstVisibleItem || selectedPosition >= (firstVisibleItem+visibleItemCount)) {
			if(firstVisibleItem > selectedPosition) {
				videoPanel.scrollTo(0, scrollOffset+videoPanel.getMeasuredHeight()*2);
			}
			else {
				videoPanel.scrollTo(0, scrollOffset-videoPanel.getMeasuredHeight()*2);
			}
		}
		else if(selectedItemView != null) {
			// Row views are recycled, so the current child at the selected position replaces the
			// stored view before its top is read.
			View rowView = view.getChildAt(selectedPosition - firstVisibleItem);
			if(rowView != null) {
				selectedItemView = rowView;
			}
			if(videoPanel.getVisibility() == View.VISIBLE) {
				// Follows the row's movement: if it started at top 300 and is now at 260, the
				// panel scrolls 40 px further.
				videoPanel.scrollTo(0, scrollOffset+selectedItemTop-selectedItemView.getTop());
			}
		}
	}
	
	@Override
	public void onScrollY(PullRefreshBaseScrollView scrollView, int scrollY) {
		// Swipe-back is allowed only while the scroll view sits at its very top.
		if(scrollY == 0) {
			setSwipeBackEnable(true);
		}
		else {
			setSwipeBackEnable(false);
		}
		scrollOffset = scrollY;
		if(videoPanel != null && videoPanel.getVisibility() == View.VISIBLE) {
			videoPanel.scrollTo(0, scrollOffset-videoPanel.getScrollY());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		RingModel ring = (RingModel)parent.getAdapter().getItem(position);
		if(ring != null) 
		{
			// Tapping the selected row again toggles playback by forwarding a click to the video
			// view when playing, or to its play button otherwise.
			if(selectedPosition == position) 
			{
				if(videoPanel.getVisibility() == View.VISIBLE) 
				{
					if(progressVideoView.isPlaying()){
						progressVideoView.onClick(progressVideoView);
					}else{
						progressVideoView.onClick(progressVideoView.playButton);
					}
				}
				else {
					videoPanel.setVisibility(View.VISIBLE);
					progressVideoView.setVisibility(View.VISIBLE);
					progressVideoView.play(ring);
				}
			}
			else {
				// A new selection records the row and its top so onScroll can track how far the
				// row moves later.
				selectedPosition = position;
				selectedItemView = view;
				selectedItemTop = view.getTop();
				videoPanel.scrollTo(0, scrollOffset);
				videoPanel.setVisibility(View.VISIBLE);
				progressVideoView.setVisibility(View.VISIBLE);
				progressVideoView.play(ring);
				View headerLayout=view.findViewById(R.id.rel_header);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				float height=getResources().getDimension(R.dimen.navbar_height);
				Log.i("DebugUser", "dp = "+height);
				// Places the player just below the row's header: row top 300, header 120 and
				// navbar 96 px give a top margin of 518.
				params.setMargins(0, view.getTop()+headerLayout.getHeight()+(int)height+2, 0, 0);
				progressVideoView.setLayoutParams(params);
				progressVideoView.postInvalidate();
			}
			Analytics.onEvent(context, "ns_e_customring_playvideo");
		}
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject result) {
		// Uses the page number sent with this request rather than pageIndex, which later requests
		// may have changed.
		int pageNo = Integer.parseInt((String) requestParams.get("pageNo"));
		
		if (pageNo == 1) {
			// 第一次请求，获取总页数
			String pageTotal = JsonUtils.getString(result, "totalPage");
			if (!TextUtils.isEmpty(pageTotal)) {
				totalPages = Integer.parseInt(pageTotal);
			}

		}
		JsonUtils.getString(result, "randomDigest");

		// The server's pageSize, when present, replaces the local one for later requests.
		String pageSize_string = JsonUtils.getString(result, "pageSize");
		if (!TextUtils.isEmpty(pageSize_string)) {
			pageSize = Integer.parseInt(pageSize_string);
		}

		JSONArray ringArray = JsonUtils.getJSONArray(result, "ringList");
		if (ringArray != null && ringArray.length() > 0) {
			pageIndex++;
			List<RingModel> RingModelList = new ArrayList<RingModel>();
			for (int i = 0; i < ringArray.length(); i++) {
				JSONObject object = JsonUtils.getJSONObject(ringArray, i);
				if (null != object) {
					RingModel lateRing = new RingModel(object);
					RingModelList.add(lateRing);
				}
			}
			// Page 1 replaces the list, so a pull-down refresh drops old rows; later pages append.
			if (pageNo > 1) {
				adapter.append(RingModelList);
			} else {
				adapter.setList(RingModelList);
			}
		}

		// Checked after merging, so an empty later page doesn't show the empty view while earlier
		// rows remain.
		if(adapter.getList().size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		
		pullRefreshList.reset();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String error) {
		// pageIndex is left unchanged, so the next pull-up asks for the same page again.
		pullRefreshList.reset();
		DialogUtils.showShortToast(context, error);
	}
}
