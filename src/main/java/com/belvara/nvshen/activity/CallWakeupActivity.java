/*
 * Shows the server's on/off state of the wake-up call setting on a toggle and posts each user
 * change back. Both requests share one callback, which tells them apart by their "operationType"
 * parameter. A content description of "-1" on the toggle makes onCheckedChanged skip the next
 * check change once, so changes made by code are not posted. The server may ask for a mobile
 * number to be bound first, which opens a binding screen.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belvara.nvshen.R;
import com.belvara.nvshen.view.CustomToast;

import org.json.JSONObject;

import unnamed.AnimUtil;
import unnamed.BindDialog;
import unnamed.BindDialog.OnSettingListener;
import unnamed.JsonUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.DialogUtils;

public class CallWakeupActivity extends BaseActivity implements OnCheckedChangeListener, JsonRequestCallback{

    /**
     * Holds the toggle, set in onCreate before any request callback can use it.
     */
    private ToggleHolder holder = new ToggleHolder();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_wakeup);
        TextView text = (TextView) findViewById(R.id.title_text);
        text.setText(R.string.clock_wakeup_call);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        
        holder.toggle = (ToggleButton) findViewById(R.id.on_off);
        holder.toggle.setOnCheckedChangeListener(this);
        // requestFinished later applies the loaded state and makes the toggle visible.
        loadSwitchState();
    }
    
    private void loadSwitchState() {
        DialogUtils.launchDialogProgress(this);
        RequestParams params = new RequestParams();
        params.put("operationType", "fiji_telAwakeSwitch");
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String cdes = (String) buttonView.getContentDescription();
        // "-1" marks a change made by code; resetting it to "0" skips only that one change, so the
        // next user tap is posted.
        if(!("-1").equals(cdes)){
            postSwitchState(isChecked);
        }else{
            buttonView.setContentDescription("0");
        }
    }
    
	private void postSwitchState(boolean on) {
    	DialogUtils.launchDialogProgress(this);
    	RequestParams params = new RequestParams();
        params.put("operationType", "fiji_setTelAwakeSwitch");
        // requestFailed reads this "YES" or "NO" back to undo the toggle.
        params.put("on", on ? "YES" : "NO");
        RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		DialogUtils.cancelDialogProgress();
		if ("fiji_telAwakeSwitch".equals(requestParams.get("operationType"))) {
			String on = JsonUtils.getString(jsonObject, "on");
			boolean flag = "yes".equalsIgnoreCase(on);
			// setChecked only calls the listener when the state really changes, so the marker is
			// set only then; set otherwise, it would stay pending and swallow the next user tap.
			if (holder.toggle.isChecked() != flag) {
				holder.toggle.setContentDescription("-1");
			}
			holder.toggle.setChecked(flag);
			holder.toggle.setVisibility(View.VISIBLE);
			AnimUtil.alpha0to1Anim(this, holder.toggle);
		}else if("fiji_setTelAwakeSwitch".equals(requestParams.get("operationType"))){
			String bindMobile = JsonUtils.getString(jsonObject, "bindMobile");
			// The server wants a bound mobile number first, so the toggle goes back off without
			// posting and the bind dialog is offered.
			if ("yes".equalsIgnoreCase(bindMobile)) {
				holder.toggle.setContentDescription("-1");
				holder.toggle.setChecked(false);
				BindDialog dialog = new BindDialog(CallWakeupActivity.this);
				dialog.setOnClickListener(settingListener); 
				dialog.show();
			}
		}
	}
	
	OnSettingListener settingListener = new OnSettingListener() {
		@Override
		public void onSetting() {
			//启动到 绑定手机号页面
			startActivityForResult(new Intent(CallWakeupActivity.this,BindMobileActivity.class), 1001);
		}
	};

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		if("fiji_setTelAwakeSwitch".equals(requestParams.get("operationType"))){
			String on = (String)requestParams.get("on");
            // Restores the state before the failed change: a posted "YES" gives false, a posted
            // "NO" gives true.
            boolean flag =  !"yes".equalsIgnoreCase(on); //操作事变之前的 状态
            holder.toggle.setContentDescription("-1");
			holder.toggle.setChecked(flag);
		}
		if (!TextUtils.isEmpty(errorStr)) {
			CustomToast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result counts as a finished binding, whatever the request code, and turns
		// the toggle on without posting it.
		if(resultCode == RESULT_OK){
			holder.toggle.setContentDescription("-1");
			holder.toggle.setChecked(true);
		}
	}
	
    class ToggleHolder{
        ToggleButton toggle;
    }

}
