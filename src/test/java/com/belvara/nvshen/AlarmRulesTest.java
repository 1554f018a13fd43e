package com.belvara.nvshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.receiver.AlarmReceiver;
import com.belvara.nvshen.receiver.WakeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The alarm list's rules in AppApplication and WakeReceiver: digest, repeat days, next trigger time. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    private final AppApplication app = AppApplication.getInstance();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void theDigestChangesWithTheList() {
        assertEquals("", app.getAlarmListDigest());
        AlarmModel alarm = new AlarmModel();
        app.enableAlarm(alarm, app);
        String one = app.getAlarmListDigest();
        alarm.alarmTime = "06:00";
        app.enableAlarm(alarm, app);
        assertNotEquals(one, app.getAlarmListDigest());
        assertEquals(1, app.getAlarmModelList().size());
    }

    @Test
    public void aWeekendAlarmWakesTheDeviceAheadOfTheNextWeekendDayAndSwitchingItOffCancelsIt() {
        AlarmModel weekend = new AlarmModel();
        weekend.alarmTime = "08:15";
        weekend.alarmRepeat = "0000011";
        app.enableAlarm(weekend, app);
        AppHarness.tick();
        long expected = nextTime(8, 15, Calendar.SATURDAY, Calendar.SUNDAY);
        assertEquals(expected - WakeReceiver.wakeLeadTime, alarms.getNextScheduledAlarm().triggerAtTime);

        // an earlier everyday alarm goes first
        AlarmModel daily = new AlarmModel();
        daily.alarmTime = new SimpleDateFormat("HH:mm").format(System.currentTimeMillis() - 60000);
        daily.alarmRepeat = "1111111";
        app.enableAlarm(daily, app);
        AppHarness.tick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(System.currentTimeMillis() - 60000 + 24 * 3600000L);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        long first = Math.min(tomorrow.getTimeInMillis(), expected);
        assertEquals(first - WakeReceiver.wakeLeadTime, alarms.getNextScheduledAlarm().triggerAtTime);

        app.disableAlarm(daily, app);
        app.disableAlarm(weekend, app);
        AppHarness.tick();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void anAlarmWithinTheLeadTimeRingsFromTheAppAtItsTime() {
        AlarmModel soon = new AlarmModel();
        soon.alarmTime = new SimpleDateFormat("HH:mm").format(System.currentTimeMillis() + 2 * 60000);
        soon.alarmRepeat = "1111111";
        app.enableAlarm(soon, app);
        AppHarness.tick();
        assertNull(alarms.getNextScheduledAlarm());
        // (the wall clock stands still under the test: only the looper's time moves)
        long due = nextTime(Integer.parseInt(soon.alarmTime.substring(0, 2)), Integer.parseInt(soon.alarmTime.substring(3)),
                1, 2, 3, 4, 5, 6, 7) - System.currentTimeMillis() + 1000;
        AppHarness.advance(due / 2);
        assertEquals(0, countRings());
        AppHarness.advance(due - due / 2);
        assertEquals(1, countRings());
    }

    private int countRings() {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getComponent() != null && AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                n++;
            }
        }
        return n;
    }

    /** the next time at hh:mm on one of the days */
    static long nextTime(int hour, int minute, int... days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (true) {
            for (int day : days) {
                if (c.getTimeInMillis() > System.currentTimeMillis() && c.get(Calendar.DAY_OF_WEEK) == day) {
                    return c.getTimeInMillis();
                }
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
