package com.belvara.nvshen.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.KeyboardUtils;
import unnamed.LimitTextWatcher;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 发布动态：文字加一张图片。调用方用 "onlyText" 打开纯文字发布，或用 "path" 带入已压缩的图片；
 * 发布成功后以 RESULT_OK 返回，调用方据此刷新列表。
 */
public class EventReleaseActivity extends BaseActivity implements JsonRequestCallback {
    private static final int REQUEST_ALBUM = 0;
    private EditText contentEdit;
    private ImageView photoView;
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_release);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("发布动态");
        Button button = (Button) findViewById(R.id.title_button);
        button.setVisibility(View.VISIBLE);
        button.setText("发布");

        contentEdit = (EditText) findViewById(R.id.edit);
        contentEdit.addTextChangedListener(new LimitTextWatcher(contentEdit, 140, (TextView) findViewById(R.id.remain)));
        photoView = (ImageView) findViewById(R.id.photo);
        if (getIntent().getBooleanExtra("onlyText", false)) {
            photoView.setVisibility(View.GONE);
        } else {
            setPhoto(getIntent().getStringExtra("path"));
        }
    }

    private void setPhoto(String path) {
        photoPath = path;
        if (!TextUtils.isEmpty(path)) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    /** 点击图片从相册重新选择 */
    public void onPhotoClick(View view) {
        KeyboardUtils.startAlbumActivity(this, REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                setPhoto(KeyboardUtils.thumbnailCompress2File(this, uri,
                        getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
            }
        }
    }

    @Override
    public void onRightClick(View view) {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(photoPath)) {
            Toast.makeText(this, "说点什么吧", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("operationType", "pubFeed");
        params.put("content", content);
        if (!TextUtils.isEmpty(photoPath)) {
            params.put("pic", new RequestParams.FileWrapper(photoPath, "png"));
        }
        KeyboardUtils.hideKeyboard(this);
        DialogUtils.launchDialogProgress(this);
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        DialogUtils.cancelDialogProgress();
        Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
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
