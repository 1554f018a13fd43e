/*
 * Confirms an ordinary recharge order with the server and shows the resulting balance. queryOrder
 * waits two seconds on the main thread, then posts a "recharge" request carrying the order number,
 * recharge id, channel, receipt and sub-order number. On success, the top activity, if there is
 * one, gets a success dialog whose icon depends on the channel. A non-empty balance is then
 * written into the current user and into the exchange screen's money text. A failure with one
 * exact network message is retried after a further delay; any other non-empty message is shown as
 * a toast.
 */
package com.belvara.nvshen;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.belvara.nvshen.activity.MoneyExchangeActivity;
import com.belvara.nvshen.model.CurrentUser;

import org.json.JSONObject;

import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils2;
import unnamed.DialogUtils;

/**
 * 普通充值结果查询
 */
public class RechargeOrderQuery implements JsonRequestCallback {

    private static RechargeOrderQuery instance;

    private Handler handler = new Handler(Looper.getMainLooper());

    private RechargeOrderQuery() {
    }


    public static RechargeOrderQuery getInstance() {
        if (instance == null) {
            instance = new RechargeOrderQuery();
        }
        return instance;
    }

    /**
     * Every call, each retry included, waits two seconds before the request is sent. The five
     * values are captured as final and are copied into the params only when the delay ends.
     */
    public void queryOrder(final String orderNo, final String rechargeId, final String rechargeChannel, final String receipt, final String subOrderNo) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("operationType", "recharge");
                params.put("orderNo", orderNo);
                params.put("rechargeId", rechargeId);
                params.put("rechargeChannel", rechargeChannel);
                params.put("receipt", receipt);
                params.put("subOrderNo", subOrderNo);
                RequestManager.getInstance().requestPost(params, RechargeOrderQuery.this);
            }
        }, 2000);

    }

    @Override
    public void requestFinished(final RequestParams requestParams, JSONObject jsonObject) {
        // The balance from the response is used both as the dialog's text and as the new stored
        // amount.
        final String amount = JsonUtils.getString(jsonObject, "balance");
        Activity activity = KeyboardUtils2.getStackTopActivity();
        // When no activity is on top of the stack, nothing is shown and the stored balance is not
        // updated either.
        if (activity != null) {
            String rechargeChannel = (String) requestParams.get("rechargeChannel");
            // Only channels "2" and "3" are handled. For any other channel the response is read,
            // but no dialog or balance update follows.
            if ("2".equals(rechargeChannel)) {
                DialogUtils.showDialog(activity, "充值成功", amount, R.drawable.pay_ali_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogNow();
                    }
                });
                if (!TextUtils.isEmpty(amount)) {
                    CurrentUser currentUser = AppApplication.getInstance().getCurrentUser();
                    currentUser.nb = amount;
                    AppApplication.getInstance().setUser(currentUser);
                    if (MoneyExchangeActivity.instance != null && MoneyExchangeActivity.instance.moneyText != null) {
                        MoneyExchangeActivity.instance.moneyText.setText(amount);
                    }
                }

            } else if ("3".equals(rechargeChannel)) {
                DialogUtils.showDialog(activity, "充值成功", amount, R.drawable.pay_wechart_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogNow();
                    }
                });
                if (!TextUtils.isEmpty(amount)) {
                    CurrentUser currentUser = AppApplication.getInstance().getCurrentUser();
                    currentUser.nb = amount;
                    AppApplication.getInstance().setUser(currentUser);
                    if (MoneyExchangeActivity.instance != null && MoneyExchangeActivity.instance.moneyText != null) {
                        MoneyExchangeActivity.instance.moneyText.setText(amount);
                    }
                }
            }
        }
    }

    @Override
    public void requestFailed(final RequestParams requestParams, String s) {
        // A null or empty message ends handling silently, with neither a retry nor a toast.
        if (!TextUtils.isEmpty(s)) {
            // Only this one message string triggers a retry, and no counter is kept, so each
            // matching failure schedules another attempt. The wait is 5000 ms here plus the 2000
            // ms inside queryOrder, about 7 s between attempts.
            if ("网络不给力".equals(s)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RechargeOrderQuery.this.queryOrder(
                                (String) requestParams.get("orderNo"),
                                (String) requestParams.get("rechargeId"),
                                (String) requestParams.get("rechargeChannel"),
                                (String) requestParams.get("receipt"),
                                (String) requestParams.get("subOrderNo"));
                    }
                }, 5000);
            } else {
                Toast.makeText(AppApplication.getInstance(), s, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
