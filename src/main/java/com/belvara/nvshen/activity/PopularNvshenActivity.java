/*
 * Shows a paged, pull-to-refresh list of user items, taken from the "popularGoddess" list or, when
 * a "keywords" extra is present, from a "searchUser" query. Pull-down sets pageNo to 1. Pull-up
 * requests the current pageNo while it does not exceed totalPage. Both request kinds report to
 * requestFinished, which replaces the adapter list for page 1, appends for later pages, and then
 * advances pageNo. Tapping a row opens HomeWallActivity with that item's userId. Failures only
 * reset the list and show a toast.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.PopularItemModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.PopularListAdapter;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 人气女神
 */
public class PopularNvshenActivity extends BaseActivity implements AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener {
	private PullRefreshListView listView;
	private PopularListAdapter adapter;
	/**
	 * Parsed from the first response that carries "totalPage" and then kept. While it stays 0,
	 * pull-up never requests, because after a loaded first page pageNo is 2 and 2 <= 0 fails.
	 */
	private int totalPage = 0;
	/**
	 * The next page to request. It is set to 1 on pull-down and incremented only after a response
	 * page yields at least one item, so an empty page leaves it unchanged.
	 */
	private int pageNo;
	private TextView emptyView;
	/**
	 * Comes from the "keywords" extra. A null or empty value selects the popular list instead of
	 * search, in both refresh directions.
	 */
	private String keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_nvshen);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		TextView title = (TextView)findViewById(R.id.title_text);
		keyword = getIntent().getStringExtra("keywords");
		String titlename = getIntent().getStringExtra("titlename");
		if(titlename != null){
			title.setText(titlename);
		}else{
			title.setText("人气女神");
		}
		listView = (PullRefreshListView)findViewById(R.id.listview);
		listView.setPullRefreshListener(this);
		ListView lv = listView.getAbsListView();
		
		adapter = new PopularListAdapter(new ArrayList<PopularItemModel>(), this);
		lv.setAdapter(adapter);
		listView.setRefreshing();
		emptyView = (TextView)findViewById(R.id.empty);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onPullDownRefresh() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		pageNo = 1;
		if(!TextUtils.isEmpty(keyword)){
			requestSearchUsers();
		}else{
			requestPopularList();
		}
	}

	@Override
	public void onPullUpRefresh() {
		// Example: with totalPage 3, after pages 1 to 3 have loaded pageNo is 4, so 4 <= 3 fails
		// and the list is only reset, with no request.
		if (pageNo <= totalPage) {
			if(!TextUtils.isEmpty(keyword)){
				requestSearchUsers();
			}else{
				requestPopularList();
			}
		} else {
			listView.reset();
		}
	}
	
	private void requestPopularList() {
		RequestParams params = new RequestParams();
		params.put("operationType", "popularGoddess");
		params.put("pageSize", "12");
		params.put("pageNo", String.valueOf(pageNo));
		RequestManager.getInstance().requestPost(params, this);
	}
	private void requestSearchUsers() {
		RequestParams params = new RequestParams();
		params.put("operationType", "searchUser");
		params.put("pageSize", "12");
		params.put("keyword",keyword);
		params.put("pageNo", String.valueOf(pageNo));
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		String totalPageStr;
		JSONArray jsonArray;

		// totalPage is parsed only while it is still 0, so a different value in a later response
		// does not replace it.
		if (totalPage == 0) {
			totalPageStr = JsonUtils.getString(jsonObject, "totalPage");
			if (!TextUtils.isEmpty(totalPageStr)) {
				totalPage = Integer.parseInt(totalPageStr);
			}
		}

		// The page number is read from the params that were sent, so page 1 responses replace the
		// list whatever the field holds now.
		String operationType = (String)requestParams.get("operationType");
		String pageNoStr = (String)requestParams.get("pageNo");
		int pn = Integer.parseInt(pageNoStr);
		
		// Search results arrive under "popularItem" and popular results under "popularList". The
		// same parsing and paging code serves both.
		if("searchUser".equals(operationType)){
			jsonArray = JsonUtils.getJSONArray(jsonObject, "popularItem");
		}else{
			jsonArray = JsonUtils.getJSONArray(jsonObject, "popularList");
		}
		if (null != jsonArray && jsonArray.length() > 0) {
			List<PopularItemModel> list = new ArrayList<PopularItemModel>();
			JSONObject item;
			for (int i = 0; i < jsonArray.length(); i++) {
				item = JsonUtils.getJSONObject(jsonArray, i);
				if (null != item) {
					list.add(new PopularItemModel(item));
				}
			}

			if (pn == 1) {
				adapter.setList(list);
			} else {
				adapter.append(list);
			}

			if (list.size() > 0) {
				pageNo++;
			}
		} else if (pn == 1) {
			adapter.setList(new ArrayList<PopularItemModel>());
		}

		// The empty view is only ever shown here. onPullDownRefresh hides it again before the next
		// load.
		if (adapter.getList().size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		// Runs on every completed response, as requestFailed does, so each request ends with a
		// reset of the pull view.
		listView.reset();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		listView.reset();
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is resolved through the adapter attached to the clicked list. A null item opens
		// nothing.
		PopularItemModel item = (PopularItemModel) parent.getAdapter().getItem(position);
		if (item != null) {
			Intent intent = new Intent(PopularNvshenActivity.this, HomeWallActivity.class);
			intent.putExtra("userId", item.userId);
			startActivity(intent);
		}
	}
}
