package com.belvara.nvshen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.model.AlarmModel;

import java.io.Serializable;

import unnamed.KeyboardUtils2;

/**
 * 闹钟到点（WakeReceiver 的定时任务或 RingtoneActivity 的延后）：带着 "alarm" 打开 MainTabActivity，
 * 由它打开响铃界面。新建的 MainTabActivity 在 pendingAlarm 为 true 时处理，已存在的经 onNewIntent 处理。
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable alarm = intent.getSerializableExtra("alarm");
        if (!(alarm instanceof AlarmModel)) {
            return;
        }
        KeyboardUtils2.pendingAlarm = true;
        Intent main = new Intent(context, MainTabActivity.class);
        main.putExtra("alarm", alarm);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(main);
    }
}
