/*
 * Lets the user publish a recorded ring either publicly or privately at a price, posts an
 * uploadRing2 request, and on success returns to MainTabActivity with the ring's details. onCreate
 * reads intent extras into the digest, path, image and comment fields, and onRightClick and
 * requestFinished send them on. The selected state of publicText acts as the switch: it decides
 * which panel shows and which branch onRightClick takes. Chosen fans arrive in the public fans
 * list, which onResume turns into the buyer label and onRightClick turns into buyer IDs.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FansModel;

import java.util.List;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 发布私有铃音价格设置
 */
public class ReleasePricePrivateActivity extends BaseActivity implements JsonRequestCallback {

    /**
     * Set in onCreate and cleared in onDestroy, so it is either the live screen or null; other
     * code can reach this activity through it.
     */
    public static ReleasePricePrivateActivity instance;

    /**
     * Fans picked for a private ring. This class only reads it, never assigns it, and treats null
     * or empty as none picked.
     */
    public List<FansModel> fans;

    private EditText priceEdit;

    private TextView buyerText;

    /**
     * Sent as ringType "1" when true and "0" otherwise, and passed on to MainTabActivity.
     */
    private boolean audio;

    /**
     * Sent as both converDigest and ringDigest, and passed on to MainTabActivity after success.
     */
    private String digest;

    private String pathName;

    /**
     * Only its emptiness reaches the server: coverNum is "0" when it is null or empty and "1"
     * otherwise.
     */
    private String imagePath;

    private String comment;

    private TextView selectAllText;

    private View sharePanel;

    private View assignPanel;

    private TextView publicText;

    private TextView privateText;

    private String ringVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.release_price_private);
        instance = this;
        View backView = findViewById(R.id.title_back);
        backView.setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.release_ring);

        Button rightBtn = (Button) findViewById(R.id.title_button);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(getString(R.string.finish));

        priceEdit = (EditText) findViewById(R.id.price);
        buyerText = (TextView) findViewById(R.id.buyer);
        audio = getIntent().getBooleanExtra("audio", false);
        digest = getIntent().getStringExtra("digest");
        pathName = getIntent().getStringExtra("pathName");
        imagePath = getIntent().getStringExtra("imagePath");
        comment = getIntent().getStringExtra("comment");
        ringVersion=getIntent().getStringExtra("ringVersionNeo");
        selectAllText = (TextView) findViewById(R.id.select_all);
        sharePanel = findViewById(R.id.panel_share);
        // Share is on by default, so a public upload shares to Weibo unless the user turns it off,
        // provided the panel is shown.
        sharePanel.setSelected(true);
        assignPanel = findViewById(R.id.panel_assign);
        publicText = (TextView) findViewById(R.id.text_public);
        privateText = (TextView) findViewById(R.id.text_private);

        // Starts on the public tab so the tab states and panel visibility are set before any user
        // input.
        onPublicClick(publicText);
    }

    public void onPublicClick(View view) {
        publicText.setSelected(true);
        privateText.setSelected(false);

        // The share option appears only when Weibo binding info is stored; requestFinished checks
        // both visibility and selection, so a hidden panel never leads to sharing.
        if (hasWeiboBind()) {
            sharePanel.setVisibility(View.VISIBLE);
        } else {
            sharePanel.setVisibility(View.GONE);
        }
        assignPanel.setVisibility(View.GONE);
    }


    private boolean hasWeiboBind() {
        return AppPreferences.getWeiboBindInfo(this) != null;
    }

    public void onPrivateClick(View view) {
        publicText.setSelected(false);
        privateText.setSelected(true);

        // The private tab hides sharing and shows the fan-assignment panel instead.
        sharePanel.setVisibility(View.GONE);
        assignPanel.setVisibility(View.VISIBLE);
    }

    public void onShareClick(View view) {
        sharePanel.setSelected(!sharePanel.isSelected());
    }

    public void onSelectAllClick(View v) {
        // Toggles the clicked view, then picks the label from selectAllText's state: the all-fans
        // caption with no icon, or the picked fans' nicknames with an add icon.
        v.setSelected(!v.isSelected());
        if (selectAllText.isSelected()) {
            buyerText.setCompoundDrawables(null, null, null, null);
            buyerText.setText("全部粉丝");
        } else {
            Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_pivate_add);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first; without this the icon would have zero size.
            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
            buyerText.setCompoundDrawables(null, null, rightDrawable, null);
            refreshBuyerText();
        }
    }

    @Override
    protected void onResume() {
        // Recomputed on every resume so fans picked on another screen appear when the user comes
        // back.
        refreshBuyerText();
        super.onResume();
    }

    private void refreshBuyerText() {
        // Puts a separator after each nickname, e.g. fans A and B give "A, B, "; null or empty
        // fans clear the label.
        if (fans != null && fans.size() > 0) {
            String buyerStr = "";
            for (FansModel fansModel : fans) {
                buyerStr += fansModel.userNick;
                buyerStr += ", ";
            }
            buyerText.setText(buyerStr);
        } else {
            buyerText.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onRightClick(View v) {
        // The public branch sends no price or buyers and tags the ring "pt"; the private branch
        // validates input, then sends the price, the audience and the tag "sm".
        if (publicText.isSelected()) {
            RequestParams params = new RequestParams();
            params.put("operationType", "uploadRing2");
            params.put("ringType", audio ? "1" : "0");
            params.put("ringComment", comment);
            params.put("converDigest", digest);
            params.put("ringDigest", digest);
            params.put("ringVersionNeo", "pt");
            params.put("coverNum", TextUtils.isEmpty(imagePath) ? "0" : "1");

            DialogUtils.launchDialogProgress(this);
            RequestManager.getInstance().requestPost(params, this);
        } else {
            // The price is sent as the raw text; the only check made on it is that it is not
            // empty.
            final String price = priceEdit.getText().toString();
            if (TextUtils.isEmpty(price)) {
                Toast.makeText(this, "请设置价格", Toast.LENGTH_SHORT).show();
                return;
            }

            // Holds the label text (nicknames or the all-fans caption) and serves only to check
            // that some audience was chosen.
            final String buyerId = buyerText.getText().toString();

            if (TextUtils.isEmpty(price)) {
                Toast.makeText(this, "请设置价格", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(buyerId) && !selectAllText.isSelected()) {
                Toast.makeText(this, "请选择粉丝", Toast.LENGTH_SHORT).show();
            } else {
                RequestParams params = new RequestParams();
                params.put("operationType", "uploadRing2");
                params.put("ringType", audio ? "1" : "0");
                params.put("ringComment", comment);
                params.put("ringDigest", digest);
                params.put("ringVersionNeo", "sm");
                params.put("coverNum", TextUtils.isEmpty(imagePath) ? "0" : "1");
                params.put("price", price);

                // toAll is "yes" or "no" from select-all, and buyerIds is added only in the "no"
                // case.
                if (selectAllText.isSelected()) {
                    params.put("toAll", "yes");
                } else {
                    params.put("toAll", "no");
                }

                //指定铃音买家ID，多个ID逗号分隔
                String buyerIds = "";
                // Joins user IDs with commas and no trailing one, e.g. IDs 11 and 22 give "11,22";
                // null fans leave it empty.
                if (fans != null) {
                    for (int i = 0; i < fans.size(); i++) {
                        FansModel fansModel = fans.get(i);
                        if (i == 0) {
                            buyerIds = fansModel.userId;
                        } else {
                            buyerIds = buyerIds + "," + fansModel.userId;
                        }
                    }
                }

                if (!selectAllText.isSelected()) {
                    params.put("buyerIds", buyerIds);
                }

                DialogUtils.launchDialogProgress(this);
                RequestManager.getInstance().requestPost(params, this);
            }
        }
    }

    public void onSelectFansClick(View view) {
        // Picking individual fans is offered only while select-all is off.
        if (!selectAllText.isSelected()) {
            Intent intent = new Intent(this, AssignFansActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void requestFinished(RequestParams params, JSONObject response) {
        DialogUtils.cancelDialogProgress();
        // Reads back the "pt" or "sm" tag of the request that finished, so MainTabActivity learns
        // which kind was published.
        String ringVersionNeo = (String) params.get("ringVersionNeo");
        Intent intent = new Intent(this, MainTabActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainTabActivity in the task, which
        // takes this screen off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("digest", digest);
        intent.putExtra("audio", audio);
        intent.putExtra("pathName", pathName);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("ringVersionNeo",ringVersionNeo);
        intent.putExtra("release", true);
        if (sharePanel.getVisibility() == View.VISIBLE && sharePanel.isSelected()) {
            intent.putExtra("isShareWeibo", true);
        }
        startActivity(intent);
        AppApplication.enableLog = true;

        // A non-empty mission string from the response is shown as a toast after navigation
        // starts.
        String mission = JsonUtils.getString(response, "mission");
        if (!TextUtils.isEmpty(mission)) {
            Toast.makeText(this, mission, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void requestFailed(RequestParams params, String error) {
        DialogUtils.cancelDialogProgress();
        // An empty error closes the progress dialog without a toast.
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }
}
