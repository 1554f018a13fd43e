/*
 * Shows paged search results for the keyword passed in by the search screen, 30 items per page.
 * onCreate loads page 1. A pull-down reloads page 1, and a pull-up asks for the page after
 * currentPage. requestFinished decides, from the page number and size of each reply, whether to
 * show a no-result message, stop paging, replace the list or append to it. hasMore and endReached
 * together decide when pull-up stops sending requests.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.XhhSearchControllerModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.SearchResultAdapter;
import unnamed.StringUtils;

public class SearchResultActivity2 extends BaseActivity implements JsonRequestCallback {

	private static final int PAGE_SIZE = 30;
	
	private PullRefreshListView listView;
	private SearchResultAdapter resultAdapter;

	private int currentPage = 1;
	/**
	 * False once a reply has fewer than PAGE_SIZE items; this means the last page has arrived.
	 */
	private boolean hasMore = true;
	/**
	 * Set when a page after the first comes back empty and cleared by the next non-empty reply;
	 * pull-up sends no request while it is set.
	 */
	private boolean endReached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result2);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.search_result);
		
		initListView();
		DialogUtils.launchDialogProgress(this);
		loadPage(currentPage);
	}

	private void initListView() {
		listView = (PullRefreshListView) findViewById(R.id.listview);
		listView.setPullRefreshListener(refreshListener);
		ListView lv = listView.getAbsListView();
		resultAdapter = new SearchResultAdapter(this);
		lv.setAdapter(resultAdapter);
	}

	private void loadPage(int page) {
		// The keyword is read from the launching intent on every call, so each page uses the same
		// search term.
		String keyword = getIntent().getStringExtra("keyword");
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_search");
		params.put("input", keyword);
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(PAGE_SIZE));
		RequestManager.getInstance().requestPost(params, this);
	}

	PullRefreshListener refreshListener = new PullRefreshListener() {
		@Override
		public void onPullDownRefresh() {
			// Resetting currentPage here makes a later pull-up ask for page 2 even before the page
			// 1 reply arrives; endReached is left as it is until a non-empty reply.
			currentPage = 1;
			loadPage(currentPage);
		}

		@Override
		public void onPullUpRefresh() {
			if (endReached || !hasMore) {
				listView.reset();
				return;
			}
			// currentPage is not advanced here; it changes only when a non-empty reply is handled
			// in requestFinished.
			int nextPage = currentPage + 1;
			loadPage(nextPage);
		}
	};

	@Override
	public void requestFinished(RequestParams params, JSONObject jsonObject) {
		listView.reset();
		DialogUtils.cancelDialogProgress();
		XhhSearchControllerModel searchModel = new XhhSearchControllerModel(jsonObject);
		// pageNo is null or (pageNo == 1 and resultList == 0), there is no result of the keyword
		if (searchModel.pageNo == null || ("1".equals(searchModel.pageNo) && searchModel.resultList.size() == 0) ) {
			updateHasMore(searchModel);
			resultAdapter.setList(searchModel.resultList);
			showNoResult(true);
			return;
		}
		// an empty later page means there are no more results
		if (isEmptyResult(searchModel)) {
			// The list, hasMore and currentPage are left alone, so the rows already shown stay and
			// pull-up stops asking.
			endReached = true;
			return;
		}
		endReached = false;
		updateHasMore(searchModel);
		showNoResult(false);
		// currentPage takes the page number the server returns, not the one that was requested.
		updateCurrentPage(searchModel);
		if (searchModel.pageNo.equals("1")) {
			resultAdapter.setList(searchModel.resultList);
		} else {
			resultAdapter.appendList(searchModel.resultList);
		}
	}

	@Override
	public void requestFailed(RequestParams params, String errorStr) {
		listView.reset();
		DialogUtils.cancelDialogProgress();
		
		// Only a failed first page replaces the list with the reload hint; a failed later page
		// keeps the rows already loaded.
		if (params.get("pageNo").equals("1")) {
			showLoadError();
		}
	}

	private boolean isEmptyResult(XhhSearchControllerModel searchModel) {
		return searchModel.resultList.size() == 0;
	}

	private void updateHasMore(XhhSearchControllerModel searchModel) {
		if (searchModel.resultList.size() < PAGE_SIZE) {
			// Example: a page of 30 items keeps paging on; a page of 29 items stops it.
			hasMore = false;
		} else {
			hasMore = true;
		}
	}

	private void showNoResult(boolean show) {
		TextView view = (TextView) findViewById(R.id.no_result);
		view.setVisibility(show ? View.VISIBLE : View.GONE);
		view.setText(R.string.search_keyword_noresult);
	}

	private void showLoadError() {
		resultAdapter.setList(new ArrayList<>());
		TextView view = (TextView) findViewById(R.id.no_result);
		view.setVisibility(View.VISIBLE);
		view.setText(R.string.clock_getup_refresh);
	}
	
	private void updateCurrentPage(XhhSearchControllerModel searchModel) {
		currentPage = StringUtils.toInt(searchModel.pageNo);
	}
}
