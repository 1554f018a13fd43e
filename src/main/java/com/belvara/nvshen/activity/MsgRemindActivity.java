/*
 * Shows and changes the server-side switch for new-message push alerts with one toggle. Creating
 * the screen shows a progress dialog and asks the server for the current setting, and each toggle
 * change shows the dialog and sends the new value. Both replies arrive in requestFinished, which
 * routes on the operationType stored in the request params, sets the toggle and saves the value to
 * preferences. When a change fails, requestFailed flips the toggle back, using revertingSwitch so
 * the listener does not send that flip as a new request.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belvara.nvshen.R;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.DialogUtils;

public class MsgRemindActivity extends BaseActivity implements JsonRequestCallback {

	private ToggleButton toggleSwitch;

	/**
	 * True only while requestFailed flips the toggle back, so the change listener ignores that
	 * change.
	 */
	private boolean revertingSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_remind);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		TextView txtView = (TextView) findViewById(R.id.title_text);
		txtView.setText(getResources().getString(R.string.new_msg_remind));
		toggleSwitch = (ToggleButton) findViewById(R.id.on_off);
		
		requestPushSwitch();
		
		toggleSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (revertingSwitch) {
							return;
						}
						DialogUtils.launchDialogProgress(MsgRemindActivity.this);
						if (isChecked) {
							setPushSwitch("YES");
						} else {
							setPushSwitch("NO");
						}
					}
				});

	}

	private void requestPushSwitch() {
		DialogUtils.launchDialogProgress(MsgRemindActivity.this);
		RequestParams params = new RequestParams();
		params.put("operationType", "msgPushSwitch");
		RequestManager.getInstance().requestPost(params, this);
	}

	private void setPushSwitch(String on) {
		RequestParams params = new RequestParams();
		params.put("operationType", "setMsgPushSwitch");
		params.put("on", on);
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObj) {
		// 请求就绪，停止对话框
		DialogUtils.cancelDialogProgress();

		// The reply carries no type of its own, so the operation is read back from the params that
		// were sent.
		String oprationType = (String) requestParams.get("operationType");

		if ("msgPushSwitch".equals(oprationType)) {
			String aString = JsonUtils.getString(jsonObj, "on");
			applySwitchState(aString);

		} else if ("setMsgPushSwitch".equals(oprationType)) {
			// On a successful set the value that was sent is applied, not a field from the reply.
			String on = (String) requestParams.get("on");
			applySwitchState(on);
		}

	}

	/**
	 * Any value equal to "YES" in any case checks the toggle, so "yes" checks it and "NO" unchecks
	 * it; the raw string is saved as given.
	 */
	private void applySwitchState(String on) {
		toggleSwitch.setVisibility(View.VISIBLE);
		if (on.equalsIgnoreCase("YES")) {
			toggleSwitch.setChecked(true);
		} else {
			toggleSwitch.setChecked(false);
		}
		AppPreferences.saveMsg_Push(this, on);
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		if (!TextUtils.isEmpty(errorStr)) {
			Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		}
		if ("setMsgPushSwitch".equals(requestParams.get("operationType"))) {
			revertingSwitch = true;
			// Sets the opposite of what was requested: asking for "YES" and failing leaves the
			// toggle unchecked.
			toggleSwitch.setChecked(!"YES".equals(requestParams.get("on")));
			revertingSwitch = false;
		}
		DialogUtils.cancelDialogProgress();
	}

}
