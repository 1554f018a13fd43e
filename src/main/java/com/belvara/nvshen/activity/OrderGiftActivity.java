package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.GiftPayQuery;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.GiftItem;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.Observable;
import java.util.Observer;

import unnamed.DialogUtils;
import unnamed.Md5Utils;
import unnamed.RefreshObservable;

/**
 * 礼物订单确认与支付。GiftDetailActivity 传入 tulum_orderGift 的结果（mOrderNo、mPay_tips、mGift 等）；
 * 确认后由 GiftPayQuery 向服务器查询支付结果，结果文字经 RefreshObservable 回到这里。
 */
public class OrderGiftActivity extends BaseActivity implements Observer {
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_gift);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("确认订单");

        orderNo = getIntent().getStringExtra("mOrderNo");
        ((TextView) findViewById(R.id.order_id)).setText("订单号：" + orderNo);
        ((TextView) findViewById(R.id.tips)).setText(getIntent().getStringExtra("mPay_tips"));
        GiftItem gift = (GiftItem) getIntent().getSerializableExtra("mGift");
        if (gift != null && gift.goods != null) {
            ((TextView) findViewById(R.id.good_name)).setText(gift.goods.name);
            ((TextView) findViewById(R.id.price)).setText(gift.goods.price);
            ((ImageViewEx) findViewById(R.id.good_img)).loadImage(gift.goods.imageUrl);
        }
        RefreshObservable.get().addObserver(this);
    }

    public void onConfirmPayClick(View view) {
        GiftPayQuery.getInstance().queryOrder(orderNo, Md5Utils.md5(String.valueOf(System.currentTimeMillis())));
    }

    /** "progress" 表示查询开始，其它为服务器返回的结果文字 */
    @Override
    public void update(Observable observable, Object data) {
        if ("progress".equals(data)) {
            DialogUtils.launchDialogProgress(this);
            return;
        }
        DialogUtils.cancelDialogProgress();
        if (data != null && !TextUtils.isEmpty(data.toString())) {
            Toast.makeText(this, data.toString(), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        RefreshObservable.get().deleteObserver(this);
        super.onDestroy();
    }
}
