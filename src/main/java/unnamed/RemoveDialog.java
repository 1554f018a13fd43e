package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;

/**
 * The long-press menu of a ring row: one remove button (its text set by the caller) and
 * cancel. Remove calls the callback.
 */
public class RemoveDialog extends Dialog implements View.OnClickListener {

    private RemoveCallback callback;

    public RemoveDialog(Activity activity, RemoveCallback callback) {
        super(activity, R.style.Theme_UserDialog);
        this.callback = callback;
        setContentView(R.layout.moredialog);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.remove).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setButtonText(String text) {
        ((TextView) findViewById(R.id.remove)).setText(text);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.remove) {
            callback.onRemove();
        }
    }

    public interface RemoveCallback {
        void onRemove();
    }
}
