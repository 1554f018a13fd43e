/*
 * Unlock prompt for a ring. The user either opens the clock editor for the owner's profile or pays
 * to unlock at once. Force unlock runs a chain of requests through the single requestFinished
 * callback: xhh_unlock returns a price and an order token, a confirm alert follows, and
 * xhh_payOrder then stores the new balance, notifies the RingListener and closes the dialog. When
 * built from an id and gender only, the profile is fetched with xhh_queryUserProfile on the editor
 * button. The context must be an Activity, because progress dialogs are launched on it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.ClockEditNSActivity;
import com.belvara.nvshen.activity.MoneyExchangeActivity;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.Price;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.UserProfileAbridgedItem;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.model.XhhQueryUserProfileModel;

import org.json.JSONObject;

/**
 * 弹出老板解锁框，提示启动闹钟还是强制解锁。
 */
public class UnlockRingDialog extends Dialog implements View.OnClickListener,JsonRequestCallback {
	private Context context;
	private TextView forceUnlockView;
	private TextView promptView;
	private RingModel ringModel;
	private RingUpdater.RingListener listener;
	/**
	 * Analytics source: 0 and 1 log different force-unlock events, and other values log nothing.
	 */
	private int from;
	/**
	 * Null after the id-and-gender constructor until xhh_queryUserProfile fills it.
	 */
	private UserProfileItemNvShen profile;
	RingModel ring;
	String nsId;
	/**
	 * Stays empty when the first constructor gets a null profile, so the prompt format receives an
	 * empty pronoun.
	 */
	String genderPronoun = "";
	
	@SuppressLint("InflateParams")
	public UnlockRingDialog(Context context,int from,RingModel ringModel,RingUpdater.RingListener listener,UserProfileItemNvShen userProfileItem) {
		super(context, R.style.Theme_UserDialog);
		this.context = context;
		this.from = from;//from为1代表首页
		setContentView(R.layout.unlock_dialog);
		getWindow().setWindowAnimations(R.style.Animations_PopDownMenuRight);
		setCanceledOnTouchOutside(true);

		this.context = context;
		this.ringModel = ringModel;
		this.profile = userProfileItem;
		this.listener = listener;

		if (profile != null)
			genderPronoun = profile.gender.equalsIgnoreCase("f")  ? "她" : "他";

		setupViews();
	}

	@SuppressLint("InflateParams")
	public UnlockRingDialog(Context context, int from, RingModel ringModel, RingUpdater.RingListener listener, String nsId, String gender) {
		super(context, R.style.Theme_UserDialog);
		this.context = context;
		this.from = from;// from为1代表首页
		setContentView(R.layout.unlock_dialog);
		getWindow().setWindowAnimations(R.style.Animations_PopDownMenuRight);
		setCanceledOnTouchOutside(true);

		this.context = context;
		this.ringModel = ringModel;
		this.listener = listener;
		this.nsId = nsId;

		// A null gender throws a NullPointerException here.
		genderPronoun = gender.equalsIgnoreCase("f") ? "她" : "他";

		setupViews();
	}

	private void setupViews() {
		WindowManager manager = getWindow().getWindowManager();
		Display disp = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.width = disp.getWidth();
		getWindow().setAttributes(lp);

		findViewById(R.id.btn_wakeupme).setOnClickListener(this);  //启动闹钟

		forceUnlockView = (TextView) findViewById(R.id.tv_forceunlock);  //立即解锁
		forceUnlockView.setOnClickListener(this);

		promptView = (TextView) findViewById(R.id.textview);  //提示文字
		promptView.setText(String.format(context.getResources().getString(R.string.str_unlockdialog), genderPronoun));
	}

	/**
	 * Requests only nsId's profile. The reply is handled in requestFinished, which opens the
	 * editor without dismissing this dialog.
	 */
	private void requestProfile() {
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_queryUserProfile");
		params.put("nvshenIds", nsId);
		params.put("dependOnMe", "NO");
		RequestManager.getInstance().requestPost(params, this);
		DialogUtils.launchDialogProgress((Activity) context);
	}

	private void openClockEditor() {
		Intent intent = new Intent(context, ClockEditNSActivity.class);
		intent.putExtra("userProfile", profile);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wakeupme:  //启动闹钟
			// Without a profile, the click only starts the fetch; the dismiss and analytics event
			// below are skipped on this path.
			if (profile == null)
			{
				requestProfile();
				break;
			}

			openClockEditor();
			dismiss();
			
			Analytics.onEvent(context, "ns_e_xhh_homewall_hasring_unlock_wakeupme");
			break;
		case R.id.tv_forceunlock:  //立即解锁
			if(from ==0){
				Analytics.onEvent(context, "ns_e_tulum_event_unlockring");
			}else if(from == 1){  //首页
				Analytics.onEvent(context,"ns_e_xhh_homewall_hasring_unlock_forcelock");  //点击强制解锁
			}
			requestUnlock();
			break;
		default:
			break;
		}
	}

	// 确认购买
	private void confirmPayment(final String orderRingToken, final Price price) {
		// 弹框确定，然后发请求调用xhh_payOrder花费神币
		String contentString = context.getResources().getString(R.string.str_unlockdialog2);
		// Falls back to "10" when the price carries no nb; for example, an empty nb gives a prompt
		// built with 10.
		contentString = String.format(contentString, !TextUtils.isEmpty(price.nb) ? price.nb : "10");
		DialogUtils.showAlertDialog(context, "提示", contentString, "确认", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button pays; cancel does nothing and leaves this dialog open.
				payOrder(orderRingToken, price);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	
	// 解锁请求
	private void requestUnlock() {
		DialogUtils.launchDialogProgress((Activity) context);
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_unlock");
		params.put("ringId", ringModel.ringId);
		RequestManager.getInstance().requestPost(params, this);
	}

	// 购买
	private void payOrder(String orderRingToken, final Price price) {
		DialogUtils.launchDialogProgress((Activity) context);
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_payOrder");
		params.put("orderRingToken", orderRingToken);
		params.put("ringId", ringModel.ringId);
		params.put("priceId", price.priceId);

		RequestManager.getInstance().requestPost(params, this);
	}

	/**
	 * Dispatches on the operationType stored in the request params, so one callback serves all
	 * three requests. Each branch runs after the progress dialog is cancelled.
	 */
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		DialogUtils.cancelDialogProgress();
		String oprationType = (String) requestParams.get("operationType");
		if ("xhh_unlock".equals(oprationType)) {
			//解锁，返回价格和orderRingToken, 确认后调用xhh_payOrder
			Price price = new Price(JsonUtils.getJSONObject(jsonObject, "price"));
			
			String orderRingToken = JsonUtils.getString(jsonObject, "orderRingToken");
			confirmPayment(orderRingToken, price);
		} else if ("xhh_payOrder".equals(oprationType)) {
			String balance = JsonUtils.getString(jsonObject, "balance");
			updateBalance(balance);
			// The listener must be non-null here. It receives the same ringModel passed in, after
			// the balance is stored.
			listener.onGetNewRing(ringModel);
			dismiss();
		} else if ("xhh_queryUserProfile".equals(oprationType)) {
			XhhQueryUserProfileModel xModel = new XhhQueryUserProfileModel(jsonObject);
			UserProfileAbridgedItem upai = null;
			// Only the first returned profile is used. An empty list leaves upai null, and the
			// click has no further effect.
			if (xModel.userProfileList.size() > 0)
				upai = xModel.userProfileList.get(0);
			
			if (upai != null){
				// A fresh UserProfileItemNvShen gets six copied fields while the rest keep their
				// defaults, and it is kept for later clicks.
				profile = new UserProfileItemNvShen();
				
				profile.avatar = upai.avatar;
				profile.gender = upai.gender;
				profile.level = upai.level;
				profile.nick = upai.nick;
				profile.nsId = upai.nsId;
				profile.wakeupNo = upai.wakeupNo;
				
				openClockEditor();
			}
		}
	}
	
	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
		// resultStatus is read from the request params, while the operation type below is read
		// from getUrlParams.
		String code = (String) requestParams.get("resultStatus");
		if (requestParams.getUrlParams().get("operationType").equals("xhh_payOrder")) {
			if ("318".equals(code)) {// 转到充值界面
				context.startActivity(new Intent(context, MoneyExchangeActivity.class));
				dismiss();
			}
		}
		else
		{
			dismiss();
		}
	}

	/**
	 * An empty or null balance changes nothing. Otherwise the balance is written to the current
	 * user, saved through setUser, and shown in MoneyExchangeActivity's moneyText when that
	 * instance and view exist.
	 */
	private void updateBalance(String balance) {
		if (!TextUtils.isEmpty(balance)) {
			CurrentUser current = AppApplication.getInstance().getCurrentUser();
			if (current != null) {
				current.nb = balance;
				AppApplication.getInstance().setUser(current);
			}
			if (MoneyExchangeActivity.instance != null && MoneyExchangeActivity.instance.moneyText != null) {
				MoneyExchangeActivity.instance.moneyText.setText(balance);
			}
		}
	}
}
