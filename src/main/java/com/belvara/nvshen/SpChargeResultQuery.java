/*
 * Confirms a channel "1" recharge with the server for one SPChargeModel and shows the remaining
 * balance. Each instance holds its own model and retry count. requestQuery posts a "recharge"
 * request and then, if the app is in the foreground, opens a progress dialog on the top activity.
 * A success closes the progress dialog and shows the balance dialog. A failure re-sends at once
 * while retries remain; otherwise it shows a toast on the top activity.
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

import com.belvara.nvshen.model.SPChargeModel;

import org.json.JSONObject;

import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.Md5Utils;
import unnamed.KeyboardUtils2;
import unnamed.DialogUtils;

/**
 * Sp充值结果查询
 */
public class SpChargeResultQuery implements JsonRequestCallback {

    private SPChargeModel chargeModel; //充值信息

    private String balance;

    /**
     * This allows three retries after the first attempt, so at most four requests per instance. A
     * success sets the count to zero.
     */
    private int retryCount = 3;

    public SpChargeResultQuery(SPChargeModel model) {
        chargeModel = model;
    }

    public void requestQuery() {
        // A null model makes the call do nothing: no request is sent and no dialog is shown.
        if (chargeModel != null) {
            RequestParams params = new RequestParams();
            params.put("rechargeChannel", "1");
            params.put("operationType", "recharge");
            params.put("orderNo", chargeModel.orderNo);
            params.put("rechargeId", chargeModel.rechargeId);
            params.put("receipt", chargeModel.receipt);
            // A fresh sub-order number is made on every call: the MD5 of the current time in
            // milliseconds, taken as a decimal string. Each retry therefore sends a different
            // value while the other fields stay the same.
            String subOrderNo = System.currentTimeMillis() + "";
            subOrderNo = Md5Utils.md5(subOrderNo);
            params.put("subOrderNo", subOrderNo);
            RequestManager.getInstance().requestPost(params, this);
            // The progress dialog is requested after the post, and only when the app is in the
            // foreground and has a top activity.
            if (KeyboardUtils2.isAppForeground()) {
                Activity activity = KeyboardUtils2.getStackTopActivity();
                if (activity != null) {
                    DialogUtils.launchDialogProgress(activity);
                }
            }
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        retryCount = 0;
        DialogUtils.cancelDialogProgress();
        balance = JsonUtils.getString(jsonObject, "balance");
        showChargeSuccessDialog(balance);
    }

    @Override
    public void requestFailed(RequestParams requestParams, String s) {
        if (retryCount > 0) { //重试充值次数
            retryCount--;
            // The retry goes out at once, with no delay. It rebuilds the request from the stored
            // model rather than from requestParams.
            requestQuery();
        } else if (KeyboardUtils2.isAppForeground()) {
            Activity activity = KeyboardUtils2.getStackTopActivity();
            if (activity == null) {
                return;
            }
            String msg = "如果长时间未收到神币请联系客服咨询，对您造成不便还请谅解";
            DialogUtils.showShortToast(activity, msg);
        }
        DialogUtils.cancelDialogProgress();
    }

    public void showChargeSuccessDialog(String balance) {
        if (KeyboardUtils2.isAppForeground()) {
            Activity activity = KeyboardUtils2.getStackTopActivity();
            if (activity != null) {
                final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.charge_success_dialog);
                dialog.setCanceledOnTouchOutside(false);
                TextView shenbi = (TextView) dialog.findViewById(R.id.shenbi);
                int shensexColor = AppApplication.getInstance().getResources().getColor(R.color.color_login_line);
                int orange = AppApplication.getInstance().getResources().getColor(R.color.color_forget_pwd);
                //您的账户还剩余100000神币
                String chargeMsg = "您的账户还剩余" + balance + "神币";
                // The prefix "您的账户还剩余" is seven characters and the suffix "神币" is two. For a
                // balance of "100000" the message has length 15, so the orange span covers 7 to 13
                // and the last span covers 13 to 15. The zero-length first span leaves the prefix
                // in the layout's own colour.
                setColoredSpans(shenbi, chargeMsg,
                        new ColorSpanRange(shensexColor, 0, 0),
                        new ColorSpanRange(orange, 7, chargeMsg.length() - 2),
                        new ColorSpanRange(shensexColor, chargeMsg.length() - 2, chargeMsg.length()));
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
     * Applies each range as a foreground colour span, but only when the text is non-empty and at
     * least one range is given. End indexes are exclusive.
     */
    private void setColoredSpans(TextView textView, String text, ColorSpanRange... params) {
        if (!TextUtils.isEmpty(text) && params.length > 0) {
            SpannableString spanString = new SpannableString(text);
            for (int j = 0; j < params.length; j++) {
                ColorSpanRange coloredRange = params[j];
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(coloredRange.color);
                spanString.setSpan(colorSpan, coloredRange.start, coloredRange.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spanString);
        }
    }

    /**
     * 充值结果提示框中一段文字的颜色及范围
     */
    private class ColorSpanRange {
        private int color;
        private int start;
        private int end;

        private ColorSpanRange(int color, int start, int end) {
            this.color = color;
            this.start = start;
            this.end = end;
        }
    }
}
