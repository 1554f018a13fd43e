package com.belvara.nvshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvara.nvshen.activity.ClockActivity;
import com.belvara.nvshen.activity.ClockEditRdmActivity;
import com.belvara.nvshen.activity.ClockUseDescActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.SelectRingActivity;
import com.belvara.nvshen.activity.WhiteListActivity;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.receiver.WakeReceiver;
import com.belvara.nvshen.service.LocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import server.BackendServer;
import unnamed.AppPreferences;

/**
 * Keeping alarms alive: the app's service names the next ring; after a reboot it is started again; the
 * whitelist, vendor and root guides.
 */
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

    @Test
    public void onAVendorPhoneTheFirstRunAndTheFirstAlarmExplainHowToKeepTheAppAlive() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        BackendServer server = AppHarness.startServer();
        try {
            MainTabActivity main = AppHarness.signIn(server, "小红", "f");
            assertEquals("白名单设置", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
            AppHarness.clickInDialog("好的");
            WhiteListActivity whiteList = AppHarness.next(WhiteListActivity.class);
            assertTrue(whiteList.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            AppHarness.click(whiteList, R.id.know);
            assertTrue(whiteList.isFinishing());

            // the first alarm: the vendor's guide, whose setting button opens the app's system page
            ClockActivity clock = (ClockActivity) main.getLocalActivityManager().getCurrentActivity();
            AppHarness.click(clock, R.id.add_clock);
            AppHarness.clickText(AppHarness.next(SelectRingActivity.class), "随机女声");
            ClockEditRdmActivity edit = AppHarness.next(ClockEditRdmActivity.class);
            AppHarness.clickText(edit, "确定");
            assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt)).getText().toString().contains("自启动管理"));
            AppHarness.clickInDialog("去设置");
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());
            AppHarness.clickInDialog("知道了");
            assertTrue(edit.isFinishing());
            assertEquals(1, app.getAlarmModelList().size());

            // the next alarm is saved without the guide
            AppHarness.next(MainTabActivity.class);
            AppHarness.click(clock, R.id.add_clock);
            AppHarness.clickText(AppHarness.next(SelectRingActivity.class), "随机男声");
            ClockEditRdmActivity second = AppHarness.next(ClockEditRdmActivity.class);
            AppHarness.clickText(second, "确定");
            assertTrue(second.isFinishing());
            AppHarness.settle();
        } finally {
            server.stop();
        }
    }

    @Test
    public void theUsageScreenOpensAndTurningTheGuardOnAsksForRootAndKeepsTheGrant() throws Exception {
        ComponentName name = new ComponentName(app, ClockUseDescActivity.class);
        assertEquals(ClockUseDescActivity.class.getName(), app.getPackageManager().getActivityInfo(name, 0).name);
        ClockUseDescActivity desc = (ClockUseDescActivity) AppHarness.start(new Intent().setComponent(name));
        ToggleButton guard = (ToggleButton) desc.findViewById(R.id.switchOnOff);
        guard.performClick();
        assertFalse(guard.isChecked());   // off until the user agrees
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.know).getVisibility());
        AppHarness.clickInDialog("去设置");
        assertTrue(guard.isChecked());
        assertFalse(guard.isEnabled());
        assertTrue(AppPreferences.getRootInfo(desc));
    }
}
