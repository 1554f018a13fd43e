/*
 * Wraps one ProgressDialog bound to an activity and posts both showing and dismissing to the UI
 * thread, so callers may use it from any thread. Showing while a dialog is visible only updates
 * its text.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog {

    private Activity activity;
    private ProgressDialog progressDialog;

    public LoadingDialog(Activity context) {
        this.activity = context;
    }

    public boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void show() {
        show(ResourceIds.getString_processing());
    }

    /**
     * The argument is a string resource id, resolved through the activity.
     */
    public void show(int message) {
        show(activity.getText(message));
    }

    private void show(final CharSequence message) {
        Runnable run = new Runnable() {// 保证在UI线程中被执行
            @Override
            public void run() {
                // When a dialog is already visible its message is updated rather than a second
                // dialog being stacked. Otherwise any leftover dialog is cleared first; on the UI
                // thread that dismiss runs immediately, before the new dialog is built.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(message);
                } else {
                    dismiss();
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
            }
        };
        activity.runOnUiThread(run);
    }

    public void dismiss() {
        Runnable run = new Runnable() {// 保证在UI线程中被执行
            @Override
            public void run() {
                // Exceptions from dismissing are swallowed. The reference is cleared only after a
                // successful dismiss.
                try {
                    if (isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    // 此处处理可忽略
                }
            }
        };
        activity.runOnUiThread(run);
    }
}
