/*
 * A success dialog built on AnimatedDialog, with the success title as its anchor view. Its text
 * refers to the recipient as 她 or 他 according to the user's gender. Confirm may open a message
 * screen carrying msgContent, then closes the dialog and finishes the hosting activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.MessageActivity;
import com.belvara.nvshen.model.UserProfileAbridgedItem;

public class GiftSuccessDialog extends AnimatedDialog {

	/**
	 * 有msgContent时，送礼物成功后点击“确定”跳转到信息页面并发送礼物告诉信息
	 * @param context
	 * @param user
	 * @param msgContent
	 */
	public GiftSuccessDialog(final Context context, final UserProfileAbridgedItem user, final String msgContent) {
		super(context);	
		setContentView(R.layout.dialog_giftsuccess);
		
		// 她 is used only when the gender equals "f" in any letter case. A null user, an empty
		// gender or any other value gives 他.
		String operator = (user != null && !TextUtils.isEmpty(user.gender) && user.gender.equalsIgnoreCase("f")) ? "她" : "他";
		TextView textSub = (TextView)findViewById(R.id.tv_describe);
		textSub.setText("我们会第一时间将你的礼物送到" + operator + "手中");
		
		super.setAnchorView(findViewById(R.id.tv_success));
		
		Button btn = (Button)findViewById(R.id.btn_gift_confirm);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both a non-empty msgContent and a non-null user are needed to open the message
				// screen; otherwise confirm only closes.
				if (!TextUtils.isEmpty(msgContent) && user != null) {
					Intent intent = new Intent(context, MessageActivity.class);
					intent.putExtra("targetId", user.nsId);
					intent.putExtra("targetName", user.nick);
					intent.putExtra("targetIcon", user.avatar);
					intent.putExtra("needSendMsg", msgContent);
					context.startActivity(intent);
				}
				
				// The context is cast to Activity on the next line, so the dialog must be built
				// with an Activity context, and that activity is finished.
				dismiss();
				((Activity)context).finish();
			}
		});
	}
	
}
