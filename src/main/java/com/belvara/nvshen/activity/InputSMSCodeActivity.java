/*
 * Lets the user enter an SMS verification code, either for registration or, when the "find" extra
 * is true, for password recovery. The activity is its own Runnable on a Handler and drives a
 * 60-second countdown. The countdown keeps the resend button disabled and, halfway through, fades
 * in the third-party login options. Resend and code-check requests share one callback, and
 * requestFinished tells them apart by comparing the params object with pendingRequest. A
 * LoginObservable observer closes the screen when notified; it is removed either after its first
 * notification or in onDestroy.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.util.loginregister.ThirdLoginActivity;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import unnamed.EventUploader;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils2;
import unnamed.LoginObservable;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class InputSMSCodeActivity extends ThirdLoginActivity implements
		JsonRequestCallback, Runnable {

	private EditText codeEdit;
	private Button sendButton;

	private String registerToken;
	private String mobile;

	/**
	 * Created on the main thread, so run() executes there and may update the button.
	 */
	private Handler handler = new Handler();
	private int countdown;

	private boolean isFind;

	private RequestParams pendingRequest;

	private FinishObserver finishObserver;

	private ThirdLoginViews thirdViews = new ThirdLoginViews();

	class ThirdLoginViews {
		View thirdLayout;
		View thirdIcons;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_smscode);

		View backBtn = findViewById(R.id.title_back);
		backBtn.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.register_input_smscode);

		codeEdit = (EditText) findViewById(R.id.sms_code);
		registerToken = getIntent().getStringExtra("token");
		isFind = getIntent().getBooleanExtra("find", false);
		mobile = getIntent().getStringExtra("mobile");
		sendButton = (Button) findViewById(R.id.send);

		thirdViews.thirdLayout = findViewById(R.id.third);
		thirdViews.thirdIcons = findViewById(R.id.thirdIcons);

		// The resend button is disabled for the first 60 seconds as soon as the screen opens.
		startCountdown();

		finishObserver = new FinishObserver();
		LoginObservable.get().addObserver(finishObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateThirdLoginVisibility();
	}

	@Override
	protected void onDestroy() {
		// Removed here too, in case no notification ever arrived, so the observable stops
		// referencing this activity.
		LoginObservable.get().deleteObserver(finishObserver);
		super.onDestroy();
	}

	/**
	 * WeChat and QQ buttons are hidden when their apps are not installed. Running this from
	 * onResume picks up an install made while the screen was in the background. The Weibo button
	 * is not checked.
	 */
	private void updateThirdLoginVisibility() {
		boolean hasWeixin = KeyboardUtils2.existPackageInSystem(this,
				"com.tencent.mm");

		findViewById(R.id.weixinLogin).setVisibility(
				hasWeixin ? View.VISIBLE : View.GONE);

		boolean hasQQ = KeyboardUtils2.existPackageInSystem(this,
				"com.tencent.mobileqq");

		findViewById(R.id.qqLogin).setVisibility(
				hasQQ ? View.VISIBLE : View.GONE);
	}

	public void onWeixinLogin(View view) {
		EventUploader.get().requestUploadUserEvent("click_weixin_phoneregister");
		loginWeixin();
	}

	public void onQQLogin(View view) {
		EventUploader.get().requestUploadUserEvent("click_qq_phoneregister");
		loginQQ();
	}

	public void onWeiboLogin(View view) {
		EventUploader.get().requestUploadUserEvent("click_weibo_phoneregister");
		loginWeibo();
	}

	/**
	 * Posting this runs run() at once, and each tick then reposts itself one second later. The
	 * button stays disabled until the count reaches zero, so onSendClick can only restart the
	 * countdown once the previous chain has stopped.
	 */
	private void startCountdown() {
		countdown = 60;
		sendButton.setEnabled(false);
		handler.post(this);
	}

	public void onSendClick(View view) {
		// Both branches differ only in operationType. The params object is kept so that its
		// response can be recognised in requestFinished.
		if (!isFind) {
			pendingRequest = new RequestParams();
			pendingRequest.put("operationType", "mobileRegisterAgain");
			pendingRequest.put("registerToken", registerToken);

			DialogUtils.launchDialogProgress(this);
			RequestManager.getInstance().requestPost(pendingRequest, this);

		} else {
			pendingRequest = new RequestParams();
			pendingRequest.put("operationType", "mobileGainPwdAgain");
			pendingRequest.put("registerToken", registerToken);

			DialogUtils.launchDialogProgress(this);
			RequestManager.getInstance().requestPost(pendingRequest, this);
		}

		startCountdown();
	}

	public void onNextClick(View view) {
		String code = codeEdit.getText().toString();
		// An empty code only shows a toast, and no request is sent.
		if (!TextUtils.isEmpty(code)) {
			RequestParams params = new RequestParams();
			params.put("operationType", "queryCheckCode");
			params.put("registerToken", registerToken);
			params.put("code", code);

			DialogUtils.launchDialogProgress(this);
			RequestManager.getInstance().requestPost(params, this);

		} else {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void run() {
		// Starting from 60, the button shows 60 down to 1 and then 0 over 61 ticks, roughly 60
		// seconds. The value is checked before it is decremented, so the third-party login shows
		// on the tick that displays 30.
		String str = "重新发送 " + countdown + "'";
		sendButton.setText(str);
		if (countdown > 0) {
			// 倒计时过半时显示第三方登录
			if (countdown == 30) {
				showThirdLogin();
			}

			countdown--;
			handler.postDelayed(this, 1000);
		} else {
			sendButton.setText("重新发送");
			sendButton.setEnabled(true);
		}
	}

	private void showThirdLogin() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.fade_enter);
		// One Animation instance is shared so both views fade in together.
		thirdViews.thirdLayout.setAnimation(animation);
		thirdViews.thirdIcons.setAnimation(animation);

		thirdViews.thirdLayout.setVisibility(View.VISIBLE);
		thirdViews.thirdIcons.setVisibility(View.VISIBLE);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject json) {
		DialogUtils.cancelDialogProgress();

		// Any response other than the resend request is treated as a successful code check. The
		// activity is not finished here; it closes when the login observable notifies.
		if (requestParams != pendingRequest) {
			if (!isFind) {
				registerToken = JsonUtils.getString(json, "registerToken");
				Intent intent1 = new Intent(this, RegisterFinishActivity.class);
				intent1.putExtra("token", registerToken);
				intent1.putExtra("isMobile", true);
				startActivity(intent1);

			} else {

				String temptoken = JsonUtils.getString(json, "registerToken");
				Intent intent2 = new Intent(this, ResetPasswordActivity.class);
				intent2.putExtra("token", temptoken);
				intent2.putExtra("mobile", mobile);
				startActivity(intent2);
			}

		} else {
			Toast.makeText(this, "验证码已发出," + "您马上就能收到短信", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();

		// A failed request does not stop a countdown already restarted by onSendClick.
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
	}

	class FinishObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			// The observer removes itself first so it acts only once. The later deleteObserver
			// call in onDestroy is then a no-op.
			LoginObservable.get().deleteObserver(this);

			finish();
		}
	}
}
