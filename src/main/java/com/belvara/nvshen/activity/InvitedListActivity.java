/*
 * Lists the users the current user has invited, 12 per page, fetched with a queryInvitedList
 * request. Pull-down refresh is off; the first page loads in onCreate and each pull-up asks for
 * the next page. pageNo advances only after a non-empty page. loadInvitedList derives isLoadMore
 * from pageNo, so requestFinished replaces the list for page 1 and appends later pages.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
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

import unnamed.FansAdapter3;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;

public class InvitedListActivity extends BaseActivity implements
		JsonRequestCallback, PullRefreshListener  {

	private TextView titleText;
	private TextView inviteMsg1Text;
	private TextView inviteMsg2Text;
	
	private PullRefreshListView refreshListView;
	private FansAdapter3 adapter;
	private ListView listView;
	
	private TextView emptyText;
	private int pageNo = 1;
	private boolean isLoadMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.invite_list);
		
		View back = findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("已邀请的人");
		
		inviteMsg1Text = (TextView) findViewById(R.id.invite_msg1);
		inviteMsg2Text = (TextView) findViewById(R.id.invite_msg2);
		
		// The first four characters, "[00]", are covered by an ImageSpan, so the drawable replaces
		// them on screen. The second message below uses the same 0-4 range.
		SpannableString spannableString = new SpannableString("[00] 同一台手机只有第一个账号有奖励，同一台手机注册多个账号属于无效邀请，没有奖励");        
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.invite_msg_1, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        inviteMsg1Text.setText(spannableString);
        
        SpannableString spannableString1 = new SpannableString("[00] 邀请一个好友奖励100神币，记得让你朋友把你标记为他的邀请人哦");        
        ImageSpan imageSpan1 = new ImageSpan(this, R.drawable.invite_msg_2, ImageSpan.ALIGN_BASELINE);
        spannableString1.setSpan(imageSpan1, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        inviteMsg2Text.setText(spannableString1);
        
		emptyText = (TextView) findViewById(R.id.empty);
		refreshListView = (PullRefreshListView) findViewById(R.id.listview);
		adapter = new FansAdapter3(this, new ArrayList<FansModel>());
		listView = refreshListView.getAbsListView();
		listView.setAdapter(adapter);

		refreshListView.setPullRefreshListener(this);
		refreshListView.setEnablePullDownRefresh(false);
		// Shows the refresh indicator for the first request; reset in either callback clears it.
		refreshListView.setRefreshing();

		loadInvitedList();
	}

	/**
	 * Example: the first call, with pageNo 1, sets isLoadMore false. After a non-empty page pageNo
	 * becomes 2, so the next pull-up requests page 2 and appends it.
	 */
	private void loadInvitedList() {
		RequestParams params = new RequestParams();
		params.put("operationType", "queryInvitedList");
		params.put("pageSize", "12");
		params.put("pageNo", String.valueOf(pageNo));
		if (pageNo > 1) {
			isLoadMore = true;
		} else {
			isLoadMore = false;
		}
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObj) {
		JSONArray jsonArray = JsonUtils.getJSONArray(jsonObj, "invitedList");
		if (jsonArray != null && jsonArray.length() > 0) {
			List<FansModel> ringList = new ArrayList<FansModel>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = JsonUtils.getJSONObject(jsonArray, i);
				// Entries that JsonUtils cannot read as objects are skipped.
				if (json != null) {
					FansModel rm = new FansModel(json);
					ringList.add(rm);
				}
			}

			if (isLoadMore) {
				adapter.append(ringList);
			} else {
				adapter.setList(ringList);
			}
			// Only a non-empty page advances pageNo, so after an empty or failed page the next
			// pull-up requests the same page again.
			pageNo++;
		}

		// Shows the empty hint when no rows exist after this response, for example when page 1
		// returns no entries.
		if (adapter.getCount() <= 0) {
			emptyText.setVisibility(View.VISIBLE);
		}
		refreshListView.reset();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		// Clears the refresh indicator and shows the server's error text; pageNo is unchanged.
		refreshListView.reset();
		Toast.makeText(InvitedListActivity.this, errorStr, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Left empty because pull-down refresh is disabled in onCreate.
	 */
	@Override
	public void onPullDownRefresh() {
	}

	@Override
	public void onPullUpRefresh() {
		loadInvitedList();
	}
}
