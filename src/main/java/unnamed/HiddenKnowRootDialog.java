/*
 * Dialog variant that calls hideKnowBtn at construction and answers showRootGuide by opening a
 * RootSettingDialog that carries the caller's AgreeListener, so refusing there reaches the same
 * callback.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class HiddenKnowRootDialog extends RootRequestDialog implements View.OnClickListener {

    public HiddenKnowRootDialog(Context context) {
        super(context);
        hideKnowBtn();
    }


    @Override
    protected void showRootGuide(Context context, AgreeListener rootCallback) {
        RootSettingDialog settingDialog = new RootSettingDialog(context);
        settingDialog.setRootCallback(rootCallback);
        settingDialog.show();
    }

}
