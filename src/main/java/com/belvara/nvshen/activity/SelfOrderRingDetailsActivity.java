/*
 * Lists the income entries for one ring on one date, using the date and ringId extras from
 * SelfOrderDetailsActivity. loadRingDetails posts queryBillDetailList with those two values and
 * the current pageNo, twelve entries per page. requestFinished turns billComponentList into
 * BillModel rows and replaces or appends them based on loadingMore. Pulling up asks for the next
 * page, and tapping a row opens HomeWallActivity for that entry's userId.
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

import unnamed.BillRingAdapter;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class SelfOrderRingDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener {
	private TextView emptyView;
	private PullRefreshListView pullRefreshListView;
	private ListView listView;
	private BillRingAdapter adapter;
	/**
	 * Advanced only after a page that has entries, so a failed or empty page is asked for again on
	 * the next pull-up.
	 */
	private int pageNo = 1;
	private TextView titleText;
	private String date;
	private String ringId;
	/**
	 * Chosen in loadRingDetails from pageNo before the request goes out, and read back when the
	 * response arrives.
	 */
	private boolean loadingMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_order_main);
		
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		// Both extras are kept in fields because every later page request repeats them.
		ringId = intent.getStringExtra("ringId");
		
		View v = findViewById(R.id.title_back);
		v.setVisibility(View.VISIBLE);
		titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText("铃声收入明细");
		
		emptyView = (TextView)findViewById(R.id.empty);
		pullRefreshListView = (PullRefreshListView)findViewById(R.id.listview);
		adapter = new BillRingAdapter(this, new ArrayList<BillModel>());
		listView = pullRefreshListView.getAbsListView();
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		pullRefreshListView.setPullRefreshListener(this);
		// With pull-down off, only the initial load and pull-up paging send requests.
		pullRefreshListView.setEnablePullDownRefresh(false);
		pullRefreshListView.setRefreshing();
		loadRingDetails(date, ringId);
	}
	
	
	private void loadRingDetails(String date, String ringId){
		RequestParams params = new RequestParams();
		params.put("operationType", "queryBillDetailList");
		params.put("pageSize", "12");
		params.put("date", date);
		params.put("ringId", ringId);
		params.put("pageNo", pageNo+"");
		// Example: pageNo 1 means a fresh load whose rows replace the list; pageNo 3 means a
		// pull-up whose rows are appended.
		if(pageNo > 1){
			loadingMore = true;
		} else{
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
				} else{
					adapter.setList(list);
				}
				
				pageNo++;
			} else {
				// A later page with no entries means the end was reached; the toast says so and
				// pageNo stays where it is.
				if(loadingMore){
					Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
				}
			}
		if(adapter.getCount() <= 0){
			emptyView.setVisibility(View.VISIBLE);
		}
		
		// Always clears the refresh state, as requestFailed also does.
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
		loadRingDetails(date, ringId);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BillModel bill = (BillModel)parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, HomeWallActivity.class);
		// Opens the wall of the user linked to the tapped entry.
		intent.putExtra("userId", bill.userId);
		startActivity(intent);
	}

}
