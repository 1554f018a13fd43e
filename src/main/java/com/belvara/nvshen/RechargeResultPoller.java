/*
 * Polls the server for the results of pending recharges kept in the application's DuoMengModel
 * list. startQuery schedules a PollTask on a single Timer, first after three seconds and then once
 * a minute. Each run sends one queryRechargeResult request for channel "4" and one for channel
 * "5", each listing that channel's pending order ids. A response removes the returned orders from
 * the pending list, shows one success dialog and refreshes the stored balance. Polling stops when
 * the list is empty, after more than fifty runs, or when stopQuery is called.
 */
package com.belvara.nvshen;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvara.nvshen.activity.MoneyExchangeActivity;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.DuoMengModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils2;

/**
 * 轮询充值结果的
 */
public class RechargeResultPoller implements JsonRequestCallback {

    public static final int MAX_POLL_COUNT = 50;

    public static final int POLL_INTERVAL_MS = 60 * 1000; //1分钟轮询

    private static RechargeResultPoller instance;

    /**
     * One Timer serves every round. A TimerTask runs on the Timer's background thread, so pollOnce
     * and the requests it posts start off the main thread.
     */
    private Timer timer = new Timer();

    private String balance;

    private int pollCount;

    /**
     * Holds the task of the current round, or null when no round is running. startQuery and
     * stopQuery cancel it before dropping the reference, so starting a new round ends the old one.
     */
    private PollTask pollTask;

    private RechargeResultPoller() {
    }

    private class PollTask extends TimerTask {

        @Override
        public void run() {
            pollOnce();
        }
    }

    public static RechargeResultPoller getInstance() {
        if (instance == null) {
            instance = new RechargeResultPoller();
        }
        return instance;
    }

    public void addDuoMengModel(DuoMengModel model) {

    }

    /**
     * 开始一轮空中充值结果查询
     */
    public void startQuery() {
        // Cancelling any earlier task first means a repeated startQuery restarts the three-second
        // delay and the run count instead of adding a second schedule.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        pollCount = 0;
        List<DuoMengModel> list = AppApplication.getInstance().getDuoMentModelList();
        if (list != null && list.size() > 0) {
            pollTask = new PollTask();
            //开始充值结果轮询，每隔1min查询一次
            timer.schedule(pollTask, 3000, POLL_INTERVAL_MS);
        }
    }

    /**
     * 停止当前的查询
     */
    public void stopQuery() {
        pollCount = 0;

        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * 只支持渠道4和渠道5
     */
    private void pollOnce() {
        List<DuoMengModel> list = AppApplication.getInstance().getDuoMentModelList();
        // The count rises before the check, so the 51st run still sends its queries and only then
        // cancels. That ends the round about fifty minutes after it started.
        pollCount++;
        if (list != null && list.size() > 0) {
            queryChannel(list, "4");
            queryChannel(list, "5");
        } else {
            pollTask.cancel();
            pollTask = null;
        }

        if (pollCount > 50) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    private void queryChannel(List<DuoMengModel> list, String chargeChannel) {
        if (list != null && list.size() > 0) {
            //只处理该渠道的充值
            List<DuoMengModel> temp = new ArrayList<>();
            for (DuoMengModel model : list) {
                if (chargeChannel.equals(model.rechargeChannel)) {
                    temp.add(model);
                }
            }
            if (temp.size() > 0) {
                RequestParams params = new RequestParams();
                params.put("rechargeChannel", chargeChannel);
                params.put("operationType", "queryRechargeResult");
                String orderNo = "";
                boolean first = true;
                // Joins the order ids with commas in list order. For ids A1, B2 and C3 the orderNo
                // value becomes "A1,B2,C3"; a single id is sent with no comma.
                for (DuoMengModel model : temp) {
                    if (first) {
                        orderNo = model.orderId;
                        first = false;
                    } else {
                        orderNo += ("," + model.orderId);
                    }
                }

                params.put("orderNo", orderNo);
                RequestManager.getInstance().requestPost(params, this);
            }
        }
    }
    @Override
    public void requestFinished(RequestParams requestParams, JSONObject response) {
        balance = JsonUtils.getString(response, "balance");
        String rechargeConfiger = "";
        JSONArray rechargeResultList = JsonUtils.getJSONArray(response, "rechargeResultList");
        boolean isFirst = true;
        List<DuoMengModel> duoMengModelList = new ArrayList<>();
        // A missing or empty result list leaves the pending list untouched; only the balance step
        // below may still run.
        if (rechargeResultList != null && rechargeResultList.length() > 0) {
            for (int k = 0; k < rechargeResultList.length(); k++) {
                JSONObject obj = JsonUtils.getJSONObject(rechargeResultList, k);
                if (obj != null) {
                    DuoMengModel duoMengModel = new DuoMengModel(obj);
                    duoMengModelList.add(duoMengModel);

                    // Only the first parsed result shows a dialog, using its rechargeAmount. Later
                    // results in the same reply are removed from the queue without a dialog of
                    // their own.
                    if (isFirst) {
                        isFirst = false;
                        rechargeConfiger = duoMengModel.rechargeAmount;
                        //充值成功
                        showChargeSuccessDialog(rechargeConfiger);
                    }
                }
            }
            //把成功的充值从充值队列中删除
            AppApplication.getInstance().removeDuoMentModelList(duoMengModelList);
        }

        //刷新余额
        if (!TextUtils.isEmpty(balance)) {
            // This runs only when the response carried a non-empty balance. A null current user
            // skips storing it, but the exchange screen's text is still set.
            CurrentUser currentUser = AppApplication.getInstance().getCurrentUser();
            if (currentUser != null) {
                currentUser.nb = balance;
                AppApplication.getInstance().setUser(currentUser);
            }
            if (MoneyExchangeActivity.instance != null && MoneyExchangeActivity.instance.moneyText != null) {
                MoneyExchangeActivity.instance.moneyText.setText(balance);
            }
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String s) {

    }

    public void showChargeSuccessDialog(String rechargeConfiger) {
        if (KeyboardUtils2.isAppForeground() && !TextUtils.isEmpty(rechargeConfiger)) {
            Activity activity = KeyboardUtils2.getStackTopActivity();
            if (activity != null) {
                // Cuts the amount at the first "神币". For "30神币" the index is 2 and the text
                // becomes "30"; an index of 0 or -1 leaves the text unchanged.
                int maxIndex = rechargeConfiger.indexOf("神币");
                if (maxIndex > 0) {
                    rechargeConfiger = rechargeConfiger.substring(0, maxIndex);
                }

                final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.charge_success_dialog);
                dialog.setCanceledOnTouchOutside(false);
                TextView shenbi = (TextView) dialog.findViewById(R.id.shenbi);
                int shensexColor = AppApplication.getInstance().getResources().getColor(R.color.color_login_line);
                int orange = AppApplication.getInstance().getResources().getColor(R.color.color_forget_pwd);
                //您获得了30神币

                String chargeMsg = "您获得了" + rechargeConfiger + "神币";
                // The prefix "您获得了" is four characters and the suffix "神币" is two. For "您获得了30神币"
                // (length 8), the orange span covers 4 to 6, which is the amount, and the last
                // span covers 6 to 8. The first span is zero-length, so the prefix keeps the
                // layout's own colour.
                setColoredSpans(shenbi, chargeMsg,
                        new ColoredRange(shensexColor, 0, 0),
                        new ColoredRange(orange, 4, chargeMsg.length() - 2),
                        new ColoredRange(shensexColor, chargeMsg.length() - 2, chargeMsg.length()));
                Button confirm = (Button) dialog.findViewById(R.id.know);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        }
    }

    /**
     * Sets the spanned text only when the text is non-empty and at least one range is given;
     * otherwise the TextView is left untouched. SPAN_EXCLUSIVE_EXCLUSIVE keeps characters later
     * inserted at a range's edges out of its colour.
     */
    private void setColoredSpans(TextView textView, String text, ColoredRange... params) {
        if (!TextUtils.isEmpty(text) && params.length > 0) {
            SpannableString spanString = new SpannableString(text);
            for (int j = 0; j < params.length; j++) {
                ColoredRange coloredRange = params[j];
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(coloredRange.color);
                spanString.setSpan(colorSpan, coloredRange.start, coloredRange.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spanString);
        }

    }

    /**
     * 充值结果提示框中一段文字的颜色及范围
     */
    private class ColoredRange {
        private int color;
        private int start;
        private int end;

        private ColoredRange(int color, int start, int end) {
            this.color = color;
            this.start = start;
            this.end = end;
        }
    }
}
