/*
 * Asks the server for the result of a gift payment and broadcasts the outcome through
 * RefreshObservable. queryOrder first publishes "progress", then posts a tulum_payGift request
 * with this object as the callback. A success resets the shared retry count and publishes the
 * server's msgContent. A failure closes the progress dialog and, while retries remain, repeats the
 * same query on the main thread after five seconds. Once the retries are used up, a toast is shown
 * on the top activity if the app is in the foreground.
 */
package com.belvara.nvshen;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RefreshObservable;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils2;
import unnamed.DialogUtils;

/**
 * 送礼结果查询
 */
public class GiftPayQuery implements JsonRequestCallback {
    private static GiftPayQuery instance;

    /**
     * The handler is bound to the main looper, so delayed retries run on the UI thread whatever
     * thread reported the failure.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Every order queried through the singleton shares this one count. A success resets it to 5.
     */
    private int retryCount = 5;

    private GiftPayQuery() {
    }

    public static GiftPayQuery getInstance() {
        if (instance == null) {
            instance = new GiftPayQuery();
        }
        return instance;
    }

    /**
     * 送礼结果查询
     *
     * @param orderNo    订单号
     * @param subOrderNo 子订单号
     */
    public void queryOrder(String orderNo, String subOrderNo) {
        RefreshObservable.get().notfiyUpdate("progress");
        RequestParams params = new RequestParams();
        params.put("operationType", "tulum_payGift");
        params.put("orderNo", orderNo);
        params.put("subOrderNo", subOrderNo);
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        retryCount = 5;
        String oprationType = (String) requestParams.get("operationType");
        if ("tulum_payGift".equals(oprationType)) {
            String msg = JsonUtils.getString(jsonObject, "msgContent");
            RefreshObservable.get().notfiyUpdate(msg);
        }
    }

    @Override
    public void requestFailed(final RequestParams requestParams, String s) {
        DialogUtils.cancelDialogProgress();
        // Starting from 5, one order gets up to five delayed retries, six attempts in all, before
        // the toast. Only a later success brings the count back to 5.
        if (retryCount > 0) {
            retryCount--;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GiftPayQuery.this.queryOrder(
                            (String) requestParams.get("orderNo"),
                            (String) requestParams.get("subOrderNo"));
                }
            }, 5000);
        } else if (KeyboardUtils2.isAppForeground()) {
            Activity activity = KeyboardUtils2.getStackTopActivity();
            if (activity != null) {
                String msg = "如果长时间未在【我的】-【我的礼物】-【我送出的礼物】 中找到该礼物，请联系我们客服咨询，对您造成不便还请谅解";
                DialogUtils.showShortToast(activity, msg);
            }
        }
    }
}
