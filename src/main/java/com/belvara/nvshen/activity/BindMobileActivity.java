/*
 * Binds a mobile number through three server operations that share one callback: step 1 requests a
 * code, a checksum operation asks again, and step 2 submits the code. The get-code button sends
 * step 1 until that succeeds and the checksum operation after that. Both of them, on success,
 * start a 60-second countdown that the activity runs itself as a Runnable on its Handler. The
 * phone number is trimmed, must be 11 characters, and is encrypted before sending. A successful
 * step 2 returns the plain number as the activity result and finishes.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;

import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener, JsonRequestCallback, Runnable {
    private EditText  phoneEdit;
    private EditText  checkCodeEdit;
    private Button getCodeButton;
    private Button bindButton;     
    /**
     * Created on the main thread when the activity is constructed; run() reposts itself here for
     * each tick.
     */
    private Handler handler = new Handler();
    /**
     * Remaining seconds, set to 60 by startCountdown and decremented once per tick in run().
     */
    private int countdownSeconds;
    /**
     * Set to false only when step 1 succeeds, and never set back.
     */
    boolean isFirstStep = true;
    /**
     * The trimmed plain number from the last validatePhone call; the server gets the encrypted
     * form, while the caller gets this value on a successful bind.
     */
    String  phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.bind_mobile);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.mobile_bind);
        
        phoneEdit	= (EditText)findViewById(R.id.et_phonenum);
        checkCodeEdit = (EditText)findViewById(R.id.et_checknum);
        getCodeButton = (Button)findViewById(R.id.btn_getchecknum);
        bindButton = (Button)findViewById(R.id.btn_bind);
        
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);           
    }

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_getchecknum:	
			// The first tap sends step 1; once that has succeeded, later taps send the checksum
			// operation.
			if(isFirstStep) {
				requestCheckCode();
			} else {
				submitCheckCode();
			}
			break;
		case R.id.btn_bind:
			submitBind();
			break;
		default:
			break;
		}
	}
	
	private void submitBind() {
        String checksum = checkCodeEdit.getText().toString(); 
        // The phone is validated, and may show its own toast, before the code is checked; the
        // request goes out only when the code is non-empty and the encrypted phone is present.
        String mobile = validatePhone();
        if(TextUtils.isEmpty(checksum)) {
            Toast.makeText(BindMobileActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if(!TextUtils.isEmpty(mobile)) {
            RequestParams params = new RequestParams();
            params.put("operationType", "tulum_bindMobileStep2");
            params.put("mobileNo", mobile);
            params.put("checksum", checksum);       
            DialogUtils.launchDialogProgress(BindMobileActivity.this);
            RequestManager.getInstance().requestPost(params, this);	
        }		
	}
	
	private void requestCheckCode() {
        String mobile = validatePhone();
        if(!TextUtils.isEmpty(mobile)) {
            RequestParams params = new RequestParams();
            params.put("operationType", "tulum_bindMobileStep1");
            params.put("mobileNo", mobile);  
            DialogUtils.launchDialogProgress(BindMobileActivity.this);
            RequestManager.getInstance().requestPost(params, this);            
        }
	}
	
	private void submitCheckCode() {
        String mobile = validatePhone();
        if(!TextUtils.isEmpty(mobile)) {
            RequestParams params = new RequestParams();
            params.put("operationType", "tulum_bindMobileChecksum");
            params.put("mobileNo", mobile);  
            DialogUtils.launchDialogProgress(BindMobileActivity.this);
            RequestManager.getInstance().requestPost(params, this);             
        }				
	}
	
    /**
     * Returns null after a toast on error; otherwise it returns CryptoUtils.encrypt of the trimmed
     * input. Only the length is checked, so " 13800000000 " trims to 11 characters and passes.
     */
    private String validatePhone() {
    	String mobile = null;
        phoneNum = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(BindMobileActivity.this, R.string.mobile_input_error, Toast.LENGTH_SHORT).show();
        } else if (phoneNum.length() != 11) {
            Toast.makeText(BindMobileActivity.this, R.string.mobile_input_error2, Toast.LENGTH_SHORT).show();
        } else {
            mobile = CryptoUtils.encrypt(phoneNum);
        }
        return mobile;
    }

	@Override
	public void requestFinished(RequestParams params, JSONObject data) {
		DialogUtils.cancelDialogProgress();
		// All three requests share this callback, so the operationType parameter tells them apart.
		String oprationType = (String)params.get("operationType");
		if("tulum_bindMobileStep1".equals(oprationType)) {
			isFirstStep = false;
			startCountdown();
		} else if("tulum_bindMobileStep2".equals(oprationType)) {
			Intent intent = new Intent();
			intent.putExtra("phoneNum", phoneNum);
            setResult(RESULT_OK, intent);
			// Removes the pending countdown tick so run() no longer updates the button after
			// finish.
			handler.removeCallbacks(this);
			finish();
		} else if("tulum_bindMobileChecksum".equals(oprationType)) {
			startCountdown();
		}
	}

	@Override
	public void requestFailed(RequestParams params, String error) {
		// No countdown starts on failure, so the button stays usable for a retry unless an earlier
		// countdown is still running.
		DialogUtils.cancelDialogProgress();
        if(!TextUtils.isEmpty(error)) {
            Toast.makeText(BindMobileActivity.this, error, Toast.LENGTH_SHORT).show();
        }	
	}
	
	private void startCountdown() {
		countdownSeconds = 60;
		// Stays disabled until run() reaches zero.
		getCodeButton.setEnabled(false);
		handler.post(this);
	}
	
	@Override
	public void run() {
		// Trace: the first call shows "60s 重新获取" and reposts after 1s; after 60 delays the call at
		// 0 briefly sets "0s 重新获取", then replaces it with "重新获取" and enables the button.
		String buttonText = countdownSeconds + "s 重新获取";
		getCodeButton.setText(buttonText);
		if(countdownSeconds>0) {
			countdownSeconds--;
			handler.postDelayed(this, 1000);
		} else {
			getCodeButton.setText("重新获取");
			getCodeButton.setEnabled(true);
		}
	}
}
