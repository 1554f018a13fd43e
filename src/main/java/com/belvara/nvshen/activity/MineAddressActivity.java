/*
 * Lists the user's delivery addresses. A "tulum_myDeliveryAddresses" post is sent behind a
 * progress dialog on create and again on each new intent. The reply either fills AddressAdapter or
 * swaps the list for a prompt, and the title button opens AddressAddActivity.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.TulumMyDeliveryAddressesControllerModel;

import org.json.JSONObject;

import unnamed.AddressAdapter;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class MineAddressActivity extends BaseActivity implements View.OnClickListener, JsonRequestCallback {
	private AddressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mineaddress_activity);
		initViews();
		// Loads only after initViews, since showAddresses writes into the adapter created there.
		requestAddresses();
	}

	private void initViews() {
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.goods_address_manage);

		Button operationBtn = (Button) findViewById(R.id.title_button);
		operationBtn.setText(R.string.add);
		operationBtn.setVisibility(View.VISIBLE);
		operationBtn.setOnClickListener(this);

		adapter = new AddressAdapter(this);
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the list each time a new intent is delivered to this instance.
		requestAddresses();
	}

	private void requestAddresses() {
		DialogUtils.launchDialogProgress(this);
		RequestParams params = new RequestParams();
		params.put("operationType", "tulum_myDeliveryAddresses");
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		// The dialog opened in requestAddresses is closed on both success and failure.
		DialogUtils.cancelDialogProgress();
		TulumMyDeliveryAddressesControllerModel model = new TulumMyDeliveryAddressesControllerModel(jsonObject);
		showAddresses(model);
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		showPrompt(R.string.request_failure);
	}

	private void showAddresses(TulumMyDeliveryAddressesControllerModel model) {
		// The list is shown only when at least one address arrived; an empty list shows the
		// address_empty prompt instead.
		if (model.deliveryAddressList.size() > 0) {
			findViewById(R.id.no_result).setVisibility(View.GONE);
			findViewById(R.id.listview).setVisibility(View.VISIBLE);
			adapter.setList(model.deliveryAddressList);
		} else {
			showPrompt(R.string.address_empty);
		}
	}

	/**
	 * Hides the list and shows the given string in the no_result view. Used for both empty and
	 * failed loads.
	 */
	private void showPrompt(int id) {
		findViewById(R.id.listview).setVisibility(View.GONE);
		TextView prompt = (TextView) findViewById(R.id.no_result);
		prompt.setText(getResources().getString(id));
		prompt.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button:
			Intent intent = new Intent(this, AddressAddActivity.class);
			startActivity(intent);
			break;
		}
	}
}
