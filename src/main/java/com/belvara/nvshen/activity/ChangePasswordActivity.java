/*
 * Changes the password from three fields. onChangePassword checks them in order and shows a toast
 * for the first problem only. If all pass, it sends updatePassword with the old and new passwords
 * encrypted. A successful response shows a confirmation and finishes; a failed one shows the
 * server's error if it is non-empty.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;

import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.KeyboardUtils2;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class ChangePasswordActivity extends BaseActivity implements TextView.OnEditorActionListener, JsonRequestCallback {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        
        oldPwdEdit = (EditText) findViewById(R.id.old_passwd);
        newPwdEdit = (EditText) findViewById(R.id.new_passwd);
        confirmPwdEdit = (EditText) findViewById(R.id.new_passwd_confirm);

        // Only the confirm field gets this listener, and Done there just hides the keyboard; it
        // does not submit.
        confirmPwdEdit.setOnEditorActionListener(this);
        
        View topleft = findViewById(R.id.title_back);
        topleft.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("修改密码");
	}

	/**
	 * Public with a View parameter so it can serve as a layout onClick handler. Example: old "abc"
	 * and new "abc" stop at "新密码和原密码相同" before the confirm field is checked.
	 */
	public void onChangePassword(View v) {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String newPwdConfirm = confirmPwdEdit.getText().toString();

        if (TextUtils.isEmpty(oldPwd)) {
            DialogUtils.showShortToast(context, "请输入当前密码");
        } else if (TextUtils.isEmpty(newPwd)) {
            DialogUtils.showShortToast(context, "请输入新密码");
        } else if (newPwd.equals(oldPwd)) {
            DialogUtils.showShortToast(context, "新密码和原密码相同");
        } else if (TextUtils.isEmpty(newPwdConfirm)) {
            DialogUtils.showShortToast(context, "请再次输入新密码");
        } else if (!newPwd.equals(newPwdConfirm)) {
            DialogUtils.showShortToast(context, "两次输入的密码不匹配，请重新输入新密码");
        } else {
            DialogUtils.launchDialogProgress(this);
            RequestParams params = new RequestParams();
            params.put("operationType", "updatePassword");
            // Both values go through CryptoUtils.encrypt; the confirm value is only compared and
            // is never sent.
            params.put("lastPwd", CryptoUtils.encrypt(oldPwd));
            params.put("newPwd", CryptoUtils.encrypt(newPwd));            
            RequestManager.getInstance().requestPost(params, this);
        }
    }
	
	@Override
	public boolean onEditorAction(TextView textView, int keyId, KeyEvent event) {
		switch (keyId) {
			case EditorInfo.IME_ACTION_DONE:
				KeyboardUtils2.hideSoftKeyboard(context, getWindow().getCurrentFocus());
				break;
			default:
				break;
		}
  	
		// True consumes every editor action, not only Done.
		return true;
	}

	@Override
	public void requestFinished(RequestParams params, JSONObject result) {
		DialogUtils.cancelDialogProgress();
		// The toast is shown before finish so it can use the activity context.
		DialogUtils.showShortToast(context, "密码修改成功");
		finish();
	}

	@Override
	public void requestFailed(RequestParams params, String error) {
		DialogUtils.cancelDialogProgress();
        // An empty error string only dismisses the progress dialog, with no toast.
        if(!TextUtils.isEmpty(error)) {
            Toast.makeText(ChangePasswordActivity.this, error, Toast.LENGTH_SHORT).show();
        }
	}		
}
