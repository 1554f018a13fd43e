/*
 * Lists the bill detail entries for one date, opened from SelfOrderActivity with that date as an
 * extra. loadDetails posts a queryMonthList request carrying the date and the current pageNo,
 * twelve entries per page. requestFinished builds BillModel rows from billComponentList and
 * replaces or appends them according to loadingMore. Pulling up fetches the next page, and tapping
 * a row opens SelfOrderRingDetailsActivity for that row's ring and date.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.BillModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BillDetailAdapter;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class SelfOrderDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener,JsonRequestCallback,PullRefreshListener{
	private TextView emptyView;
	private PullRefreshListView pullRefreshListView;
	private ListView listView;
	private BillDetailAdapter adapter;
	/**
	 * Starts at 1 and moves on only after a non-empty page, so an empty or failed page is
	 * requested again on the next pull-up.
	 */
	private int pageNo = 1;
	private TextView titleText;
	private String date;
	private boolean loadingMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_order_main);
		
		Intent intent = getIntent();
		// The date comes from the tapped row on the list screen and is reused for the title and
		// for every page request.
		date = intent.getStringExtra("date");
		
		View v = findViewById(R.id.title_back);
		v.setVisibility(View.VISIBLE);
		titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(date+"账单明细");
		
		emptyView = (TextView)findViewById(R.id.empty);
		pullRefreshListView = (PullRefreshListView)findViewById(R.id.listview);
		adapter = new BillDetailAdapter(this, new ArrayList<BillModel>());
		listView = pullRefreshListView.getAbsListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pullRefreshListView.setPullRefreshListener(this);
		// Pull-down is off, so after the first request, pull-up paging is the only way data loads.
		pullRefreshListView.setEnablePullDownRefresh(false);
		pullRefreshListView.setRefreshing();
		loadDetails(date);
	}
	
	
	private void loadDetails(String date){
		RequestParams params = new RequestParams();
		params.put("operationType", "queryMonthList");
		params.put("pageSize", "12");
		params.put("date", date);
		params.put("pageNo", pageNo+"");
		// Example: the first load sends pageNo 1 and replaces the list. After it, pageNo is 2, so
		// a pull-up sends 2 with loadingMore true and its rows are appended.
		if(pageNo>1){
			loadingMore = true;
		}else{
			loadingMore = false;
		}
		RequestManager.getInstance().requestPost(params, this);
	}

	
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject json) {
			 JSONArray array = JsonUtils.getJSONArray(json, "billComponentList");
			if(array != null && array.length()>0){
				List<BillModel> list = new ArrayList<BillModel>();
				for(int i = 0; i<array.length(); i++){
					JSONObject o = JsonUtils.getJSONObject(array, i);
					if(o != null){
						BillModel m = new BillModel(o);
						list.add(m);
					}
				}
				if(loadingMore){
					adapter.append(list);
				}else{
					adapter.setList(list);
				}
				
				pageNo++;
			}else{
				// An empty page while paging shows the no-more toast and leaves pageNo unchanged.
				if(loadingMore){
					Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
				}
			}
		// The empty view is shown only when the adapter ends up with no rows; this screen has no
		// footer to toggle.
		if(adapter.getCount() <= 0){
			emptyView.setVisibility(View.VISIBLE);
		}
		
		pullRefreshListView.reset();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		pullRefreshListView.reset();
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPullDownRefresh() {
		
	}

	@Override
	public void onPullUpRefresh() {
		loadDetails(date);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BillModel bill = (BillModel)parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, SelfOrderRingDetailsActivity.class);
		// Both the ring id and the date are forwarded because the next screen sends both in its
		// queryBillDetailList request.
		intent.putExtra("ringId", bill.ringComponent.ringId);
		intent.putExtra("date", bill.date);
		startActivity(intent);
	}

}
