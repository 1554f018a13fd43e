/*
 * Reads and changes the user's custom-ring service: on create it fetches the switch state, the
 * chosen price and the price list. The radio pair shows or hides the price row, the price picker
 * updates chosenPrice and chosenPriceId, and the title's save button posts the switch and priceId.
 * Both requests return to one callback, distinguished by operationType. A successful save stores
 * the new switch on the current user and closes with RESULT_OK.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.Price;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils;
import unnamed.PricePickerDialog;
import unnamed.PricePickerDialog2;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class CustomRingServiceActivity extends BaseActivity implements
		JsonRequestCallback{

	private Context context;

	private RadioButton openRadio;

	private RadioButton closeRadio;
	/**
	 * Holds the server's state after loading and the value sent by onRightClick; on a successful
	 * save it is copied to the user.
	 */
	String switchState;
	
	private TextView customMoneyText;
	private View customValueLayout;
	
	
	/**
	 * Filled only from the customRingSwitch response; while empty, the picker refuses to open.
	 */
	ArrayList<Price> priceList = new ArrayList<Price>();
	Price chosenPrice;
	/**
	 * Starts as the server's chosen price and is sent on save even when the switch is off.
	 */
	private String chosenPriceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_ring_service);
		context = this;
		View back = findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);

		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.custom_ring);
		
		Button title_right_button=(Button) findViewById(R.id.title_button);
		title_right_button.setText(R.string.save);
		title_right_button.setVisibility(View.VISIBLE);

		
		customValueLayout=findViewById(R.id.relat_customvalue);
		openRadio = (RadioButton) findViewById(R.id.open_customring);
		closeRadio = (RadioButton) findViewById(R.id.close_customring);
		customMoneyText=(TextView) findViewById(R.id.custom_money);
		// Hidden until the server says whether the service is on.
		customValueLayout.setVisibility(View.GONE);
		requestCustomRingSwitch();
		
		closeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					customValueLayout.setVisibility(View.GONE);
				}
			}
		});
		
		openRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					customValueLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		
	}

	private void requestCustomRingSwitch() {
		DialogUtils.launchDialogProgress(this);
		RequestParams params = new RequestParams();
		params.put("operationType", "customRingSwitch");
		RequestManager.getInstance().requestPost(params, this);
	}
	
	@Override
	public void onRightClick(View v) {
		DialogUtils.launchDialogProgress(this);
		RequestParams params = new RequestParams();
		params.put("operationType", "setCustomRingSwitch");
		// The switch is "YES" only when the open radio is checked, otherwise "NO".
		switchState=openRadio.isChecked()?"YES":"NO";
		params.put("on", switchState);
		params.put("priceId", chosenPriceId);
		RequestManager.getInstance().requestPost(params, this);
	}

	public void onCustomValueClick(View v) {
		// The picker opens only with the service on and prices loaded; otherwise a toast tells
		// which condition failed, checking the switch first.
		if (openRadio.isChecked() && priceList.size() > 0) {
			// The older picker class is used when KeyboardUtils.isLessApi11 returns true; both
			// write the chosen price the same way.
			if(KeyboardUtils.isLessApi11()){
				new PricePickerDialog(context, priceList, chosenPrice, new PricePickerDialog.ChoosePriceListener() {
					@Override
					public void getChoosePrice2(int position) {
						chosenPrice=priceList.get(position);
						chosenPriceId=priceList.get(position).priceId;
						// The label is the price amount, the unit text and the day value, e.g. nb
						// 10 and day "7" show "10神币 7".
						customMoneyText.setText(priceList.get(position).nb+"神币"+" "+priceList.get(position).day);
					}
				}).show();
			}else{
				new PricePickerDialog2(context, priceList, chosenPrice, new PricePickerDialog2.ChoosePriceListener() {
					
					@Override
					public void getChoosePrice(int position) {
						chosenPrice=priceList.get(position);
						chosenPriceId=priceList.get(position).priceId;
						customMoneyText.setText(priceList.get(position).nb+"神币"+" "+priceList.get(position).day);
					}
				}).show();
			}
			
			
				
		} else if (!openRadio.isChecked()) {
			DialogUtils.showShortToast(context, "请先开启定制铃音服务");
		}else if(priceList.size()==0){
			DialogUtils.showShortToast(context, "无法获取到价格列表");
		}
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject result) {
		String operationType = (String) requestParams.get("operationType");

		// The progress dialog is dismissed for both operation types before the result is handled.
		DialogUtils.cancelDialogProgress();
		if (operationType.equals("customRingSwitch")) {
			JSONObject jObject=JsonUtils.getJSONObject(result, "chosenPrice");
			chosenPrice=new Price(jObject);
			chosenPriceId=chosenPrice.priceId;
			customMoneyText.setText(chosenPrice.nb+"神币"+" "+chosenPrice.day);
			switchState = JsonUtils.getString(result, "on");
			// Only the exact string "YES" counts as on; a missing or other value selects the close
			// radio.
			if ("YES".equals(switchState)) {
				// Checking a radio also fires its listener, which sets the same visibility as the
				// explicit call below.
				openRadio.setChecked(true);
				customValueLayout.setVisibility(View.VISIBLE);
			} else {
				closeRadio.setChecked(true);
				customValueLayout.setVisibility(View.GONE);
			}
			
			JSONArray priceArray=JsonUtils.getJSONArray(result, "priceList");
			if (priceArray != null && priceArray.length() > 0) {
				// Null entries are skipped, so the list can be shorter than the array.
				for (int i = 0; i < priceArray.length(); i++) {
					JSONObject object = JsonUtils.getJSONObject(priceArray, i);
					if (null != object) {
						Price price=new Price(object);
						priceList.add(price);
					}
				}
			}
		}

		if (operationType.equals("setCustomRingSwitch")) {
			CurrentUser user = AppApplication.getInstance().getCurrentUser();
			// With no current user the screen still closes, but without RESULT_OK.
			if (user != null) {
				user.ringCustomSwitch = switchState;
				AppApplication.getInstance().setUser(user);
				setResult(RESULT_OK);
			}
			finish();
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String error) {
		// On failure the screen stays open so the user can retry.
		DialogUtils.cancelDialogProgress();
		DialogUtils.showShortToast(context, error);
	}

}
