/*
 * Shows the current user's nickname and balance and offers recharge routes. Two buttons post
 * "queryRechargeList" with channel "5" or "4", and requestFinished uses the returned order number
 * to start that channel's flow. It then hands the application a model holding the order number and
 * channel. Two other buttons open ChargeDetailsActivity with type 3 or 2. A static instance points
 * to the live screen from onCreate until onDestroy, and moneyText is public, so outside code can
 * reach the balance view.
 */
package com.belvara.nvshen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.domob.data.e;
import cn.domob.data.f;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.DuoMengModel;
import com.belvara.nvshen.service.LocalService;
import com.nvshenjnqc.a;

import org.json.JSONObject;

import unnamed.Logger;
import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.JsonUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class MoneyExchangeActivity extends BaseActivity implements JsonRequestCallback{
	/**
	 * Public, so the balance view can be reached through instance.
	 */
	public TextView moneyText;
	private TextView moneyDetailText;
	/**
	 * Null before onCreate and after onDestroy, so anyone reading it must check for null.
	 */
	public static MoneyExchangeActivity instance;
	/**
	 * Order number from the latest recharge response. It is overwritten on every response, even
	 * with an empty value.
	 */
	private String orderNo;
	/**
	 * Rebuilt for each channel "4" order and given a listener that only logs its three events.
	 */
	private f offerWall;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_exchange);
		instance=this;
		View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.mine_property);
        CurrentUser user=AppApplication.getInstance().getCurrentUser();
        TextView name = (TextView) findViewById(R.id.name);
        moneyText = (TextView) findViewById(R.id.money);
        // With no signed-in user, the name and balance keep their layout defaults.
        if (user != null){
        	name.setText(user.nick);
        	moneyText.setText(user.nb);
        }
        findViewById(R.id.select).setVisibility(View.VISIBLE);
        a.initGoogleContext(this, "YOUR_APP_ID");
        a.setCustomActivity("com.nvshenjnqc.BtdcriNativeActivity");
        a.setCustomService("com.nvshenjnqc.BtdcriNativeService");
        // 点击查看兑换记录
        moneyDetailText=(TextView)findViewById(R.id.money_detail);
        moneyDetailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MoneyExchangeActivity.this,MoneyDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	public void onGoNowClick(View v){
		// Channel "5"; this button also logs an analytics event, while the channel "4" button logs
		// none.
		requestRecharge("5");
		Analytics.onEvent(this, "ns_e_recharge_dianle_c");
	}
	
	public void onGoNowDianleClick(View v){
		requestRecharge("4");
	}
	
	/**
	 * 微信支付
	 */
	public void onWXChargeClick(View v){
		Intent intent=new Intent(this,ChargeDetailsActivity.class);
		intent.putExtra("type", 3);
		startActivity(intent);
		// 数据分析（微信支付埋点）
		Analytics.onEvent(this, "ns_e_recharge_wechat_c");
	}
	
	/**
	 * 支付宝支付
	 */
	public void onAlipayChargeClick(View v){
		Intent intent=new Intent(this,ChargeDetailsActivity.class);
		intent.putExtra("type", 2);
		startActivity(intent);
		// 数据分析（支付宝支付埋点）
		Analytics.onEvent(this, "ns_e_recharge_alipay_c");
	}
	@Override
	protected void onDestroy() {
		// Cleared before super so the static reference never outlives the screen.
		instance=null;
		super.onDestroy();
	}
	private void requestRecharge(String rechargeChannel){
		RequestParams params=new RequestParams();
		params.put("operationType", "queryRechargeList");
		params.put("rechargeChannel", rechargeChannel);
		// The progress dialog is dismissed by both request callbacks.
		DialogUtils.launchDialogProgress(this);
		RequestManager.getInstance().requestPost(params, this);
	}
	
	public void showDuoMengDialog(){
		// The application flag gates the notice. Checking the box turns the flag off, so later
		// calls return early, and unchecking turns it back on. Tapping outside does not close the
		// dialog, but the button does.
		if(!AppApplication.getInstance().isShowDuoMengDialog()){
			return;
		}
		final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.duomeng_dialog);
		dialog.setCanceledOnTouchOutside(false);
		Button confirm = (Button) dialog.findViewById(R.id.know);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.check);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AppApplication.getInstance().setShowDuoMengDialog(!isChecked);
			}
		});
		dialog.show();
	}
	
	public void showDianleDialog(){
		if(!AppApplication.getInstance().isShowDuoMengDialog()){
			return;
		}
		// Same notice and flag, but built on LocalService.instance with a system dialog window
		// type so it can show outside this activity. That needs the service instance to be
		// non-null and the system alert window permission granted.
		final Dialog dialog = new Dialog(LocalService.instance,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.duomeng_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
		Button confirm = (Button) dialog.findViewById(R.id.know);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.check);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AppApplication.getInstance().setShowDuoMengDialog(!isChecked);
			}
		});
		dialog.show();
	}
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject object) {
		// A response without an order number only dismisses the progress dialog.
		DialogUtils.cancelDialogProgress();
		orderNo=JsonUtils.getString(object, "orderNo");
		String channel=(String) requestParams.get("rechargeChannel");
		if(!TextUtils.isEmpty(orderNo)){
			if("4".equals(channel)){
				if (offerWall != null) {
					offerWall = null;
				}
				offerWall = new f(this, "YOUR_PUBLISHER_ID",
						orderNo);
				offerWall.loadOfferWall();
				offerWall.setAddWallListener(new f.b() {

					@Override
					public void onAddWallSucess() {
						Logger.d("kop", "onAddWallSucess");
					}

					@Override
					public void onAddWallFailed(e _error) {
						Logger.d("kop", "onAddWallFailed");
					}

					@Override
					public void onAddWallClose() {
						Logger.d("kop", "onAddWallClose");
					}
				});
				DuoMengModel model=new DuoMengModel(orderNo, "4");
				AppApplication.getInstance().addDuoMentModel(model);
				Handler handler = new Handler();
				// The notice appears 3.5 seconds after loading starts, and only if it has not been
				// turned off and the screen is still open.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!isFinishing()) {
							showDuoMengDialog();
						}
					}
				}, 3500);
			}else if("5".equals(channel)){
				// Channel "5" also hands the order model to the application, but shows no notice.
				a.setCurrentUserID(this, orderNo);
				a.showOffers(this);
				DuoMengModel model=new DuoMengModel(orderNo, "5");
				AppApplication.getInstance().addDuoMentModel(model);
			}
			
			
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		// A failure only dismisses the progress dialog; no message is shown.
		DialogUtils.cancelDialogProgress();
	}

}
