package com.belvara.nvshen.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RecordModel;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.DialogUtils;
import unnamed.DrawableUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.LimitTextWatcher;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 发布语音铃音，与 VideoReleaseActivity 同一流程但没有封面（ringType "1"）：
 * "df"（叫醒指定的人）直接上传文件和铃音信息；有 "record"（定制订单）时以 "dz" 提交后到 MineReleaseActivity
 * 上传文件；其它情况填写描述后到 ReleasePricePrivateActivity 选择公开或私有。
 */
public class AudioReleaseActivity extends BaseActivity implements JsonRequestCallback {
    private String pathName;
    private String ringVersion;
    private String ringDigest;
    private String buyerIds;
    private RecordModel record;
    private int type;
    private EditText commentEdit;
    private MediaPlayer player;

    /** 图片的EXIF旋转角度 */
    public static int readPictureDegree(String path) {
        return DrawableUtils.readPictureDegree(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_release);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.release_ring);
        Button button = (Button) findViewById(R.id.title_button);
        button.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        pathName = intent.getStringExtra("pathName");
        ringVersion = intent.getStringExtra("ringVersionNeo");
        buyerIds = intent.getStringExtra("buyerIds");
        type = intent.getIntExtra("type", 0);
        Serializable s = intent.getSerializableExtra("record");
        if (s instanceof RecordModel) {
            record = (RecordModel) s;
        }
        ringDigest = record != null ? AppApplication.getInstance().getCurrentUser().nsId + "-" + System.currentTimeMillis() / 1000
                : UUID.randomUUID().toString();

        commentEdit = (EditText) findViewById(R.id.edit);
        commentEdit.addTextChangedListener(new LimitTextWatcher(commentEdit, 140, (TextView) findViewById(R.id.remain)));
        if ("df".equals(ringVersion)) {
            button.setText(getString(R.string.finish));
            commentEdit.setVisibility(View.GONE);
        } else {
            button.setText(getString(R.string.next));
        }
    }

    public void onPlayClick(View view) {
        if (player != null) {
            stopAudio();
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(pathName);
            player.prepare();
            player.start();
        } catch (Exception e) {
            stopAudio();
        }
    }

    private void stopAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        stopAudio();
        super.onPause();
    }

    @Override
    public void onRightClick(View v) {
        String comment = commentEdit.getText().toString();
        if ("df".equals(ringVersion)) {
            RequestParams params = new RequestParams();
            params.put("operationType", "uploadRingFile");
            params.put("ring", new RequestParams.FileWrapper(pathName, "amr"));
            params.put("ringDigest", ringDigest);
            params.put("ringVersionNeo", ringVersion);
            DialogUtils.launchDialogProgress(this);
            RequestManager.getInstance().requestPost(params, this);
        } else if (TextUtils.isEmpty(comment)) {
            Toast.makeText(this, "铃音描述不能为空", Toast.LENGTH_SHORT).show();
        } else if (record != null) {
            RequestParams params = new RequestParams();
            params.put("operationType", "uploadRing2");
            params.put("ringType", "1");
            params.put("ringComment", comment);
            params.put("ringDigest", ringDigest);
            params.put("ringVersionNeo", "dz");
            params.put("coverNum", "0");
            params.put("buyerIds", TextUtils.isEmpty(record.buyerId) ? "" : record.buyerId);
            params.put("ringInstance", TextUtils.isEmpty(record.orderNo) ? "" : record.orderNo);
            DialogUtils.launchDialogProgress(this);
            RequestManager.getInstance().requestPost(params, this);
        } else {
            Intent intent = new Intent(this, ReleasePricePrivateActivity.class);
            intent.putExtra("audio", true);
            intent.putExtra("type", type);
            intent.putExtra("ringVersionNeo", ringVersion);
            intent.putExtra("digest", ringDigest);
            intent.putExtra("comment", comment);
            intent.putExtra("pathName", pathName);
            startActivity(intent);
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        String op = (String) requestParams.get("operationType");
        String neo = (String) requestParams.get("ringVersionNeo");
        if ("uploadRingFile".equals(op)) {
            RequestParams params = new RequestParams();
            params.put("operationType", "uploadRing2");
            params.put("ringType", "1");
            params.put("ringDigest", ringDigest);
            params.put("ringVersionNeo", "df");
            params.put("coverNum", "0");
            params.put("buyerIds", buyerIds);
            RequestManager.getInstance().requestPost(params, this);
            return;
        }
        DialogUtils.cancelDialogProgress();
        String mission = JsonUtils.getString(jsonObject, "mission");
        if (!TextUtils.isEmpty(mission)) {
            Toast.makeText(this, mission, Toast.LENGTH_SHORT).show();
        }
        Intent intent;
        if ("dz".equals(neo)) {
            intent = new Intent(this, MineReleaseActivity.class);
            intent.putExtra("digest", ringDigest);
            intent.putExtra("type", type);
            intent.putExtra("audio", true);
            intent.putExtra("ringVersionNeo", neo);
            intent.putExtra("pathName", pathName);
        } else {
            // "df" 完成：回到发起页，附近和闹钟页都回到主界面
            Class<?> callbackClass = (Class<?>) getIntent().getSerializableExtra("callbackClassName");
            if (callbackClass == null || callbackClass == ClockActivity.class || callbackClass == NearByActivity.class) {
                if (callbackClass == NearByActivity.class) {
                    AppPreferences.saveForNearby3Refersh(this, buyerIds);
                }
                callbackClass = MainTabActivity.class;
            }
            intent = new Intent(this, callbackClass);
            if (TextUtils.isEmpty(mission)) {
                boolean female = getIntent().getBooleanExtra("isFemale", false);
                Toast.makeText(this, female ? R.string.alarmhe_success_female : R.string.alarmhe_success_male, Toast.LENGTH_LONG).show();
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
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
