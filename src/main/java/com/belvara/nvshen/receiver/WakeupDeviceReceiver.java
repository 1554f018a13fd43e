/*
 * On each broadcast, starts LocalService with a "wake" extra if no instance exists, then
 * reschedules wakeup times from the application's stored list every time.
 */
package com.belvara.nvshen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.service.LocalService;

import unnamed.StringUtils;

public class WakeupDeviceReceiver extends BroadcastReceiver {

	/**
	 * Static flag, set true only here, just before this receiver starts the service.
	 */
	public static boolean wakeupStarted = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LocalService.instance == null) {
			WakeupDeviceReceiver.wakeupStarted = true;
			Intent it = new Intent(context, LocalService.class);
			it.putExtra("wake", true);
			context.startService(it);
		}
		Log.d("kop", "WakeupDeviceReceiver");
		StringUtils.setUpWakeupTime(AppApplication.getInstance().getWakeupTimes());
	}

}
