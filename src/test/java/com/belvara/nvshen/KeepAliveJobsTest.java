package com.belvara.nvshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.receiver.WakeReceiver;
import com.belvara.nvshen.service.LocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Keeping alarms alive: the app's service names the next ring; after a reboot it is started again. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveJobsTest {

    private final AppApplication app = AppApplication.getInstance();

    @Test
    public void theServiceNamesTheNextRingAndARebootStartsItAndSetsTheWakeUpsAgain() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
        LocalService service = Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1).get();

        AlarmModel alarm = new AlarmModel();
        alarm.alarmTime = "06:45";
        alarm.alarmRepeat = "1111111";
        app.enableAlarm(alarm, app);
        AppHarness.tick();
        long next = AlarmRulesTest.nextTime(6, 45, 1, 2, 3, 4, 5, 6, 7);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("下一次响铃:" + new SimpleDateFormat("yyyy年MM月dd日HH点mm分").format(next), notification.tickerText.toString());

        // after a reboot: the service again, and the device woken ahead of the alarm
        service.onDestroy();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        AppHarness.tick();
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(LocalService.class.getName(), again.getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        boolean woken = false;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            woken |= scheduled.triggerAtTime == next - WakeReceiver.wakeLeadTime;
        }
        assertTrue(woken);
    }
}
