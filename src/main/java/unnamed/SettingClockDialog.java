/*
 * Full-width prompt that builds a gender-aware description from the given profile. Either button
 * opens ClockEditNSActivity with that profile and dismisses. The forget button also sets the
 * setting-clock prompt flag in AppPreferences before navigating. The profile and its gender must
 * be non-null, because setupDescription reads them in the constructor.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.ClockEditNSActivity;
import com.belvara.nvshen.model.UserProfileItemNvShen;

public class SettingClockDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private UserProfileItemNvShen userProfileItem;

    public SettingClockDialog(Context context, UserProfileItemNvShen userProfileItem) {
        super(context, R.style.Theme_UserDialog);
        setContentView(R.layout.settingclock_dialog);

        getWindow().setWindowAnimations(R.style.Animations_PopDownMenuRight);
        setCanceledOnTouchOutside(true);

        WindowManager manager = getWindow().getWindowManager();
        Display disp = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = disp.getWidth();
        getWindow().setAttributes(lp);

        this.context = context;
        this.userProfileItem = userProfileItem;

        setupDescription();
    }

    private void setupDescription() {
        findViewById(R.id.btn_clock).setOnClickListener(this);
        findViewById(R.id.btn_forget).setOnClickListener(this);

        // Only the exact lowercase "f" picks the she string; any other value, including "F", picks
        // he.
        boolean gender = userProfileItem.gender.equals("f") ? true : false;  /*gender of female*/
        String nvShenSexHeOrSheStr = gender ? context.getResources().getString(R.string.she) :
                context.getResources().getString(R.string.he);  /*he, she*/
        String settingclock_dialog_desc = context.getResources().getString(R.string.settingclock_dialog_desc);  /*dialog description(s)*/
        TextView desc_textview = (TextView) findViewById(R.id.desc);
        // settingclock_dialog_desc is used as a format string whose placeholder receives the
        // pronoun.
        desc_textview.setText(String.format(settingclock_dialog_desc, nvShenSexHeOrSheStr));
    }

    /**
     * No case returns early, so every click reaches the intent below and opens the clock editor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forget:
                AppPreferences.saveSettingClockPrompt(context, true);
                break;
            default:
                break;
        }

        // To setting clock item
        Intent intent = new Intent(context, ClockEditNSActivity.class);
        intent.putExtra("userProfile", userProfileItem);
        context.startActivity(intent);
        dismiss();
    }
}
