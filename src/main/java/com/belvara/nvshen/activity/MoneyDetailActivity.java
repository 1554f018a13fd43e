/*
 * Shows the user's exchange records in a paged pull-to-refresh list. A pull-down restarts at page
 * 1. A pull-up loads the next page only while pageNo does not exceed the server's totalPage. Each
 * response appends rows or replaces the list, then advances pageNo when it brought items.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.ChargeDetailModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChargeDetailAdapter;
import unnamed.JsonUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class MoneyDetailActivity extends BaseActivity implements JsonRequestCallback,PullRefreshListener{
	private Context context;
	private PullRefreshListView pullRefreshList;
	private ChargeDetailAdapter adapter;
	private TextView emptyView;
	/**
	 * Next page to request; it moves forward only after a page returns items.
	 */
	private int pageNo;
	/**
	 * Stays 0 until a response carries "totalPage". While it is 0, pull-up never loads, because
	 * pageNo is always at least 1 by then.
	 */
	private int totalPage;
	private boolean isLoadingMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_detail);
		context=this;
		View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.money_detail);
        emptyView=(TextView)findViewById(R.id.empty_moneydetail);
		pullRefreshList = (PullRefreshListView) findViewById(R.id.listview_moneydetail);
		pullRefreshList.setPullRefreshListener(this);
		ListView listView = pullRefreshList.getAbsListView();
		adapter=new ChargeDetailAdapter(context, new ArrayList<ChargeDetailModel>());
		listView.setAdapter(adapter);
		pullRefreshList.setRefreshing();
	}

	@Override
	public void onPullDownRefresh() {
		pageNo = 1;
		loadDetailList();
	}

	@Override
	public void onPullUpRefresh() {
		// Example: with totalPage 3, pageNo reaches 4 after three pages, so a further pull-up only
		// resets the indicator.
		if (pageNo <= totalPage) {
			loadDetailList();
		} else {
			pullRefreshList.reset();
		}
	}
	
	private void loadDetailList(){
		RequestParams params = new RequestParams();
		params.put("operationType", "exchangeDetail");
		params.put("pageSize", "12");
		params.put("pageNo", String.valueOf(pageNo));
		// A page after the first is a load-more, so its rows are appended instead of replacing the
		// list.
		if (pageNo > 1) {
			isLoadingMore = true;
		} else {
			isLoadingMore = false;
		}
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject object) {
		// totalPage is taken from every first-page response, and from later ones while it is still 0.
		if (totalPage == 0 || !isLoadingMore) {
			String str = JsonUtils.getString(object, "totalPage");
			if (!TextUtils.isEmpty(str)) {
				totalPage = Integer.parseInt(str);
			}
		}
		JSONArray jsonArray = JsonUtils.getJSONArray(object, "exchangeList");
		// Only a page with items advances pageNo. An empty later page shows a toast, and an empty
		// first page clears the list.
		if (jsonArray != null && jsonArray.length() > 0) {
			pageNo++;
			List<ChargeDetailModel> pubList = new ArrayList<ChargeDetailModel>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = JsonUtils.getJSONObject(jsonArray, i);
				if (item != null) {
					ChargeDetailModel model = new ChargeDetailModel(
							item);
					pubList.add(model);
				}
			}
			if (isLoadingMore) {
				adapter.append(pubList);
			} else {
				adapter.setList(pubList);
			}
		} else {
			if (isLoadingMore) {
				Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT)
						.show();
			} else {
				adapter.setList(new ArrayList<ChargeDetailModel>());
			}
		}
		if (adapter.getList().size() <= 0) {
			
		}
		pullRefreshList.reset();
	
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		// pageNo is left unchanged, so the next pull retries the same page.
		pullRefreshList.reset();
		Toast.makeText(this, errorStr,
				Toast.LENGTH_SHORT).show();
	}

}
