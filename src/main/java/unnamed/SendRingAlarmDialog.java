/*
 * Full-width reminder dialog whose two buttons both call NearByActivity.muchSendRing for the class
 * given at construction and then dismiss. The no-longer-remind button first records a preference
 * flag through AppPreferences.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.NearByActivity;

public class SendRingAlarmDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Class<?> targetClass;

	@SuppressLint("InflateParams")
	public SendRingAlarmDialog(Context context, Class<?> cls) {
		super(context, R.style.Theme_UserDialog);
		this.context = context;
		targetClass = cls;
		setContentView(R.layout.sendring_alarm_dialog);

		getWindow().setWindowAnimations(R.style.Animations_PopDownMenuRight);
		setCanceledOnTouchOutside(true);

		this.context = context;
		WindowManager manager = getWindow().getWindowManager();
		Display disp = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// Stretches the window to the full display width in pixels.
		lp.width = disp.getWidth();
		getWindow().setAttributes(lp);

		findViewById(R.id.nolongremind).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			NearByActivity.muchSendRing(context, targetClass, false, "pt", "");
			dismiss();
			break;
		case R.id.nolongremind:
			// The flag is written first, then the same send as confirm runs, so the two buttons
			// differ only in this preference.
			AppPreferences.saveSendRingAlarm(context, true);
			NearByActivity.muchSendRing(context, targetClass, false, "pt", "");
			dismiss();
			break;
		}
	}

}
