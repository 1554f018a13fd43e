/*
 * Shows a delivery address from the "address" extra as read-only text, with three actions: edit
 * opens AddressAddActivity with the same item, while delete and set-default each post a request.
 * requestFinished tells the two requests apart by the operationType parameter, shows a toast and
 * returns to MineAddressActivity with a "type" extra. A progress dialog covers each request and is
 * closed in both callbacks.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.DeliveryAddressItem;
import com.belvara.nvshen.view.CustomToast;

import org.json.JSONObject;

import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.DialogUtils;

/**
 * 收货地址详情
 */
public class AddressInfoActivity extends BaseActivity implements View.OnClickListener, JsonRequestCallback {

    private AddressInfoViews infoViews = new AddressInfoViews();
    /**
     * Set in loadAddress and reused by every action, including as the payload for set-default.
     */
    private DeliveryAddressItem address;

    class AddressInfoViews {
        TextView nameText;
        TextView mobileText;
        TextView zipText;
        TextView provinceCityText;
        TextView detailText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addressinfo_activity);
        initViews();
        loadAddress();
    }

    private void initViews() {
        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.goods_address);
        Button operationBtn = (Button) findViewById(R.id.title_button);
        operationBtn.setText(R.string.update);
        operationBtn.setVisibility(View.VISIBLE);
        operationBtn.setOnClickListener(this);
        findViewById(R.id.removeaddress).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);

        infoViews.nameText = (TextView) findViewById(R.id.name);
        infoViews.mobileText = (TextView) findViewById(R.id.mobile);
        infoViews.zipText = (TextView) findViewById(R.id.code);
        infoViews.provinceCityText = (TextView) findViewById(R.id.provicecity);
        infoViews.detailText = (TextView) findViewById(R.id.detail);
    }

    private void loadAddress() {
        // The activity expects the "address" extra; its fields are read straight from it with no
        // null check.
        address = (DeliveryAddressItem) getIntent().getSerializableExtra("address");
        infoViews.nameText.setText(address.name);
        infoViews.mobileText.setText(address.mobile);
        infoViews.zipText.setText(address.zip);
        // Province, city and district are joined with no separator.
        infoViews.provinceCityText.setText(address.state + address.city + address.district);
        infoViews.detailText.setText(address.address);
    }

    @Override
    public void onClick(View v) {
        RequestParams params;
        switch (v.getId()) {
            case R.id.title_button: // 进入编辑界面
                // This screen stays open beneath the editor; the editor's CLEAR_TOP return to
                // MineAddressActivity closes it if it sits above that activity.
                Intent intent = new Intent(this, AddressAddActivity.class);
                intent.putExtra("address", address);
                startActivity(intent);
                break;
            case R.id.removeaddress: // 删除地址
                DialogUtils.launchDialogProgress(this);
                params = new RequestParams();
                params.put("operationType", "tulum_delDeliveryAddress");
                // Deletion sends only the id, not the whole address.
                params.put("deliveryAddressId", address.deliveryAddressId);
                RequestManager.getInstance().requestPost(params, this);
                break;
            case R.id.setting: // 设置默认地址
                // The flag is set on the held object, and the whole address is sent with the same
                // modify operation the edit form uses.
                address.isTheMain = "YES";
                DialogUtils.launchDialogProgress(this);
                params = new RequestParams();
                params.put("operationType", "tulum_modifyDeliveryAddress");
                params.put("deliveryAddress", address);
                RequestManager.getInstance().requestPost(params, this);
                break;
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        DialogUtils.cancelDialogProgress();
        // Two independent checks on the operationType that was sent, so each request type gets its
        // own toast and result type.
        if ("tulum_delDeliveryAddress".equals(requestParams.get("operationType"))) {
            CustomToast.makeText(this, R.string.remove_success, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MineAddressActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", "delete");
            intent.putExtra("address", address);
            startActivity(intent);
            finish();
        }
        if ("tulum_modifyDeliveryAddress".equals(requestParams.get("operationType"))) {
            CustomToast.makeText(this, R.string.setting_success, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MineAddressActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Unlike the delete result, this one carries no address extra.
            intent.putExtra("type", "update");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        // The server's error text is shown as-is, and the screen stays open.
        DialogUtils.cancelDialogProgress();
        CustomToast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
    }

}
