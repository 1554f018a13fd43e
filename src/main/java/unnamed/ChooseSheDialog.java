/*
 * Shows a dialog whose one button, relabeled with a fixed caption, passes the stored position to
 * the listener and then closes the dialog. setPosition lets one instance be reused for another
 * item.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belvara.nvshen.R;

/**
 * 选TA对话框
 */
public class ChooseSheDialog extends BaseDialog implements View.OnClickListener{
    OnChooseSheListener listener;
    int position;

    /**
     * 选TA对话框初始化
     */
    public ChooseSheDialog(Context context, int position, OnChooseSheListener l) {
        super(context);
        this.listener = l;
        this.position = position;
        Button gosceret = (Button) findViewById(R.id.gosecret);
        gosceret.setText("选她");
        gosceret.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gosecret:
                // Position is read at click time, so a setPosition call made after construction
                // changes the value the listener receives.
                listener.onChoosseShe(position);
                dismiss();
                break;
            default:
                break;
        }
    }
    
    /**
     * 设置position
     */
    public void setPosition(int p) {
        position = p;
    }

    public interface OnChooseSheListener {
        public void onChoosseShe(int position);
    }
}
