/*
 * Shows the user's income bill list, fetched twelve at a time from the server and extended by
 * pulling up. onCreate builds the list, then loadBills posts a queryBillList request for the
 * current pageNo. requestFinished turns each entry of billComponentList into a BillModel, then
 * replaces or appends the rows according to the loadingMore flag that loadBills set. Tapping a row
 * opens SelfOrderDetailsActivity with that bill's date.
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

import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.OrderBillAdapter;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class SelfOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener,JsonRequestCallback,PullRefreshListener{
	private TextView emptyView;
	private PullRefreshListView pullRefreshListView;
	private ListView listView;
	private OrderBillAdapter adapter;
	/**
	 * Next page to request. It only advances after a page that held at least one entry, so an
	 * empty or failed page is asked for again on the next pull-up.
	 */
	private int pageNo = 1;
	private View footerView;
	private TextView titleText;
	/**
	 * Set by loadBills from pageNo and read by requestFinished to choose between appending and
	 * replacing.
	 */
	private boolean loadingMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_order_main);
		
		View v = findViewById(R.id.title_back);
		v.setVisibility(View.VISIBLE);
		titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText("我的收入账单");
		
		emptyView = (TextView)findViewById(R.id.empty);
		pullRefreshListView = (PullRefreshListView)findViewById(R.id.listview);
		adapter = new OrderBillAdapter(this, new ArrayList<BillModel>());
		listView = pullRefreshListView.getAbsListView();
		footerView = View.inflate(this, R.layout.self_order_footer, null);
		// The footer is added as a non-selectable row, and before setAdapter, which older ListView
		// versions require. It stays hidden until the list has rows.
		listView.addFooterView(footerView,null,false);
		footerView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pullRefreshListView.setPullRefreshListener(this);
		// Only pull-up paging loads data here, so onPullDownRefresh does nothing.
		pullRefreshListView.setEnablePullDownRefresh(false);
		pullRefreshListView.setRefreshing();
		loadBills();
	}
	
	/**
	 * Example: the first call sends pageNo 1 with loadingMore false, so its rows replace the list
	 * and pageNo becomes 2; the next pull-up sends pageNo 2 with loadingMore true and its rows are
	 * appended.
	 */
	private void loadBills(){
		RequestParams params = new RequestParams();
		params.put("operationType", "queryBillList");
		params.put("pageSize", "12");
		params.put("pageNo", pageNo+"");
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
				// An empty page during paging means the end was reached, so pageNo is left as is.
				if(loadingMore){
					Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
				}
			}
		// With no rows the empty view shows and the footer is hidden; once there are rows the
		// footer is shown.
		if(adapter.getCount() <= 0){
			emptyView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.GONE);
		} else{
			footerView.setVisibility(View.VISIBLE);
		}
		
		// Ends the refresh indicator; requestFailed does the same, so a failure does not leave it
		// spinning.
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
		loadBills();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the parent's adapter, which wraps the footer; the footer is not
		// selectable, so a tap on it never reaches here.
		BillModel bill = (BillModel)parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, SelfOrderDetailsActivity.class);
		intent.putExtra("date", bill.date);
		startActivity(intent);
	}

}
