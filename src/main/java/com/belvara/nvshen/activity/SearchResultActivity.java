/*
 * Shows paged search results for a keyword or tag, using a goddess list when type is "0" and a
 * ring list otherwise. onCreate sends no request itself; both pull callbacks call
 * requestGoddessList with the current pageNo. requestFinished parses ringList for either type,
 * replaces the adapter contents for a first page or appends for later ones, and advances pageNo
 * only when items arrived.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RingAdapter;
import unnamed.GoddessAdapter;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;

public class SearchResultActivity extends BaseActivity implements JsonRequestCallback, PullRefreshListener {
	private Context context = this;
	private String keywords;
	private String type;
	private PullRefreshListView listView;
	private View emptyView;
	private int pageNo = 1;
	/**
	 * Set from the first response whose totalPage is non-empty and not 0, then never overwritten.
	 */
	private int totalPage;
	/**
	 * Decided at send time from pageNo and read when the response arrives: true appends, false
	 * replaces.
	 */
	private boolean loadingMore;
	private GoddessAdapter goddessAdapter;
	private RingAdapter ringAdapter;
	private String tag;// 标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		keywords = getIntent().getStringExtra("keywords");
		type = getIntent().getStringExtra("type");
		tag = getIntent().getStringExtra("tag");
		View buttonBack = findViewById(R.id.title_back);
		buttonBack.setVisibility(View.VISIBLE);
		listView = (PullRefreshListView) findViewById(R.id.listview);
		listView.setPullRefreshListener(this);
		ListView absListView = listView.getAbsListView();
		// Type "0" uses the goddess adapter with no item click. Other types get the ring adapter,
		// a tap that opens the ring's detail, and a divider.
		if (type.equals("0")) {
			goddessAdapter = new GoddessAdapter(SearchResultActivity.this, new ArrayList<>());
			absListView.setAdapter(goddessAdapter);
		} else {
			ringAdapter = new RingAdapter(SearchResultActivity.this, new ArrayList<RingModel>());
			absListView.setAdapter(ringAdapter);
			absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Adapter adapter = parent.getAdapter();
					RingModel ringModel = (RingModel) adapter.getItem(position);
					if (ringModel != null) {
						Intent intent = new Intent(context, RingDetailActivity.class);
						intent.putExtra("ringId", ringModel.ringId);
						context.startActivity(intent);
					}
				}
			});
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 5 dp converted to pixels; at density 2.0 this is 10 px.
			absListView.setDividerHeight((int) (5 * dm.density));
		}
		listView.setEnablePullDownRefresh(false);
		listView.setEnablePullUpRefresh(true);
		listView.setRefreshing();
		emptyView = findViewById(R.id.empty);
		((TextView) findViewById(R.id.title_text)).setText(R.string.search_result);
	}

	/**
	 * Both directions request the current pageNo; neither resets it to 1.
	 */
	@Override
	public void onPullDownRefresh() {
		requestGoddessList(keywords, type);
	}

	@Override
	public void onPullUpRefresh() {
		requestGoddessList(keywords, type);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ringAdapter != null) {
			ringAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void requestGoddessList(String keywords, String type) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("operationType", "searchGoddess");
		requestParams.put("pageSize", "12");
		requestParams.put("pageNo", String.valueOf(pageNo));
		requestParams.put("type", type);
		// Type "0" always sends keyword. Other types send keyword and tag each only when
		// non-empty, so both may be sent together.
		if (type.equals("0")) {
			requestParams.put("keyword", keywords);
		} else {
			if (!TextUtils.isEmpty(keywords)) {
				requestParams.put("keyword", keywords);
			}

			if (!TextUtils.isEmpty(tag)) {
				requestParams.put("tag", tag);
			}
		}

		// Example: pageNo 1 gives loadingMore false, so the first page replaces the list.
		if (pageNo > 1) {
			loadingMore = true;
		} else {
			loadingMore = false;
		}
		RequestManager.getInstance().requestPost(requestParams, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject response) {
		// A totalPage of 0 or an empty value leaves the field at 0, so later responses are parsed
		// again.
		if (totalPage == 0)
		{
			String totalPageStr = JsonUtils.getString(response, "totalPage");
			if (!TextUtils.isEmpty(totalPageStr))
			{
				totalPage = Integer.parseInt(totalPageStr);
			}
		}
		JSONArray ringArray = JsonUtils.getJSONArray(response, "ringList");
		if (ringArray != null && ringArray.length() > 0) {
			// pageNo advances only on a non-empty page, so an empty page leaves the next pull
			// asking for the same page.
			pageNo++;
			List<RingModel> ringList = new ArrayList<RingModel>();
			for (int i = 0; i < ringArray.length(); i++) {
				JSONObject ringJSON = JsonUtils.getJSONObject(ringArray, i);
				if (ringJSON != null) {
					RingModel ringModel = new RingModel(ringJSON);
					ringList.add(ringModel);
				}
			}
			if (loadingMore) {
				if (type.equals("0")) {
					goddessAdapter.append(ringList);
				} else {
					ringAdapter.append(ringList);
				}
			} else {
				if (type.equals("0")) {
					goddessAdapter.setList(ringList);
				} else {
					ringAdapter.setList(ringList);
				}
			}
		}
		// The empty view is shown when the active adapter holds no items and is never hidden here.
		if (type.equals("0")) {
			if (goddessAdapter.getCount() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (ringAdapter.getCount() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		listView.reset();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String output) {
		// Shows the server's message when one is given; the pull state is reset either way.
		DialogUtils.cancelDialogProgress();
		if (!TextUtils.isEmpty(output)) {
			Toast.makeText(this, output, Toast.LENGTH_SHORT).show();
		}
		listView.reset();
	}
}
