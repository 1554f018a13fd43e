package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.belvara.nvshen.R;

/**
 * Chooses when rings are buffered ahead of the alarms: 0 on any network, 1 partly on mobile
 * networks, 2 only on wifi. The choice is saved and reported to the listener.
 */
public class BufferSettingDialog extends Dialog implements View.OnClickListener {

    private static final int[] ROWS = {R.id.all, R.id.part, R.id.wifi};
    private static final int[] HOOKS = {R.id.all_hook, R.id.part_hook, R.id.wifi_hook};

    private BufferChoiceListener listener;

    public BufferSettingDialog(Activity activity) {
        super(activity, R.style.Theme_UserDialog);
        setContentView(R.layout.buffer_setting);
        int type = AppPreferences.getBufferNetwork(activity);
        for (int i = 0; i < ROWS.length; i++) {
            findViewById(ROWS[i]).setOnClickListener(this);
            findViewById(HOOKS[i]).setVisibility(i == type ? View.VISIBLE : View.INVISIBLE);
        }
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setOnClickListener(BufferChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        for (int i = 0; i < ROWS.length; i++) {
            if (v.getId() == ROWS[i]) {
                AppPreferences.saveBufferNetwork(getContext(), i);
                if (listener != null) {
                    listener.onClick(i);
                }
            }
        }
    }

    public interface BufferChoiceListener {
        void onClick(int type);
    }
}
