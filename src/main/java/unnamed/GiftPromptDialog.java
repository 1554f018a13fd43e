/*
 * A full-width dialog with one OK button. The button opens the gift-sending screen for the user id
 * given at construction and stores true through AppPreferences.saveGiftPrompt. It then logs an
 * analytics event and closes the dialog. A gender given through setGender before the tap is passed
 * along as well.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.PresentGiftsActivity;

public class GiftPromptDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String userId;
	private String gender;

	public GiftPromptDialog(Context context, String userId) {
		super(context, R.style.Theme_UserDialog);
		setContentView(R.layout.giftprompy_dialog);
		getWindow().setWindowAnimations(R.style.Animations_PopDownMenuRight);
		setCanceledOnTouchOutside(true);

		// 宽度充满屏幕
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 设置窗口宽度为充满全屏
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);

		this.context = context;
		this.userId = userId;
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}
	
	/**
	 * Optional; it must be called before the button is tapped to have any effect.
	 */
	public void setGender(String gender){
		
		this.gender = gender;
	}

	public void onClick(View v) {
		Intent intent = new Intent(context, PresentGiftsActivity.class);
		intent.putExtra("nsId", userId);
		// A null or empty gender adds no gender extra, so the started screen receives only nsId.
		if(!TextUtils.isEmpty(gender)){
			intent.putExtra("gender", gender);
		}
		context.startActivity(intent);
		AppPreferences.saveGiftPrompt(context, true);
		Analytics.onEvent(context, "ns_e_tulum_homewall_gifts");
		dismiss();
	}
}
