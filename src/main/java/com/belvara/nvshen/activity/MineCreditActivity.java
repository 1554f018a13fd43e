/*
 * Shows the user's points (credit) screen. onCreate sends a tulum_myJfPoint request behind a
 * progress dialog, and every onResume, including the first, sends a fetchInstant request, so both
 * can be in flight when the screen first opens. Both replies arrive in requestFinished, which
 * tells them apart by their operationType parameter. The points reply fills the nickname, points,
 * lottery link, exchangeable-goods grid and mission footer. The fetchInstant reply only overwrites
 * the points figure. If the points request fails, the content is replaced by a no-result message;
 * any other failure shows a toast.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.FetchModel;
import com.belvara.nvshen.model.JfPointMissionItem;
import com.belvara.nvshen.model.TulumMyJfPointControllerModel;

import java.util.List;

import org.json.JSONObject;

import unnamed.CreditGoodsAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.StringUtils;
import unnamed.DialogUtils;
import unnamed.Analytics;

/**
 * 积分 级别
 */
public class MineCreditActivity extends BaseActivity implements View.OnClickListener,
		JsonRequestCallback {

	/**
	 * Holder for the views that are looked up once in initViews and used later by the response
	 * handlers and click handling.
	 */
	private CreditViews views = new CreditViews();
	private CreditGoodsAdapter missionAdapter;
	
	/**
	 * Set only by a successful tulum_myJfPoint reply; onClick reads lotteryUrl from it.
	 */
	private TulumMyJfPointControllerModel jfPointModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minecredit_activity);

		initViews();

		requestJfPoint();
	}

	private void initViews() {
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.mine_credit);

		// The grid shows the exchangeable goods three per row and is filled later by showCredit
		// through missionAdapter.
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setNumColumns(3);
		gridView.setBackgroundResource(R.drawable.transparent);
		gridView.setClickable(false);
		missionAdapter = new CreditGoodsAdapter(this);
		gridView.setAdapter(missionAdapter);

		views.accountText = (TextView) findViewById(R.id.account);
		views.creditText = (TextView) findViewById(R.id.credit);

		views.creditDetailText = (TextView) findViewById(R.id.credit_detail);
		// Only the detail text is wired here; the lottery text gets its listener in showLottery,
		// and only when a lottery URL exists.
		views.creditDetailText.setOnClickListener(this);

		views.lotteryText = (TextView) findViewById(R.id.lottery);

		views.parentScroll = (ScrollView) findViewById(R.id.parentscroll);
		views.footerLayout = (ViewGroup) findViewById(R.id.footerlayout);

	}

	@Override
	protected void onResume() {
		// Scrolls the page back to the top each time the screen returns to the foreground, before
		// the points figure is refreshed.
		views.parentScroll.smoothScrollTo(0, 0);

		super.onResume();
		
		// Runs on every resume, so the points figure is fetched again after the user returns from
		// the detail or lottery screens.
		requestFetchInstant2();
	}

	private void requestJfPoint() {
		// The dialog is closed in both requestFinished and requestFailed, whichever request
		// answers first.
		DialogUtils.launchDialogProgress(this);

		RequestParams params = new RequestParams();
		params.put("operationType", "tulum_myJfPoint");

		RequestManager.getInstance().requestPost(params, this);
	}

	private void requestFetchInstant2() {

		RequestParams params = new RequestParams();
		params.put("operationType",
				"fetchInstant");

		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject data) {
		// Both request types come through this callback, so the operationType that was sent is the
		// only way to route the reply.
		DialogUtils.cancelDialogProgress();
		if ("tulum_myJfPoint".equals(requestParams.get("operationType"))){
			jfPointModel = new TulumMyJfPointControllerModel(data);
			showCredit(jfPointModel);
		} else if ("fetchInstant".equals(requestParams.get("operationType"))) {
			FetchModel fetchModel = new FetchModel(data);
			// An empty jfPoint in the quick refresh leaves the figure already on screen unchanged.
			if (!StringUtils.isNull(fetchModel.jfPoint)) {
				views.creditText.setText(fetchModel.jfPoint);
			}
		}

	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		// Only the main points request switches the screen to the failure state; a failed
		// fetchInstant just shows its error text as a toast.
		if ("tulum_myJfPoint".equals(requestParams.get("operationType"))){
			showRequestFailure(R.string.request_failure);
		} else {
			Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		}
	}

    private void showCredit(TulumMyJfPointControllerModel model){
    	// The scroll container is made visible here, so the content appears only once the main
    	// reply has been rendered.
    	findViewById(R.id.parentscroll).setVisibility(View.VISIBLE);

    	CurrentUser myModel = AppApplication.getInstance().getCurrentUser();
    	views.accountText.setText(myModel.nick);
    	views.creditText.setText(model.jfPoint);
    	
    	// 抽奖
    	showLottery(model);
    	
		// Goods go into the grid adapter, while missions are inflated as separate footer rows
		// below it.
		missionAdapter.setData(model.exchangeableList);
		addFooterItems(model.jfPointMissionList);
    }    
    
	//抽奖
	private void showLottery(TulumMyJfPointControllerModel model) {
		
		// The entry text is wrapped in <u> tags so that Html.fromHtml shows it underlined, like a
		// link.
		views.lotteryText.setText(Html.fromHtml("<u>" + model.lotteryEntry + "</u>"));
		if (StringUtils.isNull(model.lotteryUrl)){
			// INVISIBLE rather than GONE keeps the space in the layout. No listener is set here,
			// so the lottery click path can only run once jfPointModel holds a URL.
			views.lotteryText.setVisibility(View.INVISIBLE);
		} else {
			views.lotteryText.setVisibility(View.VISIBLE);
			views.lotteryText.setOnClickListener(this);
		}
	}
	    
	/**
	 * Adds one inflated row per mission without clearing footerLayout first, so each call adds
	 * rows after any that are already there.
	 */
	private void addFooterItems(List<JfPointMissionItem> missionList){
		for (JfPointMissionItem item : missionList) {
			View view = View.inflate(this, R.layout.minecredit_item_footer, null);
			((TextView) view.findViewById(R.id.title)).setText(item.title);
			views.footerLayout.addView(view);
		}
	}

    private void showRequestFailure(int failureId) {
		// Hides the whole content area and shows the no_result text view with the given string
		// resource in its place.
		findViewById(R.id.parentscroll).setVisibility(View.GONE);

		TextView noResult = (TextView) findViewById(R.id.no_result);
		noResult.setText(getResources().getString(failureId));
		noResult.setVisibility(View.VISIBLE);
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.credit_detail:
			Intent intent = new Intent(this, JfPointDetailActivity.class);
			startActivity(intent);
			Analytics.onEvent(this, "ns_e_tulum_minecredit_detail");
			break;
			
		case R.id.lottery:
			intent = new Intent(this, LinkActivity.class);
			// Safe to read here because the lottery view only gets this listener after showLottery
			// has run with jfPointModel already set.
			intent.putExtra("url", jfPointModel.lotteryUrl);
			startActivity(intent);
			Analytics.onEvent(this, "ns_e_tulum_minecredit_lottery");
			break;
		}
	}

	private class CreditViews {
		TextView accountText;
		TextView creditText;
		TextView creditDetailText;
		TextView lotteryText;
		
		ScrollView parentScroll;
		ViewGroup footerLayout;
	}

}
