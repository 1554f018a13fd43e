/*
 * Lists the gifts a user has received, 30 per page. Pull-down reloads page 1 and pull-up asks for
 * the page after the last one confirmed. pageNo moves only when a response names its page, and
 * loading and hasMore decide whether a pull-up sends anything.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.TulumGiftsReceivedControllerModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.GiftListAdapter;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.StringUtils;

public class GiftListActivity extends BaseActivity implements JsonRequestCallback {

	private static final int PAGE_SIZE = 30;
	
	private String userId;
	/**
	 * Set true when a later page comes back empty, which stops pull-up requests until a non-empty
	 * page resets it.
	 */
	private boolean loading;
	/**
	 * The last page number the server returned, not the last one asked for.
	 */
	private int pageNo = 1;
	private boolean hasMore = true;

	private PullRefreshListView listView;
	private GiftListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftlist_activity);
		userId = getIntent().getStringExtra("userId");
		
		initViews();
		DialogUtils.launchDialogProgress(this);
		requestGifts(pageNo);
	}

	private void initViews() {
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.receive_gift);
		
		listView = (PullRefreshListView) findViewById(R.id.listview);
		listView.setPullRefreshListener(refreshListener);
		ListView listview = listView.getAbsListView();
		adapter = new GiftListAdapter(this,userId);
		listview.setAdapter(adapter);
	}

	private void requestGifts(int page) {
		RequestParams params = new RequestParams();
		params.put("operationType", "tulum_giftsReceived");
		params.put("nsId", userId);
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(PAGE_SIZE));
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams params, JSONObject json) {
		// Every response ends the pull gesture, whatever its content.
		listView.reset();
		DialogUtils.cancelDialogProgress();

		TulumGiftsReceivedControllerModel gModel = new TulumGiftsReceivedControllerModel(json);
		// No page number, or an empty first page, shows the empty message and clears the list.
		if (gModel.pageNo == null || ("1".equals(gModel.pageNo)&& gModel.giftList.size() == 0)) {
			updateHasMore(gModel);
			adapter.setList(gModel.giftList);
			showNoResult(true);
		} else {
			if (isEmptyPage(gModel)) {
				loading = true;
			} else {
				loading = false;
				updateHasMore(gModel);
				showNoResult(false);
				updatePageNo(gModel);
				// Page 1 replaces the list, as after a pull-down, while any later page is
				// appended.
				if (gModel.pageNo.equals("1")) {
					adapter.setList(gModel.giftList);
				} else {
					adapter.appendList(gModel.giftList);
				}
			}
		}
	}

	@Override
	public void requestFailed(RequestParams params, String errorStr) {
		listView.reset();
		DialogUtils.cancelDialogProgress();
		// Only a failed first page clears the list and shows the refresh hint; a failed later page
		// leaves the shown rows alone.
		if (params.get("pageNo").equals("1")) {
			showEmptyState();
		}
	}

	/**
	 * 下拉刷新监听
	 */
	PullRefreshListener refreshListener = new PullRefreshListener() {
		@Override
		public void onPullDownRefresh() {
			pageNo = 1;
			requestGifts(pageNo);
		}

		@Override
		public void onPullUpRefresh() {
			if (!loading && hasMore) {
				// With pageNo 2, this asks for page 3; pageNo changes only when that page arrives.
				int page = pageNo + 1;
				requestGifts(page);
			} else {
				// No request is sent, but the gesture still has to be ended.
				listView.reset();
			}
		}
	};

	private boolean isEmptyPage(TulumGiftsReceivedControllerModel gModel) {
		return gModel.giftList.size() == 0;
	}

	private void updateHasMore(TulumGiftsReceivedControllerModel gModel) {
		// A full page of 30 keeps hasMore true, while e.g. 12 items mean the last page was
		// reached.
		if (gModel.giftList.size() < PAGE_SIZE) {
			hasMore = false;
		} else {
			hasMore = true;
		}
	}

	private void showNoResult(boolean show) {
		TextView noResult = (TextView) findViewById(R.id.no_result);
		noResult.setVisibility(show ? View.VISIBLE : View.GONE);
		noResult.setText(R.string.search_keyword_noresult);
	}

	private void showEmptyState() {
		adapter.setList(new ArrayList<>());
		TextView noResult = (TextView) findViewById(R.id.no_result);
		noResult.setVisibility(View.VISIBLE);
		noResult.setText(R.string.clock_getup_refresh);
	}

	private void updatePageNo(TulumGiftsReceivedControllerModel gModel) {
		pageNo = StringUtils.toInt(gModel.pageNo);
	}
	
}
