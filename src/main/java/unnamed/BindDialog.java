package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;

/**
 * Says that a mobile number must be bound first; "去绑定" calls the listener.
 */
public class BindDialog extends Dialog implements View.OnClickListener {

    private OnSettingListener listener;

    public BindDialog(Activity activity) {
        super(activity, R.style.Theme_UserDialog);
        setContentView(R.layout.buyconfirm_dialog);
        ((TextView) findViewById(R.id.desc)).setText("开启电话叫醒需要先绑定手机号");
        ((TextView) findViewById(R.id.btn_ok)).setText("去绑定");
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setOnClickListener(OnSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_ok && listener != null) {
            listener.onSetting();
        }
    }

    public interface OnSettingListener {
        void onSetting();
    }
}
