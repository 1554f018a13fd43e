/*
 * Starts password recovery by collecting an 11-character phone number, sending it encrypted with
 * the "mobileGainPwd" operation and a progress dialog shown. On success it opens
 * InputSMSCodeActivity in "find" mode with the returned token and the plain phone number. On
 * failure it shows the server's error text.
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

import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.CryptoUtils;
import unnamed.DialogUtils;

/**
 * 用户找回密码
 * 
 */
public class FindPasswordActivity extends BaseActivity implements JsonRequestCallback
{
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd);

        View backView = findViewById(R.id.title_back);
        backView.setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.find_pwd);

        phoneEdit = (EditText) findViewById(R.id.phone_num);
    }

    /**
     * 输入手机号，点击发送短信验证码
     * 
     * @param view
     */
    public void onNextClick(View view)
    {
        final String phoneNum = phoneEdit.getText().toString();
        // Only the length is checked, so any 11 characters pass and, for example, a 10-digit entry
        // is rejected with a toast before any request.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11)
        {
            Toast.makeText(this, R.string.mobile_input_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        // Only the encrypted form is sent; the plain number is forwarded to the next screen in
        // requestFinished.
        String encryptPhoneStr = CryptoUtils.encrypt(phoneNum);
        params.put("operationType", "mobileGainPwd");
        params.put("mobile", encryptPhoneStr);

        DialogUtils.launchDialogProgress(this);
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject obj)
    {
        DialogUtils.cancelDialogProgress();

        String token = JsonUtils.getString(obj, "registerToken");
        Intent nextIntent = new Intent(this, InputSMSCodeActivity.class);
        nextIntent.putExtra("find", true);
        nextIntent.putExtra("token", token);
        // The number is read from the field again at response time, so it reflects whatever the
        // field holds when the reply arrives.
        nextIntent.putExtra("mobile", phoneEdit.getText().toString());
        startActivity(nextIntent);
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr)
    {
        DialogUtils.cancelDialogProgress();

        Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
    }
}
