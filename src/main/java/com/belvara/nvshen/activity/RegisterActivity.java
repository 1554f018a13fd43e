/*
 * The first step of phone registration. It accepts an 11-character phone entry, encrypts it with
 * CryptoUtils and posts "mobileRegister". A success response opens InputSMSCodeActivity, passing
 * the "registerToken" value as the "token" extra. The activity also observes LoginObservable so
 * that it finishes itself when an update is broadcast, and it unregisters in onDestroy.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.DialogUtils;
import unnamed.JsonUtils;
import unnamed.LoginObservable;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements JsonRequestCallback {
	private EditText phoneInput;
	/**
	 * Kept in a field so onDestroy can remove the same instance that onCreate added.
	 */
	private FinishOnUpdateObserver finishObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_text)).setText(R.string.register);

		phoneInput = (EditText)findViewById(R.id.phone_num);
		
		finishObserver = new FinishOnUpdateObserver();
		LoginObservable.get().addObserver(finishObserver);
	}

	@Override
	protected void onDestroy() {
		// This covers the case where no update ever arrived. java.util.Observable ignores the
		// removal of an observer that the update handler has already removed.
		LoginObservable.get().deleteObserver(finishObserver);
		super.onDestroy();
	}

	public void onNextClick(View v) {
		String mobile = phoneInput.getText().toString().trim();
		if(!TextUtils.isEmpty(mobile)){
			// Only the trimmed length is checked. A 10-character entry gets the error toast, and
			// the characters are not checked to be digits.
			if(mobile.length() == 11){
				RequestParams requestParams = new RequestParams();
				// The plain number is replaced before it goes into the params, so only the
				// encrypted form is sent.
				mobile = CryptoUtils.encrypt(mobile);
				requestParams.put("operationType", "mobileRegister");
				requestParams.put("mobile", mobile);
				DialogUtils.launchDialogProgress(this);
				RequestManager.getInstance().requestPost(requestParams, this);
			}else{
				Toast.makeText(this, R.string.mobile_input_error, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, R.string.mobile_input_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		DialogUtils.cancelDialogProgress();
		// Every successful response opens the SMS code screen. The token is passed on as whatever
		// JsonUtils returns for "registerToken".
		String registerToken = JsonUtils.getString(jsonObject, "registerToken");
		Intent intent = new Intent(RegisterActivity.this, InputSMSCodeActivity.class);
		intent.putExtra("token", registerToken);
		startActivity(intent);
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		// Unlike the other screens here, the toast is shown even for an empty error string.
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This is an inner class, so it keeps this activity referenced until an update arrives or the activity is destroyed.
	 */
	class FinishOnUpdateObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			// Unregisters before finishing so later broadcasts skip the finished activity.
			// Observable notifies from a copied array, so removing during update is allowed.
			LoginObservable.get().deleteObserver(this);
			RegisterActivity.this.finish();
		}
		
	}
}
