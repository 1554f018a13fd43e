/*
 * Takes the new password twice, checks it, and posts a forgetPassword request with the encrypted
 * mobile and password plus the token handed over by the previous screen. On success it returns to
 * LoginActivity, and on failure it shows the server's error.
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

import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements JsonRequestCallback {

    private EditText pwdEdit;
    private EditText confirmPwdEdit;

    private String mobile;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd);

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.reset_pwd);

        pwdEdit = (EditText) findViewById(R.id.pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd);

        // Both come from the launching intent: token is sent back unchanged as registerToken, and
        // mobile is encrypted before sending.
        token = getIntent().getStringExtra("token");
        mobile = getIntent().getStringExtra("mobile");
    }

    @Override
    public void requestFinished(RequestParams params, JSONObject response) {
        DialogUtils.cancelDialogProgress();

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP finishes the screens above an existing LoginActivity, so the reset flow is
        // removed from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void requestFailed(RequestParams params, String error) {
        DialogUtils.cancelDialogProgress();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    public void onNextClick(View view) {
        String pwd = pwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();
        // Checks run in order and stop at the first failure: empty new password, empty
        // confirmation, mismatch, then length. For example, a matching "abc12" passes the first
        // three and fails the six-character minimum.
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confirmPwd)) {
            Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
        }  else if (!pwd.equals(confirmPwd)) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        }else if (pwd.length() < 6) {
            Toast.makeText(this, "新密码长度至少6位", Toast.LENGTH_SHORT).show();
        }else {
            RequestParams params = new RequestParams();
            params.put("operationType", "forgetPassword");
            // Mobile and password both go through CryptoUtils.encrypt before they are put in the
            // request.
            params.put("mobile", CryptoUtils.encrypt(mobile));
            params.put("newPwd", CryptoUtils.encrypt(pwd));
            params.put("registerToken", token);

            DialogUtils.launchDialogProgress(this);
            RequestManager.getInstance().requestPost(params, this);
        }
    }
}
