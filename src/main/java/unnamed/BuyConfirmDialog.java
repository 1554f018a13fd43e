package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;

/**
 * Tells the user what is missing before an exchange; confirming opens the screen that fills it
 * in.
 */
public class BuyConfirmDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private Class<?> target;

    public BuyConfirmDialog(Activity activity, String message, Class<?> target) {
        super(activity, R.style.Theme_UserDialog);
        this.activity = activity;
        this.target = target;
        setContentView(R.layout.buyconfirm_dialog);
        ((TextView) findViewById(R.id.desc)).setText(message);
        ((TextView) findViewById(R.id.btn_ok)).setText("去填写");
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            activity.startActivity(new Intent(activity, target));
        }
        dismiss();
    }
}
