package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;

/**
 * Asks a rooted phone's user to let the app install its guard so alarms ring on time. The
 * setting button agrees and then shows the guide (showRootGuide); the know button refuses.
 */
public class RootRequestDialog extends Dialog implements View.OnClickListener {

    private AgreeListener rootCallback;

    public RootRequestDialog(Context context) {
        super(context, R.style.Theme_UserDialog);
        setContentView(R.layout.root_request_dialog);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.know).setOnClickListener(this);
    }

    public void hideKnowBtn() {
        findViewById(R.id.know).setVisibility(View.GONE);
    }

    public void setSettingText(int resId) {
        ((TextView) findViewById(R.id.setting)).setText(resId);
    }

    public void setRootCallback(AgreeListener rootCallback) {
        this.rootCallback = rootCallback;
    }

    /**
     * Shows how to grant the root permission. The callback has already been told of the
     * agreement, so this guide doesn't report to it.
     */
    protected void showRootGuide(Context context, AgreeListener rootCallback) {
        new RootSettingDialog(context).show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.setting) {
            if (rootCallback != null) {
                rootCallback.onAgree();
            }
            showRootGuide(getContext(), rootCallback);
        } else if (rootCallback != null) {
            rootCallback.onRefuse();
        }
    }
}
