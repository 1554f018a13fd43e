/*
 * Lists the rings a user has published in a pull-to-refresh staggered grid, twelve per page. The
 * user comes from the "nsId" extra. A pull down restarts at page 1, and a pull up asks for the
 * next page. requestFinished either replaces or appends to the adapter's list, depending on the
 * loadingMore flag that requestRings sets. A header with lock totals and a custom-ring button is
 * attached only when the page belongs to someone other than the current user. The adapter reports
 * each unlocked ring back through onGetNewRing, which shifts one ring from the locked count to the
 * unlocked count.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.PullRefreshStaggeredListView;
import com.belvara.nvshen.view.StaggeredGridView;
import com.belvara.nvshen.view.StaggeredRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RingUpdater;

public class HasReleasedRingActivity extends BaseActivity implements
		RingUpdater.RingListener, View.OnClickListener, JsonRequestCallback,
		StaggeredRefreshListener {
	private PullRefreshStaggeredListView listView;

	String lockFormat;

	private String pageNo;
	private UserProfileItemNvShen userProfile;

	private View headerView;

	private Button customButton;
	private TextView lockText;
	private TextView unlockText;
	private TextView emptyView;

	RingUpdater adapter;
	StaggeredGridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hasreleased_ring);
		View backBtn = findViewById(R.id.title_back);
		backBtn.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.str_hasreleased_ring);

		pageNo = getIntent().getStringExtra("nsId");
		if (TextUtils.isEmpty(pageNo)) {
			finish();
		}
		emptyView = (TextView) findViewById(R.id.empty);
		userProfile = (UserProfileItemNvShen) getIntent()
				.getSerializableExtra("userProfile");

		headerView = LayoutInflater.from(this).inflate(
				R.layout.head_hasreleased_ring, null);
		customButton = (Button) headerView
				.findViewById(R.id.btn_headring_custom);
		lockText = (TextView) headerView.findViewById(R.id.tv_lock);
		unlockText = (TextView) headerView.findViewById(R.id.orderring_unlock);
		lockFormat = getResources().getString(R.string.str_lock);

		customButton.setOnClickListener(this);
		listView = (PullRefreshStaggeredListView) findViewById(R.id.list);
		listView.setPullRefreshListener(this);
		gridView = listView.getMutiColumnListView();

		// 查看自己的铃声时不显示头部
		if (!AppApplication.getInstance().getCurrentUser().nsId
				.equals(pageNo)) {
			gridView.setHeaderView(headerView);
		}

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new RingUpdater(this, new ArrayList<RingModel>(),
				userProfile);
		gridView.setAdapter(adapter);

		listView.setRefreshing();

		adapter.setGetNewRingListener(this);

		// With no profile passed, sex stays empty and the unlock text is formatted with an empty
		// string. A gender of "f" in any case gives 她, and any other value gives 他.
		String sex = "";
		if (userProfile != null) {
			if (userProfile.gender.equalsIgnoreCase("f")) {
				sex = "她";
			} else {
				sex = "他";
			}
		}
		unlockText.setText(String.format(getResources().getString(
				R.string.str_orderring_unlock), sex));
	}

	/**
	 * loadingMore is derived from the page being sent: page 1 means the response replaces the
	 * list, and any later page means it is appended.
	 */
	private void requestRings() {
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_pubAbridged");
		params.put("nsId", pageNo);
		params.put("pageNo", String.valueOf(pageNoValue));
		params.put("pageSize", "12");
		RequestManager.getInstance().requestPost(params, this);

		if (pageNoValue > 1) {
			loadingMore = true;
		} else {
			loadingMore = false;
		}
	}

	int pageCount = 0;
	/**
	 * Next page to ask for. It only advances when a response carries at least one item, so an
	 * empty page is asked for again on the next pull.
	 */
	private int pageNoValue = 1;
	private boolean loadingMore;
	/**
	 * Set when an appended page comes back empty; from then on a pull up only resets the list view
	 * until a non-empty page clears it.
	 */
	private boolean noMoreData = false;
	int ringCount;
	int lockCount;
	int unlockCount;
	boolean flagRefreshed;
	boolean flagHasHeader;
	boolean flagScrolled;
	List<RingModel> ringList;

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject json) {
		DialogUtils.cancelDialogProgress();
		listView.reset();
		String oprationType = (String) requestParams.get("operationType");
		if ("xhh_pubAbridged".equals(oprationType)) {

			// If any total is missing or not an integer, the lock and unlock counts drop to 0.
			// ringCount keeps its earlier value when its own parse fails.
			try {
				ringCount = Integer.parseInt(JsonUtils.getString(json,
						"totalOfRings"));
				lockCount = Integer.parseInt(JsonUtils.getString(json,
						"totalOfLock"));
				unlockCount = Integer.parseInt(JsonUtils.getString(json,
						"totalOfUnlock"));
			} catch (Exception e) {
				lockCount = 0;
				unlockCount = 0;
			}
			final JSONArray jsonArray = JsonUtils.getJSONArray(json,
					"pubAbridgedList");
			final int jsonCount = jsonArray != null ? jsonArray.length() : 0;
			// A non-empty page advances the counter: page 1 returning 12 items sets pageNoValue to
			// 2, so the next pull up requests page 2.
			if (jsonArray != null && jsonCount > 0) {
				noMoreData = false;
				pageNoValue++;

				List<RingModel> thisRefreshList = new ArrayList<RingModel>();
				for (int i = 0; i < jsonCount; i++) {
					final JSONObject theJsonObject = jsonArray.optJSONObject(i);
					// Null entries are skipped, so fewer models than jsonCount may be added.
					if (theJsonObject != null) {
						RingModel ringModel = new RingModel(theJsonObject);
						thisRefreshList.add(ringModel);
					}
				}

				if (loadingMore) {
					adapter.append(thisRefreshList);
				} else {
					adapter.setList(thisRefreshList);
				}
				// The header text is rewritten only when both totals are non-zero; a response with
				// no unlocks leaves the previous text in place.
				if (ringCount != 0 && unlockCount != 0) {
					lockText.setText(String.format(lockFormat, ringCount,
							unlockCount));
					if (ringCount == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
				}

			} else {
				// An empty first page changes nothing and the adapter keeps its old list. Only an
				// empty appended page marks the end and shows a toast.
				if (loadingMore) {
					noMoreData = true;
					Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	@Override
	public void requestFailed(RequestParams params, String error) {
		listView.reset();
		DialogUtils.cancelDialogProgress();
		// A null or empty error still shows a toast, with blank text.
		Toast.makeText(this, TextUtils.isEmpty(error) ? "" : error,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPullDownRefresh(PullRefreshStaggeredListView view) {
		pageNoValue = 1;
		requestRings();
	}

	@Override
	public void onPullUpRefresh(PullRefreshStaggeredListView view) {
		// With nothing more to load, only the pull state is reset and no request is sent.
		if (noMoreData) {
			listView.reset();
		} else {
			requestRings();
		}
	}

	@Override
	public void onScrollY(PullRefreshStaggeredListView view, int scrollY) {
		Logger.i_MrFu("scrollY=" + scrollY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headring_custom:
			// Opens the ring editor for the same profile, then records an analytics event.
			Intent intent = new Intent(this, ClockEditNSActivity.class);
			intent.putExtra("userProfile", userProfile);
			startActivity(intent);
			Analytics.onEvent(this, "ns_e_xhh_homewall_hasring_wakeupme");
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetNewRing(RingModel model) {
		// Null models are ignored. Otherwise the count moves from locked to unlocked, the grid is
		// flagged for refresh, and the adapter marks the model unlocked.
		if (model != null) {
			unlockCount++;
			lockText.setText(String.format(lockFormat, ringCount,
					unlockCount + ""));
			lockCount--;
			gridView.needRefresh = true;
			adapter.setUnLock(model);
			Toast.makeText(this, "解锁成功", Toast.LENGTH_SHORT).show();
		}
	}
}
