package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.belvara.nvshen.R;

/**
 * Explains the random-ring alarm; one button closes it.
 */
public class RandomRingDialog extends Dialog {

    public RandomRingDialog(Activity activity) {
        super(activity, R.style.Theme_UserDialog);
        setContentView(R.layout.randomalarm_dialog);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
