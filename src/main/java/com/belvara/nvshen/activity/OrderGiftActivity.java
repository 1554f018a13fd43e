package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.GiftPayQuery;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.GiftItem;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.Observable;
import java.util.Observer;

import unnamed.DialogUtils;
import unnamed.GiftSuccessDialog;
import unnamed.Md5Utils;
import unnamed.RefreshObservable;

/**
 * 礼物订单确认与支付。GiftDetailActivity 传入 tulum_orderGift 的结果（mOrderNo、mPay_tips、mGift 等）；
 * 确认后由 GiftPayQuery 向服务器查询支付结果，结果文字经 RefreshObservable 回到这里。
 */
public class OrderGiftActivity extends BaseActivity implements Observer {
    private String orderNo;
    private GiftItem gift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_gift);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("确认订单");

        orderNo = getIntent().getStringExtra("mOrderNo");
        ((TextView) findViewById(R.id.order_id)).setText("订单号：" + orderNo);
        ((TextView) findViewById(R.id.tips)).setText(getIntent().getStringExtra("mPay_tips"));
        gift = (GiftItem) getIntent().getSerializableExtra("mGift");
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

    /**
     * "progress" 表示查询开始，其它为支付成功后服务器返回的留言（msgContent）：弹出送礼成功框，
     * 确定后带着留言进入与收礼人的私信并关闭本页。未支付时 GiftPayQuery 自行重试和提示。
     */
    @Override
    public void update(Observable observable, Object data) {
        if ("progress".equals(data)) {
            DialogUtils.launchDialogProgress(this);
            return;
        }
        DialogUtils.cancelDialogProgress();
        new GiftSuccessDialog(this, gift == null ? null : gift.user, data == null ? null : data.toString()).show();
    }

    @Override
    protected void onDestroy() {
        RefreshObservable.get().deleteObserver(this);
        super.onDestroy();
    }
}
