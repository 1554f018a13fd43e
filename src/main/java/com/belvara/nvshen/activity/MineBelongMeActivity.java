/*
 * Shows the user's rings page by page in a pull-to-refresh list, plays one on tap and abandons one
 * on long press. Pull-down resets pageNo to 1 and replaces the adapter contents; pull-up requests
 * the next page and appends, until an empty page sets noMoreData. Replies for "xhh_belongRings"
 * and "xhh_abandon" share one callback and are told apart by operationType. pageNo, isLoadingMore
 * and noMoreData carry paging state from each request to its reply.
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
import com.belvara.nvshen.model.PubItem2Model;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BelongMeAdapter;
import unnamed.DialogUtils;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.RemoveDialog;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RingPlayer;

public class MineBelongMeActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, JsonRequestCallback, PullRefreshListener {
	private PullRefreshListView listView;
	private BelongMeAdapter adapter;
	/**
	 * Set from pageNo when a request is sent, so the reply knows whether to append or replace.
	 */
	private boolean isLoadingMore;
	/**
	 * Next page to request. It starts at 1 and moves up only when a page comes back non-empty.
	 */
	private int pageNo;
	private TextView emptyView;
	private RingPlayer ringPlayer;
	private int pageSize = 12;
	/**
	 * Set by an empty follow-up page and cleared by any non-empty page. While it is set, pull-up
	 * sends no request.
	 */
	private boolean noMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_belongme);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.mine_belongme_ring);
		emptyView = (TextView) findViewById(R.id.empty);
		ringPlayer = new RingPlayer(this);
		pageNo = 1;
		listView = (PullRefreshListView) findViewById(R.id.listview);
		listView.setId(-1);
		listView.setPullRefreshListener(this);
		adapter = new BelongMeAdapter(this, new ArrayList<PubItem2Model>());
		ListView listview = listView.getAbsListView();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		listView.setRefreshing();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored first so checkParentRefresh reads its extras, not those of the
		// launch intent.
		setIntent(intent);
		checkParentRefresh();
	}

	private void checkParentRefresh(){
		boolean isRefresh = getIntent().getBooleanExtra("isParentRefresh", false);
		Logger.debug("sailor", "checkRefresh: " + isRefresh);
		if(isRefresh){
			listView.setRefreshing();
			// The flag is cleared after use so a later check on the same intent does not refresh
			// again.
			getIntent().putExtra("isParentRefresh", false);
		}
	}

	@Override
	public void onPullDownRefresh() {
		pageNo = 1;
		emptyView.setVisibility(View.GONE);
		requestRings();
	}

	@Override
	public void onPullUpRefresh() {
		// Once no more data is known, pull-up only ends the list's loading state.
		if (noMoreData) {
			listView.reset();
		} else {
			requestRings();
		}

	}

	private void requestRings() {
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_belongRings");
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNo", String.valueOf(pageNo));
		// Example: after a 12-item first page pageNo is 2, so the next request is a load-more that
		// appends. An empty reply at that point sets noMoreData.
		if (pageNo > 1) {
			isLoadingMore = true;
		} else {
			isLoadingMore = false;
		}
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		// Runs for both operation types; in this screen only abandonRing opens a dialog.
		DialogUtils.cancelDialogProgress();
		final String oprationType = (String) requestParams.get("operationType");
		if ("xhh_belongRings".equals(oprationType)) {
			Logger.debug("kop", "currPageNo = " + pageNo);
			final JSONArray array = JsonUtils.getJSONArray(jsonObject, "ringList");
			if (array != null && array.length() > 0) {
				noMoreData = false;
				pageNo++;
				List<PubItem2Model> list = new ArrayList<PubItem2Model>();
				// Null entries in the array are skipped, so a page may add fewer items than the
				// array length.
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = JsonUtils.getJSONObject(array, i);
					if (json != null) {
						list.add(new PubItem2Model(json));
					}
				}
				if (isLoadingMore) {
					adapter.append(list);
				} else {
					adapter.setOrderModelList(list);
				}
			} else {
				// An empty first page does not set noMoreData; it clears the list, so the empty view shows.
				if (isLoadingMore) {
					noMoreData = true;
					Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
				} else {
					adapter.setOrderModelList(new ArrayList<PubItem2Model>());
				}
			}
			// The empty view is shown here but hidden again only on pull-down.
			if (adapter.getCount() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			listView.reset();
		} else if ("xhh_abandon".equals(oprationType)) {
			String ringInstance = (String) requestParams.get("ringInstance");
			List<PubItem2Model> list = adapter.getList();
			// Every item with the abandoned ringInstance is removed; i-- rechecks the index that
			// the next item moved into.
			for (int i=0;i < list.size();i++) {
				if (list.get(i).ring.ringInstance.equals(ringInstance)) {
					list.remove(i--);
				}
			}
			adapter.notifyDataSetChanged();
			Toast.makeText(this, getResources().getString(R.string.abandon_success), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		listView.reset();
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null item is ignored. Status "10" and the other listed statuses stop with a toast
		// before playback, as does a locked item.
		PubItem2Model model = (PubItem2Model) parent.getAdapter().getItem(position);
		// 接单--已完成--锁定
		if (model != null) {
			if (model.dz != null) {
				if (!TextUtils.isEmpty(model.dz.recordStatus)) {
					if (model.dz.recordStatus.equals("10")) {
						Toast.makeText(MineBelongMeActivity.this, "订单未完成", Toast.LENGTH_SHORT).show();
						return;
					} else if (model.dz.recordStatus.equals("33") ||
							model.dz.recordStatus.equals("50") ||
							model.dz.recordStatus.equals("70") ||
							model.dz.recordStatus.equals("80") ||
							model.dz.recordStatus.equals("101")) {
						Toast.makeText(MineBelongMeActivity.this, "订单已失效", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			if (model.sm != null && !TextUtils.isEmpty(model.sm.isLocked) && "YES".equalsIgnoreCase(model.sm.isLocked)) {
				Toast.makeText(MineBelongMeActivity.this, "请先解锁哦", Toast.LENGTH_SHORT).show();
				return;
			} else {
				//播放
				ringPlayer.play(model.ring);
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is dismissed whenever the screen pauses.
		ringPlayer.dismiss();
	}

	/**
	 * Opens a progress dialog and posts the ring's instance id. Removal from the list waits for
	 * the reply.
	 */
	private void abandonRing(PubItem2Model model) {
		DialogUtils.launchDialogProgress(this);
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_abandon");
		params.put("ringInstance", model.ring.ringInstance);
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
		RemoveDialog moreDialog = new RemoveDialog(this, new RemoveDialog.RemoveCallback() {
			@Override
			public void onRemove() {
				PubItem2Model model = (PubItem2Model) parent.getAdapter().getItem(position);
				if (model != null) {
					// Status "10" blocks removal with a toast; any other item is sent for
					// abandonment.
					if (model.dz != null && !TextUtils.isEmpty(model.dz.recordStatus) && model.dz.recordStatus.equals("10")) {
						Toast.makeText(MineBelongMeActivity.this, "录制中的铃音无法移除", Toast.LENGTH_SHORT).show();
						return;
					}
					abandonRing(model);
				}
			}
		});
		moreDialog.setButtonText(getResources().getString(R.string.abandon_belongme_ring));
		moreDialog.show();
		// Returning true consumes the long press, so a normal click does not follow.
		return true;
	}
}
