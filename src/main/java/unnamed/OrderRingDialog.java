package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.MoneyExchangeActivity;
import com.belvara.nvshen.model.CustomOrderInfoItem;
import com.belvara.nvshen.model.Price;
import com.belvara.nvshen.model.PublicOrderInfoItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orders a ring. The intent carries either "nsId" (a custom ring from that user, who may call
 * the buyer by the nick typed here) or "ringId"/"instanceId" (an existing ring). orderRing2 brings
 * the price list and the order token; confirming pays the chosen price with payOrder2. A payment
 * refused for lack of coins ("318") opens the recharge screen.
 */
public class OrderRingDialog extends Dialog implements View.OnClickListener, JsonRequestCallback {

    private Context context;
    private Intent intent;
    private boolean custom;
    private String orderRingToken;
    private String ringId;
    private JSONArray prices;
    private RadioGroup priceGroup;

    public OrderRingDialog(Context context, Intent intent) {
        super(context, R.style.Theme_UserDialog);
        this.context = context;
        this.intent = intent;
        setContentView(R.layout.order_ring_dialog);
        custom = intent.getStringExtra("nsId") != null;
        ringId = intent.getStringExtra("ringId");
        priceGroup = (RadioGroup) findViewById(R.id.price_list);
        findViewById(R.id.nick_bar).setVisibility(custom ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.ordertime)).setText(custom ? "定制铃声" : "点播铃声");
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setEnabled(false);

        RequestParams params = new RequestParams();
        params.put("operationType", "orderRing2");
        params.put("nsId", intent.getStringExtra("nsId"));
        params.put("ringId", ringId);
        params.put("instanceId", intent.getStringExtra("instanceId"));
        params.put("flag", intent.getStringExtra("flag"));
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            int checked = priceGroup.getCheckedRadioButtonId();
            if (checked == -1) {
                Toast.makeText(context, "请选择价格", Toast.LENGTH_SHORT).show();
                return;
            }
            Price price = new Price(JsonUtils.getJSONObject(prices, checked - 1));
            RequestParams params = new RequestParams();
            params.put("operationType", "payOrder2");
            params.put("orderRingToken", orderRingToken);
            params.put("ringId", ringId);
            params.put("nsId", intent.getStringExtra("nsId"));
            params.put("priceId", price.priceId);
            if (custom) {
                params.put("nick", ((EditText) findViewById(R.id.et_nick)).getText().toString());
            }
            RequestManager.getInstance().requestPost(params, this);
        } else {
            dismiss();
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject json) {
        if ("payOrder2".equals(requestParams.get("operationType"))) {
            Toast.makeText(context, "下单成功", Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }
        orderRingToken = JsonUtils.getString(json, "orderRingToken");
        JSONObject ring = JsonUtils.getJSONObject(json, "ring");
        if (ring != null && ringId == null) {
            ringId = JsonUtils.getString(ring, "ringId");
        }
        String enable;
        String memo;
        if (custom) {
            CustomOrderInfoItem info = new CustomOrderInfoItem(JsonUtils.getJSONObject(json, "customOrderInfo"));
            enable = info.enableOrder;
            memo = info.orderMemo;
            prices = info.pirceList;
        } else {
            PublicOrderInfoItem info = new PublicOrderInfoItem(JsonUtils.getJSONObject(json, "publicOrderInfo"));
            enable = info.enableOrder;
            memo = info.orderMemo;
            prices = info.pirceList;
        }
        TextView body = (TextView) findViewById(R.id.body);
        if (!"yes".equals(enable) || prices == null) {
            body.setText(memo);
            return;
        }
        body.setText("余额：" + JsonUtils.getString(json, "balance") + " 女神币");
        for (int i = 0; i < prices.length(); i++) {
            Price price = new Price(JsonUtils.getJSONObject(prices, i));
            RadioButton item = new RadioButton(context);
            item.setId(i + 1);
            item.setText(price.day + "  " + price.nb + " 女神币");
            priceGroup.addView(item);
        }
        findViewById(R.id.btn_confirm).setEnabled(true);
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
        if ("318".equals(requestParams.get("resultStatus"))) {
            context.startActivity(new Intent(context, MoneyExchangeActivity.class));
        }
        dismiss();
    }
}
