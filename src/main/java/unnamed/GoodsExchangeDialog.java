package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.GoodsItem;

/**
 * Asks before spending points on a goods item; confirming calls the listener.
 */
public class GoodsExchangeDialog extends Dialog implements View.OnClickListener {

    private ConfirmListener listener;

    public GoodsExchangeDialog(Activity activity, GoodsItem goods, ConfirmListener listener) {
        super(activity, R.style.Theme_UserDialog);
        this.listener = listener;
        setContentView(R.layout.buyconfirm_dialog);
        ((TextView) findViewById(R.id.desc)).setText("确定用 " + goods.jfPoint + " 积分兑换“" + goods.name + "”吗？");
        ((TextView) findViewById(R.id.btn_ok)).setText("兑换");
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_ok) {
            listener.onConfirm();
        }
    }
}
