/*
 * Lists the feeds of one user, whose masterId comes from the hosting activity's intent, in a
 * pull-to-refresh list. Pull-down asks for the newest feeds and replaces the list. Pull-up asks
 * for feeds older than the adapter's timestamp and appends them. isLoadingMore records which kind
 * of request is pending so the response goes to the right adapter call. Tapping a feed opens the
 * ring or event detail screen.
 */
package com.belvara.nvshen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.EventDetailActivity;
import com.belvara.nvshen.activity.RingDetailActivity;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FeedAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;

public class PrivateFeedsView extends RelativeLayout implements AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener {
	private TextView emptyView;
	private PullRefreshListView listView;
	private FeedAdapter adapter;
    private Context context;
	/**
	 * Set by each request and read by the next response to choose between append and replace.
	 */
	private boolean isLoadingMore;
	/**
	 * Parsed from the response's "metionedCount" field when it is present.
	 */
	private int mentionedCount;

	public PrivateFeedsView(Context context) {
		super(context);
        this.context = context;
		View v = inflate(context, R.layout.private_feeds_view, null);
		v.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(v);
		emptyView = (TextView) findViewById(R.id.empty);
		listView = (PullRefreshListView) findViewById(R.id.listview);
		adapter = new FeedAdapter(context, new ArrayList<FeedModel>());
		ListView absListView = listView.getAbsListView();
		absListView.setAdapter(adapter);
		absListView.setOnItemClickListener(this);
		listView.setPullRefreshListener(this);
        // Puts the list into its refreshing state when the view is built.
        listView.setRefreshing();
	}

	/**
	 * An empty timestamp asks for the newest feeds; any other value asks for feeds older than that
	 * timestamp.
	 */
	private void requestFeeds(String timestamp) {
		RequestParams params = new RequestParams();
		params.put("operationType", "queryFeedsSomebody");
		if (TextUtils.isEmpty(timestamp)) {
			isLoadingMore = false;
			params.put("direction", "new");
			params.put("feedTimestamp", "");
		} else {
			isLoadingMore = true;
			params.put("direction", "old");
			params.put("feedTimestamp", timestamp);
		}
		// The context must be an Activity, since masterId is read from its launch intent.
		String masterId = ((Activity) context).getIntent().getStringExtra("masterId");
		params.put("masterId", masterId);
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		String metion = JsonUtils.getString(jsonObject, "metionedCount");
		if (! TextUtils.isEmpty(metion)) {
			mentionedCount = Integer.parseInt(metion);
		}
		JSONArray array = JsonUtils.getJSONArray(jsonObject, "feedList");
		// A missing or empty feedList leaves the adapter unchanged, even on a refresh.
		if (array != null && array.length() > 0) {
			List<FeedModel> list = new ArrayList<FeedModel>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = JsonUtils.getJSONObject(array, i);
				if (json != null) {
					list.add(new FeedModel(json));
				}

			}
			if (isLoadingMore) {
				adapter.append(list);
			} else {
				adapter.setList(list);
			}
		}
		// The empty view is shown only when the adapter holds no feeds; pull-down hides it again.
		if (adapter.getCount() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		listView.reset();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		listView.reset();
	}

	@Override
	public void onPullDownRefresh() {
		emptyView.setVisibility(View.GONE);
		requestFeeds("");
	}

	@Override
	public void onPullUpRefresh() {
		// The adapter's timestamp is the paging cursor for older feeds.
		requestFeeds(adapter.getTimestamp());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are read from the parent's adapter, and null items are ignored.
		FeedModel feed = (FeedModel) parent.getAdapter().getItem(position);
		if (feed != null) {
			// Type 1 opens ring detail with ringId; every other type opens event detail with
			// feedId.
			if (feed.type == 1) {
				Intent intent = new Intent(context, RingDetailActivity.class);
				intent.putExtra("ringId", feed.ring.ringId);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, EventDetailActivity.class);
				intent.putExtra("feedId", feed.feedId);
				context.startActivity(intent);
			}
		}
	}

}
