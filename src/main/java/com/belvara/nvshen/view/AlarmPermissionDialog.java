package com.belvara.nvshen.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user that sending a wake-up ring to nearby people needs the nearby-alarm setting on.
 */
public class AlarmPermissionDialog extends AlertDialog {

    public AlarmPermissionDialog(Context context) {
        super(context);
        setMessage("请先开启“接收附近的人的闹钟”，才能给附近的人发送叫醒铃声");
        setButton(BUTTON_POSITIVE, "知道了", (OnClickListener) null);
    }
}
