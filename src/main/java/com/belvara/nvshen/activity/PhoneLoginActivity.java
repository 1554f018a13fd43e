package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;

import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.LoginObservable;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 手机号+密码登录
 */
public class PhoneLoginActivity extends BaseActivity implements JsonRequestCallback {
    private EditText phoneEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_login);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("登录");

        phoneEdit = (EditText) findViewById(R.id.phone_num);
        passwordEdit = (EditText) findViewById(R.id.password);
    }

    public void onLoginClick(View view) {
        String mobile = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (mobile.length() != 11) {
            Toast.makeText(this, R.string.mobile_input_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("operationType", "mobileLogin");
        params.put("mobile", CryptoUtils.encrypt(mobile));
        params.put("password", CryptoUtils.encrypt(password));
        DialogUtils.launchDialogProgress(this);
        RequestManager.getInstance().requestPost(params, this);
    }

    public void onForgetClick(View view) {
        startActivity(new Intent(this, FindPasswordActivity.class));
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        DialogUtils.cancelDialogProgress();
        AppApplication.getInstance().setCookie(JsonUtils.getString(jsonObject, "cookie"));
        AppApplication.getInstance().setUser(new CurrentUser(JsonUtils.getJSONObject(jsonObject, "userProfile")));
        AppApplication.getInstance().requestFetchInstant();

        Intent intent = new Intent(this, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // 通知登录成功，登录页随之关闭
        LoginObservable.get().loginSuccess();
        finish();
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        DialogUtils.cancelDialogProgress();
        if (!TextUtils.isEmpty(errorStr)) {
            Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
        }
    }
}
