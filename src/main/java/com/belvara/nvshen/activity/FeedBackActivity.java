package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.LimitTextWatcher;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements JsonRequestCallback {
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("意见反馈");
        Button button = (Button) findViewById(R.id.title_button);
        button.setVisibility(View.VISIBLE);
        button.setText("提交");

        contentEdit = (EditText) findViewById(R.id.edit);
        contentEdit.addTextChangedListener(new LimitTextWatcher(contentEdit, 500, (TextView) findViewById(R.id.remain)));
    }

    @Override
    public void onRightClick(View view) {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("operationType", "feedBack");
        params.put("content", content);
        DialogUtils.launchDialogProgress(this);
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        DialogUtils.cancelDialogProgress();
        Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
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
