/*
 * Shows three mutually exclusive radio buttons for a message setting and keeps them in step with
 * the server. On start, a "msgSetting" request behind a progress dialog fetches the current flag
 * and checks the matching button. Each onSettingNClick handler checks its own button, clears the
 * other two and posts "updateMsgSetting" with flag "0", "1" or "2". Only the fetch response
 * changes the buttons. Other responses and failures just dismiss the dialog, with a toast for a
 * non-empty error.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.JsonUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 隐私设置
 */
public class PrivacyActivity extends BaseActivity implements JsonRequestCallback {
	private RadioButton setting0Button;
	private RadioButton setting1Button;
	private RadioButton setting2Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_text)).setText("隐私设置");

		setting0Button = (RadioButton)findViewById(R.id.radio0);
		setting1Button = (RadioButton)findViewById(R.id.radio1);
		setting2Button = (RadioButton)findViewById(R.id.radio2);
		
		requestSettings();
	}
	
	private void requestSettings() {
		RequestParams params = new RequestParams();
		params.put("operationType", "msgSetting");
		DialogUtils.launchDialogProgress(this);
		RequestManager.getInstance().requestPost(params, this);
	}
	
	/**
	 * Sent without a progress dialog. The buttons already show the new choice before the server
	 * replies, and nothing here reverts them if the request fails.
	 */
	private void updateSetting(String flag) {
		RequestParams params = new RequestParams();
		params.put("operationType", "updateMsgSetting");
		params.put("flag", flag);
		RequestManager.getInstance().requestPost(params, this);
	}

	/**
	 * Has no caller in this class. The public signature taking a View matches what a layout
	 * onClick attribute needs.
	 */
	public void onSetting0Click(View v) {
		setting0Button.setChecked(true);
		setting1Button.setChecked(false);
		setting2Button.setChecked(false);
		updateSetting("0");
	}

	public void onSetting1Click(View v) {
		setting0Button.setChecked(false);
		setting1Button.setChecked(true);
		setting2Button.setChecked(false);
		updateSetting("1");
	}

	public void onSetting2Click(View v) {
		setting0Button.setChecked(false);
		setting1Button.setChecked(false);
		setting2Button.setChecked(true);
		updateSetting("2");
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		// Runs for update responses too, although only the fetch launched a dialog.
		DialogUtils.cancelDialogProgress();
		String operationType = (String)requestParams.get("operationType");
		
		if("msgSetting".equals(operationType)){
			String flag = JsonUtils.getString(jsonObject, "flag");
			// Any flag other than "1" or "2", including a missing one, checks the first button.
			if ("1".equals(flag)) {
				setting0Button.setChecked(false);
				setting1Button.setChecked(true);
				setting2Button.setChecked(false);
			} else if ("2".equals(flag)) {
				setting0Button.setChecked(false);
				setting1Button.setChecked(false);
				setting2Button.setChecked(true);
			}else{
				setting0Button.setChecked(true);
				setting1Button.setChecked(false);
				setting2Button.setChecked(false);
			}
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		if (!TextUtils.isEmpty(errorStr)) {
			Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		}
		DialogUtils.cancelDialogProgress();
	}
}
