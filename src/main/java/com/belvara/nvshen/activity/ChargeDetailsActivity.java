package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.RechargeOrderQuery;
import com.belvara.nvshen.model.ChargeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChargeAdapter;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.Md5Utils;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 充值金额选择。"type" 为充值渠道：2 支付宝，3 微信。queryRechargeList 返回订单号和可选金额，
 * 选定金额后由 RechargeOrderQuery 以 recharge 向服务器确认充值结果。
 */
public class ChargeDetailsActivity extends BaseActivity implements JsonRequestCallback, View.OnClickListener {
    private String channel;
    private String orderNo;
    private ChargeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_details);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("充值");

        channel = String.valueOf(getIntent().getIntExtra("type", 2));
        ((TextView) findViewById(R.id.charge_channel)).setText("3".equals(channel) ? "微信支付" : "支付宝支付");
        adapter = new ChargeAdapter(this, new ArrayList<ChargeModel>(), this);
        ((ListView) findViewById(R.id.charge_list)).setAdapter(adapter);

        RequestParams params = new RequestParams();
        params.put("operationType", "queryRechargeList");
        params.put("rechargeChannel", channel);
        DialogUtils.launchDialogProgress(this);
        RequestManager.getInstance().requestPost(params, this);
    }

    /** 每行的充值按钮，tag 为该行的 ChargeModel */
    @Override
    public void onClick(View v) {
        ChargeModel model = (ChargeModel) v.getTag();
        if (model == null || TextUtils.isEmpty(orderNo)) {
            return;
        }
        RechargeOrderQuery.getInstance().queryOrder(orderNo, model.rechargeId, channel, "",
                Md5Utils.md5(String.valueOf(System.currentTimeMillis())));
        Toast.makeText(this, "正在确认充值结果", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        DialogUtils.cancelDialogProgress();
        orderNo = JsonUtils.getString(jsonObject, "orderNo");
        List<ChargeModel> list = new ArrayList<ChargeModel>();
        JSONArray array = JsonUtils.getJSONArray(jsonObject, "rechargeList");
        for (int i = 0; array != null && i < array.length(); i++) {
            ChargeModel model = new ChargeModel(JsonUtils.getJSONObject(array, i));
            model.setOrderNo(orderNo);
            list.add(model);
        }
        adapter.setOrderNo(orderNo);
        adapter.setList(list);
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        DialogUtils.cancelDialogProgress();
        if (!TextUtils.isEmpty(errorStr)) {
            Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
        }
    }
}
