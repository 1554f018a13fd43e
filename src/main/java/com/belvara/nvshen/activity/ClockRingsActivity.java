/*
 * Shows a paged list of rings from the server (operationType queryGoddessList, 30 per page) and
 * lets the user pick one. onCreate builds the list, reads an optional "ring" extra, shows a
 * progress dialog and asks for page 1. Pull-down reloads page 1, and pull-up asks for the next
 * page only while more data is expected. requestFinished parses each reply into a GoddestModel,
 * then replaces or extends the adapter's list and updates currentPage, hasMore and noMoreData.
 * Tapping a row opens ClockEditActivity or hands the ring back to the caller, depending on whether
 * a ring was passed in.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.GoddestModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.RingListAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.StringUtils;
import unnamed.DialogUtils;

public class ClockRingsActivity extends BaseActivity implements AdapterView.OnItemClickListener,JsonRequestCallback{
	/**
	 * Sent as pageSize, and also the end-of-data test: a page of 30 rows keeps hasMore true, while
	 * a page of 12 sets it false.
	 */
	private static final int  PAGE_SIZE = 30;
	private PullRefreshListView listView;
	private RingListAdapter ringAdapter;

	private RingModel selectedRing;
	/**
	 * The last page number the server confirmed, copied from the reply's pageNo, so it only moves
	 * forward once a page has actually arrived.
	 */
	private int currentPage = 1;
	private boolean hasMore =true;
	/**
	 * Set only when a later page comes back empty; both this and hasMore must allow it before
	 * pull-up sends a request.
	 */
	private boolean noMoreData;
	
	PullRefreshListener pullRefreshCallback = new PullRefreshListener() {

		@Override
		public void onPullDownRefresh() {
			// Page 1 replies replace the adapter list rather than appending, so a pull-down
			// discards the rows loaded before.
			currentPage = 1;
			loadPage(currentPage);
		}

		@Override
		public void onPullUpRefresh() {
			if (!noMoreData&&hasMore) {
				// currentPage is not advanced here; if this request fails, the next pull-up asks
				// for the same page again.
				int pageNo = currentPage + 1;
				loadPage(pageNo);
			} else {
				// No request is sent, so no callback will reset the pull-up indicator; it is reset
				// here instead.
				listView.reset();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_rings);
		initViews();
		// Must follow initViews because it hands the ring to ringAdapter, which initViews creates.
		readIntentRing();
		DialogUtils.launchDialogProgress(this);
		loadPage(currentPage);
	}

	private void initViews() {
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.myring_exclusive);
		listView = (PullRefreshListView) findViewById(R.id.listview);
		listView.setPullRefreshListener(pullRefreshCallback);
		ListView listview = listView.getAbsListView();
		listview.setOnItemClickListener(this);
		ringAdapter = new RingListAdapter(this);
		listview.setAdapter(ringAdapter);
	}

	/**
	 * 读取intent获得;
	 */
	private void readIntentRing() {
		
		// Null when the screen was opened without a "ring" extra, and that null picks the branch
		// in onItemClick.
		selectedRing = (RingModel) getIntent().getSerializableExtra("ring");
		ringAdapter.setSelectedRing(selectedRing);
	}

	private void loadPage(int pageNo) {
		RequestParams params = new RequestParams();
		params.put("operationType", "queryGoddessList");
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(PAGE_SIZE));
	
		RequestManager.getInstance().requestPost(params, this);

	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject json) {
		// Every reply first stops the refresh indicator and closes the progress dialog opened in
		// onCreate.
		listView.reset();
		DialogUtils.cancelDialogProgress();
		GoddestModel goddestModel = new GoddestModel(json);
		// A reply without pageNo, or an empty first page, shows the no-result text; updateHasMore
		// then sees fewer than 30 rows and sets hasMore false.
		if (goddestModel.pageNo == null || 
				("1".equals(goddestModel.pageNo)&&goddestModel.ringList.size()==0)) {

			updateHasMore(goddestModel);
			ringAdapter.setList(goddestModel.ringList);
			showNoResult(true);

		} else if (isEmptyResult(goddestModel)) { 
			
			// An empty later page leaves the list and currentPage as they are and blocks further
			// pull-up.
			noMoreData =true;
			
		} else {
			noMoreData =false;
			updateHasMore(goddestModel);
			showNoResult(false);
			// Asking for page 3 and getting 30 rows back sets currentPage to 3 and keeps hasMore
			// true.
			updateCurrentPage(goddestModel);
			if (goddestModel.pageNo.equals("1")) { 
				ringAdapter.setList(goddestModel.ringList);
			} else {
				ringAdapter.appendList(goddestModel.ringList);
			}
		}

	}

	

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		listView.reset();
		DialogUtils.cancelDialogProgress();

		// Only a failed first page clears the list; a failed later page keeps the rows already
		// shown.
		if (requestParams.get("pageNo").equals("1")) { // 如果刷新失败,前台取不到数据,便显示无数据!
			showEmptyRefreshHint();
		}
	}

	private boolean isEmptyResult(GoddestModel goddestModel) {
		return goddestModel.ringList.size() == 0; // 无数据!
	}

	/**
	 * 更新全局的变量<是否还有更多>
	 */
	private void updateHasMore(GoddestModel goddestModel) {
		if (goddestModel.ringList.size() < PAGE_SIZE) {
			hasMore = false;
		} else {
			hasMore = true;
		}
	}

	/**
	 * 显示无搜索结果!
	 */
	private void showNoResult(boolean flag) {

		TextView result = (TextView) findViewById(R.id.no_result);
		result.setVisibility(flag ? View.VISIBLE : View.GONE);
		result.setText(R.string.clockrings_noresult);
	}

	private void showEmptyRefreshHint() {
		ringAdapter.setList(new ArrayList<RingModel>());
		TextView result = (TextView) findViewById(R.id.no_result);
		result.setVisibility(View.VISIBLE);
		result.setText(R.string.clock_getup_refresh);

	}
	private void updateCurrentPage(GoddestModel goddestModel)
	{
		currentPage = StringUtils.toInt(goddestModel.pageNo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	
		// The row view's tag is the adapter's ViewHolder, whose ring is the tapped row's ring.
		RingListAdapter.ViewHolder holder = (RingListAdapter.ViewHolder) view.getTag();
		
		// With no ring passed in, a new AlarmModel carrying the tapped ring opens the editor, with
		// "ringorder" set true. Otherwise the ring goes back to the caller under "ring" with
		// RESULT_OK.
		if (selectedRing ==null){
			 Intent intent = new Intent(this,ClockEditActivity.class);
			 AlarmModel alarm = new AlarmModel();
			 alarm.ringComponent = holder.ring;
			 intent.putExtra("alarm", alarm);
			 intent.putExtra("ringorder", true);
			 startActivity(intent);// go to  ClockEditActivity
			
		}else {
			Intent intent = new Intent(this,ClockEditActivity.class);
			intent.putExtra("ring", holder.ring);

			setResult(Activity.RESULT_OK, intent);
		}
	
		// Runs on both branches, so this screen always closes after a pick.
		finish();

	}
}
