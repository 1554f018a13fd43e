package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;

/**
 * Shows the server's memo after an exchange; its one button reports the confirmation.
 */
public class ExchangeMemoDialog extends Dialog {

    private ConfirmListener listener;

    public ExchangeMemoDialog(Activity activity, String memo) {
        super(activity, R.style.Theme_UserDialog);
        setContentView(R.layout.buyconfirm_dialog);
        ((TextView) findViewById(R.id.desc)).setText(memo);
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void registerCB(ConfirmListener listener) {
        this.listener = listener;
    }
}
