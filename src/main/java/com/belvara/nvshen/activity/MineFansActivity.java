/*
 * Shows the user's followers in pages of 12, with pull-down reload and pull-up paging. pageNo is
 * the next page to request, advanced only when a page returns items. totalPages comes from
 * first-page replies. appendMode is set when each request is sent and tells requestFinished
 * whether to append to or replace the adapter's list. Every reply that carries fansCount also
 * rewrites the title as the base title followed by the count in brackets.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FansModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FansAdapter4;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;

public class MineFansActivity extends BaseActivity implements
		PullRefreshListener, JsonRequestCallback {

	private TextView emptyText;
	private ImageView emptyImage;

	private PullRefreshListView pullRefreshList;
	private FansAdapter4 fansAdapter;
	private TextView titleText;

	private int pageNo;
	/**
	 * Read from every first-page response, so later reloads pick up the current value.
	 */
	private int totalPages;
	/**
	 * True for any page after the first; read by requestFinished to choose between appending and
	 * replacing.
	 */
	private boolean appendMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_fans);

		View backView = findViewById(R.id.title_back);
		backView.setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.all_fans);

		// 上下拉刷新
		pullRefreshList = (PullRefreshListView) findViewById(R.id.listview);
		pullRefreshList.setPullRefreshListener(this);
		ListView listView = pullRefreshList.getAbsListView();
		fansAdapter = new FansAdapter4(this, new ArrayList<FansModel>());
		listView.setAdapter(fansAdapter);
		pullRefreshList.setRefreshing();

		emptyText = (TextView) findViewById(R.id.empty);
		emptyImage = (ImageView) findViewById(R.id.iv_fans_null);
	}

	@Override
	public void onRightClick(View view) {

	}

	@Override
	public void onPullDownRefresh() {
		if (emptyText != null) {
			emptyText.setVisibility(View.GONE);
		}

		if (emptyImage != null) {
			emptyImage.setVisibility(View.GONE);
		}
		// A pull-down always restarts from page 1, which also makes the next reply refresh
		// totalPages.
		pageNo = 1;
		requestFans();
	}

	@Override
	public void onPullUpRefresh() {
		// pageNo already points past the last loaded page. For example, with totalPages 3 and
		// pages 1–3 loaded, pageNo is 4, so no request is sent and the spinner is just reset.
		if (pageNo <= totalPages) {
			requestFans();
		} else {
			pullRefreshList.reset();
		}
	}

	private void requestFans() {
		RequestParams params = new RequestParams();
		params.put("operationType",
				"queryMyFansList");
		// The page size sent to the server is fixed at 12.
		params.put("pageSize", "12");
		params.put("pageNo", String.valueOf(pageNo));
		if (pageNo > 1) {
			appendMode = true;
		} else {
			appendMode = false;
		}

		RequestManager.getInstance().requestPost(params, this);

	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject data) {
		if (!appendMode) {
			String pageSum = JsonUtils.getString(data, "totalPage");
			if (!TextUtils.isEmpty(pageSum)) {
				totalPages = Integer.parseInt(pageSum);
			}
		}

		JSONArray array = JsonUtils.getJSONArray(data, "fansList");
		String fansCount = JsonUtils.getString(data, "fansCount");
		if (!TextUtils.isEmpty(fansCount)){
			String text = getResources().getString(R.string.all_fans) + "(" + fansCount + ")";
			titleText.setText(text);
		}
		if (array != null && array.length() > 0) {
			// The next page number advances only on a non-empty page, so an empty reply asks for
			// the same page again next time.
			pageNo++;
			List<FansModel> list = new ArrayList<FansModel>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = JsonUtils.getJSONObject(array, i);
				if (json != null) {
					FansModel model = new FansModel(json);
					list.add(model);
				}
			}

			if (appendMode) {
				fansAdapter.append(list);
			} else {
				fansAdapter.setList(list);
			}
		} else {
			if (appendMode) {
				Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT)
						.show();
			} else {
				// An empty first page clears any previous list, so the empty-state views below are
				// shown.
				fansAdapter.setList(new ArrayList<FansModel>());
			}
		}

		// The empty text and image are shown only here; onPullDownRefresh hides them before
		// reloading.
		if (fansAdapter.getList().size() <= 0) {
			emptyText.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
		}
		pullRefreshList.reset();

	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		pullRefreshList.reset();
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
	}
}
