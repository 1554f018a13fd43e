/*
 * Loads the price options for a ring version, lets the user choose one, then uploads the ring's
 * details with that price and returns to the main tab carrying the release data. Both requests
 * report to one callback, which tells them apart by object identity against the stored
 * priceListParams and uploadParams, so those fields must hold the exact instances that were
 * posted. All details come from the starting intent; pathName, imagePath and isShareWeibo are only
 * passed along.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingPriceModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RingPriceAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.DialogUtils;

public class ReleasePriceActivity extends BaseActivity implements JsonRequestCallback {
    private RingPriceAdapter priceAdapter;
    private RequestParams priceListParams;
    private RequestParams uploadParams;
    /**是否是音频，true为音频，视频为false*/
    private boolean audioFlag;
    private int ringVersion;
    private String comment;
    /**摘要*/
    private String digest;
    private int coverNum;
    private String pathName;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_price);
        View view = findViewById(R.id.title_back);
        view.setVisibility(View.VISIBLE);

        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(R.string.release_ring);

        Button button = (Button) findViewById(R.id.title_button);
        button.setVisibility(View.VISIBLE);
        button.setText(getString(R.string.finish));

        ListView listView = (ListView) findViewById(R.id.listview);
        priceAdapter = new RingPriceAdapter(ReleasePriceActivity.this,
                new ArrayList<RingPriceModel>());
        listView.setAdapter(priceAdapter);

        // Missing extras fall back to false, 0 or null.
        audioFlag = getIntent().getBooleanExtra("audio", false);
        ringVersion = getIntent().getIntExtra("type", 0);
        comment = getIntent().getStringExtra("comment");
        digest = getIntent().getStringExtra("digest");
        coverNum = getIntent().getIntExtra("coverNum", 0);
        pathName = getIntent().getStringExtra("pathName");
        imagePath = getIntent().getStringExtra("imagePath");

        priceListParams = new RequestParams();
        priceListParams.put("operationType", "queryPriceList");
        // The version is sent as a string, and the reply is matched by this instance in
        // requestFinished.
        priceListParams.put("ringVersion", String.valueOf(ringVersion));

        DialogUtils.launchDialogProgress(ReleasePriceActivity.this);
        RequestManager.getInstance().requestPost(priceListParams, ReleasePriceActivity.this);
    }

    @Override
    public void onRightClick(View v) {
        // An empty price means no option is chosen, so no upload is sent.
        String price = priceAdapter.getPrice();
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(ReleasePriceActivity.this, "请设置发布价格", Toast.LENGTH_SHORT).show();
        } else {
            // A new instance is made on every tap, and the field is updated so the identity check
            // matches the latest upload.
            uploadParams = new RequestParams();
            uploadParams.put("operationType", "uploadRing");
            uploadParams.put("ringVersion", String.valueOf(ringVersion));
            // 设置版本号
            uploadParams.put("ringVersionCode", String.valueOf(ringVersion));
            // ringType is 1 for audio and 0 for video; the version is sent a second time below,
            // and the single digest fills both converDigest and ringDigest.
            uploadParams.put("ringType", audioFlag ? "1" : "0");
            uploadParams.put("ringComment", comment);
            uploadParams.put("converDigest", digest);
            uploadParams.put("ringDigest", digest);
            uploadParams.put("price", price);
            uploadParams.put("converNum", String.valueOf(coverNum));

            DialogUtils.launchDialogProgress(ReleasePriceActivity.this);
            RequestManager.getInstance().requestPost(uploadParams, ReleasePriceActivity.this);
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // Uses reference comparison, so an equal but separate params object would match neither
        // branch.
        if (requestParams == priceListParams) {
            JSONArray array = JsonUtils.getJSONArray(jsonObject, "priceList");
            // An empty or missing priceList leaves the adapter unchanged.
            if (array != null && array.length() > 0) {
                List<RingPriceModel> result = new ArrayList<RingPriceModel>();
                // Only the first option whose enable value is yes, in any case, is preselected;
                // for example, no, YES, yes marks only the second.
                boolean selected = true;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = JsonUtils.getJSONObject(array, i);
                    if (object != null) {
                        RingPriceModel price = new RingPriceModel(object);
                        if (!TextUtils.isEmpty(price.enable)
                                && "yes".equals(price.enable.toLowerCase()) && selected) {
                            price.isSelect = true;
                            selected = false;
                        }
                        result.add(price);
                    }
                }
                priceAdapter.setRingPriceList(result);
            }
        } else if (requestParams == uploadParams) {
            // With CLEAR_TOP, an existing main tab instance is brought forward and the screens
            // above it, including this one, are closed.
            Intent intent = new Intent(ReleasePriceActivity.this, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("digest", digest);
            intent.putExtra("type", ringVersion);
            intent.putExtra("audio", audioFlag);
            intent.putExtra("pathName", pathName);
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("release", true);
            intent.putExtra("isShareWeibo", getIntent().getBooleanExtra("isShareWeibo", false));

            startActivity(intent);
            AppApplication.enableLog = true;
        }
        // Dismissed after either branch, and also when the reply matches neither request.
        DialogUtils.cancelDialogProgress();
    }

    @Override
    public void requestFailed(RequestParams requestParams,String errorStr) {
        DialogUtils.cancelDialogProgress();
        // The error text is shown even when it is empty.
        Toast.makeText(ReleasePriceActivity.this, errorStr, Toast.LENGTH_SHORT).show();
    }
}
