/*
 * Runs a long-lived Android service that starts the push SDK when created, publishes itself
 * through a static instance, and can show a foreground notification giving the next alarm time.
 * Callers reach it through instance, calling startMyForeground with an epoch-millisecond alarm
 * time and stopMyForeground to drop the notification. lastAlarmTime is shared state between the
 * two, letting a repeated time skip rebuilding. onDestroy clears the instance and starts the
 * service again.
 */
package com.belvara.nvshen.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.igexin.sdk.PushManager;
import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.MainTabActivity;

import java.text.SimpleDateFormat;

public class LocalService extends Service {
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not alive
	 * and callers must check it before use.
	 */
	public static LocalService instance;
	private long lastAlarmTime;
		
	@Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PushManager.getInstance().initialize(this.getApplicationContext());
    }
	
	public void startMyForeground(long alarmTime) {
		// Passing the same time twice does nothing; stopMyForeground resets the field to 0 so the
		// next call always rebuilds.
		if (alarmTime != lastAlarmTime) {
			lastAlarmTime = alarmTime;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH点mm分");
			String timeStr = dateFormat.format((Long)alarmTime);
			String notificationText = "下一次响铃:" + timeStr;
			Context context = this.getApplicationContext();
			String packagename = AppApplication.getInstance().getPackageName();
			Notification notification = new Notification(R.drawable.notif_icon, notificationText, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;// 使得不能点击清除按钮来回收通知消息
			notification.contentView = new RemoteViews(packagename, R.layout.notif_time_layout);
			notification.contentView.setTextViewText(R.id.time_alarm, notificationText);
			Intent intent = new Intent(context, MainTabActivity.class);
			notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// The fixed id 255 means each new alarm time replaces the existing foreground
			// notification instead of adding another.
			this.startForeground(255, notification);
		}
	}
	
	public void stopMyForeground() {
		lastAlarmTime = 0;
		this.stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

	@Override
	public void onDestroy() {
		instance = null;

        // restart the service so it keeps running
        Intent localIntent = new Intent();
        localIntent.setClass(this, LocalService.class); 
        this.startService(localIntent);
		super.onDestroy();
	}

}
