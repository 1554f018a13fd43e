/*
 * Lists the top-rated ring profiles for one gender and opens the alarm editor for a tapped
 * profile. onCreate reads the "gender" extra, builds the list with a hidden footer, shows a
 * progress dialog and posts an "xhh_topRate" request. Pulling down repeats the request, while
 * pulling up only resets the list. The two request callbacks stop the refresh and the progress
 * dialog, then either fill the adapter or show an empty or error message in no_result.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.model.XhhHotRingModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ProfileListAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.DialogUtils;

public class ClockHotRingsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, JsonRequestCallback {
	/**
	 * gender holds the "gender" extra, compared with "f" case-insensitively to choose female or
	 * male texts; footerView is the "more" line below the list.
	 */
	class ViewState {
		View titleLayout;
		View extraView;
		String gender;
		TextView footerView;
	}
	private PullRefreshListView listView;
	private ProfileListAdapter adapter;
	private ViewState viewState;
	
	PullRefreshListener pullListener = new PullRefreshListener() {
		@Override
		public void onPullDownRefresh() {
			requestHotRings();
		}

		@Override
		public void onPullUpRefresh() {
			listView.reset();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_hot_rings);
		viewState = new ViewState();
		viewState.gender = getIntent().getStringExtra("gender");
		initViews();
		DialogUtils.launchDialogProgress(this);
		requestHotRings();
	}
	
	/**
	 * Does not call super, so the framework does not restore saved view hierarchy state into the
	 * widgets.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	private void initViews() {
		viewState.titleLayout = findViewById(R.id.title_layout);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		String s = viewState.gender.equalsIgnoreCase("f") ?
				getString(R.string.select_ring_hotfemale) :
				getString(R.string.select_ring_hotmale);
		TextView nameView = (TextView) findViewById(R.id.title_text);
		nameView.setText(s);

		listView = (PullRefreshListView) findViewById(R.id.listview);
		ListView listview = listView.getAbsListView();
		addFooter(listview);
		listView.setPullRefreshListener(pullListener);
		listview.setOnItemClickListener(this);
		adapter = new ProfileListAdapter(this);
		listview.setAdapter(adapter);
	}
	
	/**
	 * Called from initViews before setAdapter, which older ListView versions require for footers.
	 * The footer starts hidden and is shown only once results arrive.
	 */
	private void addFooter(ListView listview){
		String s = viewState.gender.equalsIgnoreCase("f") ?
				getString(R.string.more_nvshens_female) :
				getString(R.string.more_nvshens_male);
		viewState.footerView = new TextView(this);		
		viewState.footerView.setText(s);
		viewState.footerView.setGravity(Gravity.CENTER);
		viewState.footerView.setHeight((int) getResources().getDimension(R.dimen.dp40));
		listview.addFooterView(viewState.footerView);
		viewState.footerView.setVisibility(View.GONE);
	}

	/**
	 * Sends the operation and gender; the reply arrives on this activity's requestFinished or
	 * requestFailed.
	 */
	private void requestHotRings() {
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_topRate");
		params.put("searchGender", viewState.gender);
		RequestManager.getInstance().requestPost(params, this);
	}

	/**
	 * An empty profile list goes to showEmpty. Otherwise the no_result text is hidden, the footer
	 * is shown and the adapter's data is replaced.
	 */
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		listView.reset();
		DialogUtils.cancelDialogProgress();
		XhhHotRingModel hotRingModel = new XhhHotRingModel(jsonObject);
		if(hotRingModel.userProfileList.size() == 0){
			showEmpty(true);
		}
		else{
			findViewById(R.id.no_result).setVisibility(View.GONE);
    		viewState.footerView.setVisibility(View.VISIBLE);
			adapter.setList(hotRingModel.userProfileList);
		}
	}
	
	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		listView.reset();
		DialogUtils.cancelDialogProgress();
		showError();
	}

	/**
	 * Clears the list and fills ringhot_noresult with the gender word, so "f" gives the female
	 * wording and anything else the male. The footer is hidden either way.
	 */
	private void showEmpty(boolean empty) {
		adapter.setList(new ArrayList<UserProfileItemNvShen>());
		TextView result = (TextView) findViewById(R.id.no_result);
		result.setVisibility(empty ? View.VISIBLE : View.GONE);
		String noresult = getResources().getString(R.string.ringhot_noresult);
		result.setText(String.format(noresult, viewState.gender.equalsIgnoreCase("f") ? 
				getString(R.string.ringhot_female) : 
				getString(R.string.ringhot_male)));		
		viewState.footerView.setVisibility(View.GONE);
	}

	/**
	 * Clears the list, hides the footer and shows the clock_getup_refresh prompt in no_result.
	 */
	private void showError() {
		viewState.footerView.setVisibility(View.GONE);
		adapter.setList(new ArrayList<UserProfileItemNvShen>());
		TextView result = (TextView) findViewById(R.id.no_result);
		result.setVisibility(View.VISIBLE);
		result.setText(R.string.clock_getup_refresh);
	}

	/**
	 * Takes the profile from the row's ViewHolder tag, so rows without a tag are ignored,
	 * including the footer, which is created here with none. The profile is passed as
	 * "userProfile", which ClockEditNSActivity binds as a new alarm's publisher.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ProfileListAdapter.ViewHolder holder = (ProfileListAdapter.ViewHolder) view.getTag();
		if (holder != null) {
			Intent intent = new Intent(this, ClockEditNSActivity.class);
			intent.putExtra("userProfile", holder.profile);
			startActivity(intent);
		}
	}
}
