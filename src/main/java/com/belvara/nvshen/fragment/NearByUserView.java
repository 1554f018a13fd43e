/*
 * Shows a paged list of nearby users for a gender filter, requested 12 per page. Pull-down resets
 * to page 1 and pull-up loads further pages while pageNo has not passed totalPage. loadUsers
 * records in appending whether the request is for a later page. requestFinished uses that flag to
 * replace or append rows, to decide whether to read totalPage, and to toast when a later page
 * brings nothing.
 */
package com.belvara.nvshen.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.NearByUserItemModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NearByUserAdapter;
import unnamed.JsonUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;

public class NearByUserView extends RelativeLayout implements
		AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener {
	/**
	 * Gender filter sent as searchGender; loadUsers overwrites it with its argument.
	 */
	private int selectType = 1;
	/**
	 * Next page to request; it is 0 until the first pull-down sets it to 1, and grows by one per
	 * non-empty reply.
	 */
	private int pageNo;
	private int totalPage;
	private PullRefreshListView listView;
	private NearByUserAdapter userAdapter;
	private TextView emptyView;
	private ImageView emptyImageView;

	private Context context;
	/**
	 * Set when a request is sent rather than per reply, so it describes the most recent request.
	 */
	private boolean appending;

	public NearByUserView(Context context, int selectType) {
		super(context);

		this.context = context;
		this.selectType = selectType;
		View view = inflate(context, R.layout.nearby_user_view, null);
		view.setLayoutParams(new LayoutParams(-1, -1));
		this.addView(view);

		emptyView = (TextView) findViewById(R.id.empty);
		emptyImageView = (ImageView) findViewById(R.id.iv_pos_null);

		listView = (PullRefreshListView) findViewById(R.id.listview);
		// 初始化 Adapter
		userAdapter = new NearByUserAdapter(this.context, new ArrayList<NearByUserItemModel>());
		ListView actualListView = listView.getAbsListView();
		actualListView.setAdapter(userAdapter);
		actualListView.setOnItemClickListener(this);

		listView.setPullRefreshListener(this);
		listView.setRefreshing();
	}

	/**
	 * Changes the filter and puts the list back into its refreshing state.
	 */
	public void setselectTypeAndRefresh(int selectType) {
		this.selectType = selectType;
		listView.setRefreshing();
	}

	private void loadUsers(int searchType) {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		if (emptyImageView != null) {
			emptyImageView.setVisibility(View.GONE);
		}

		selectType = searchType;
		RequestParams params = new RequestParams();
		params.put("operationType", "nearbyUsers");
		params.put("searchGender", Integer.valueOf(selectType));
		params.put("pageSize", "12");
		params.put("pageNo", String.valueOf(pageNo));

		// Example: pageNo 1 gives a replacing load; pageNo 2 or more gives an appending one.
		appending = (pageNo > 1);

		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject json) {
		String operationType = (String) requestParams
				.get("operationType");

		// Any other operationType is ignored.
		if (operationType.equals("nearbyUsers")) {
			// totalPage is read from every first-page reply, so a pull-down or filter change
			// updates it.
			if (!appending) {
				String totalPageStr = JsonUtils.getString(json, "totalPage");
				if (!TextUtils.isEmpty(totalPageStr)) {
					totalPage = Integer.parseInt(totalPageStr);
				}
			}

			JSONArray jsonArray = JsonUtils.getJSONArray(json, "nearbyList");
			if (jsonArray != null && jsonArray.length() > 0) {
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				if (emptyImageView != null) {
					emptyImageView.setVisibility(View.GONE);
				}

				pageNo++;

				List<NearByUserItemModel> items = new ArrayList<NearByUserItemModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject m = JsonUtils.getJSONObject(jsonArray, i);
					if (m == null)
						continue;
					NearByUserItemModel item = new NearByUserItemModel(m);
					items.add(item);
				}

				if (appending) {
					userAdapter.append(items);
				} else {
					userAdapter.setList(items);
				}
			} else {
				// An empty later page keeps the rows and shows a no-more toast; an empty first
				// page clears the list.
				if (appending) {
					Toast.makeText(context, R.string.no_more,
							Toast.LENGTH_SHORT).show();
				} else {
					userAdapter.setList(new ArrayList<NearByUserItemModel>());
				}
			}

			// 如果还是0 说明没有数据
			if (userAdapter.getList().size() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
				emptyImageView.setVisibility(View.VISIBLE);
			}

			listView.reset();
		} else if (operationType.equals("")) {
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String stringErrorMsg) {
		// A failure only ends the refresh state; no message is shown and pageNo stays unchanged.
		listView.reset();
	}

	@Override
	public void onPullDownRefresh() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		if (emptyImageView != null) {
			emptyImageView.setVisibility(View.GONE);
		}

		pageNo = 1;
		loadUsers(selectType);
	}

	@Override
	public void onPullUpRefresh() {
		// totalPage stays 0 until a first-page reply supplies it, so once pageNo is 1, pull-up
		// does nothing before then.
		if (pageNo <= totalPage) {
			loadUsers(selectType);
		} else {
			listView.reset();
		}
	}

	/**
	 * Taps on a user row have no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
