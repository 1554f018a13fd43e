/*
 * Notice dialog that sizes itself to nearly the screen width. Its button dismisses the dialog and
 * reports onRefuse to an optional AgreeListener. Title and prompt text are set by resource id.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvara.nvshen.R;

public class RootSettingDialog extends Dialog implements View.OnClickListener {
    private AgreeListener rootCallback;

    public RootSettingDialog(Context context) {
        super(context, R.style.Theme_UserDialog);
        this.setContentView(R.layout.root_setting_dialog);
        this.findViewById(R.id.know).setOnClickListener(this);
        fitWindowWidth();
    }

    @Override
    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.title)).setText(resId);
    }

    public void setPrompt(int resId) {
        ((TextView) findViewById(R.id.prompt)).setText(resId);
    }

    public void setRootCallback(AgreeListener rootCallback) {
        this.rootCallback = rootCallback;
    }


    private void fitWindowWidth() {
        WindowManager manager = this.getWindow().getWindowManager();
        Display display = manager.getDefaultDisplay();

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Display width in pixels minus 60; for example, a 1080-pixel display gives a 1020-pixel
        // dialog.
        params.width = display.getWidth() - 60;
        this.getWindow().setAttributes(params);
    }


    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so onRefuse runs with it already closing.
        dismiss();

        if (rootCallback != null)
            rootCallback.onRefuse();
    }

}
