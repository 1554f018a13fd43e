package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvara.nvshen.activity.ClockActivity;
import com.belvara.nvshen.activity.ClockEditActivity;
import com.belvara.nvshen.activity.ClockRingsActivity;
import com.belvara.nvshen.activity.CustomSquareActivity;
import com.belvara.nvshen.activity.SelectNvshenListActivity;
import com.belvara.nvshen.activity.SelectRingDateActivity;
import com.belvara.nvshen.activity.SelectRingTypeActivity;
import com.belvara.nvshen.activity.SquareActivity;
import com.belvara.nvshen.activity.ClockEditNSActivity;
import com.belvara.nvshen.activity.ClockEditRdmActivity;
import com.belvara.nvshen.activity.ClockHotRingsActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.SelectRingActivity;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.receiver.WakeReceiver;
import com.belvara.nvshen.view.PullRefreshBaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import server.AlarmOps;
import server.BackendServer;
import server.User;
import unnamed.BufferRingPool;

/** The clock tab: the alarm list, creating an alarm, switching it on and off, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClockJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewRandomRingAlarmIsScheduledListedAndSynced() throws Exception {
        MainTabActivity main = AppHarness.signIn(server, "小红", "f");
        ClockActivity clock = (ClockActivity) main.getLocalActivityManager().getCurrentActivity();
        click(clock, R.id.add_clock);
        SelectRingActivity select = next(SelectRingActivity.class);
        AppHarness.clickText(select, "随机女声");
        ClockEditRdmActivity edit = next(ClockEditRdmActivity.class);
        ((TextView) edit.findViewById(R.id.time)).setText("07:30");
        ViewGroup week = (ViewGroup) edit.findViewById(R.id.week);
        ((CheckBox) week.getChildAt(5)).setChecked(true);   // Saturday too
        click(edit, R.id.tv_10min);
        AppHarness.clickText(edit, "确定");
        AppHarness.clickText(ShadowDialog.getLatestDialog(), "我知道了");

        List<Map<String, Object>> rows = server.store.table("alarms");
        idleUntil("the alarm synced", () -> rows.size() == 1
                && !AppApplication.getInstance().getAlarmModelList().get(0).alarmId.startsWith("nvshen"));
        AlarmModel alarm = AppApplication.getInstance().getAlarmModelList().get(0);
        assertEquals("07:30", alarm.alarmTime);
        assertEquals("1111110", alarm.alarmRepeat);
        assertEquals("10", alarm.alarmDelay);
        assertEquals("2", alarm.alarmType);
        assertEquals(rows.get(0).get("id"), alarm.alarmId);
        assertEquals("2", ((Map<?, ?>) rows.get(0).get("random")).get("randomGender"));

        // woken ahead of the next 07:30 from Monday to Saturday
        ShadowAlarmManager alarms = shadowOf((AlarmManager) clock.getSystemService(Context.ALARM_SERVICE));
        assertEquals(AlarmRulesTest.nextTime(7, 30, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY) - WakeReceiver.wakeLeadTime,
                alarms.getNextScheduledAlarm().triggerAtTime);
        next(MainTabActivity.class);

        // the list shows it; its switch turns it off, cancels the wake-up and syncs the switch
        ListView list = (ListView) clock.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount() - 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("一/二/三/四/五/六", ((TextView) row.findViewById(R.id.time_repeat)).getText().toString());
        row.findViewById(R.id.switch_).performClick();
        idleUntil("the switch synced", () -> "no".equals(rows.get(0).get("alarmSwitch")));
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(AppApplication.getInstance().getAlarmModelList().get(0).isEnable());
    }

    @Test
    public void aHotPublishersAlarmBuffersTheirRings() throws Exception {
        User publisher = server.accounts.newUser();
        publisher.nick = "阿美";
        publisher.gender = "f";
        Map<String, Object> ring = AlarmOps.addRing(server, publisher, "pt", new byte[]{5, 5, 5}, "mp3");
        MainTabActivity main = AppHarness.signIn(server, "小明", "m");
        ClockActivity clock = (ClockActivity) main.getLocalActivityManager().getCurrentActivity();
        click(clock, R.id.add_clock);
        AppHarness.clickText(next(SelectRingActivity.class), "热门女声");
        ClockHotRingsActivity hot = next(ClockHotRingsActivity.class);
        ListView publishers = (ListView) ((PullRefreshBaseView) hot.findViewById(R.id.listview)).getAbsListView();
        idleUntil("the hot publishers", () -> publishers.getAdapter().getCount() == 2);   // + footer
        publishers.performItemClick(publishers.getAdapter().getView(0, null, publishers), 0, 0);
        ClockEditNSActivity edit = next(ClockEditNSActivity.class);
        assertEquals("阿美", ((TextView) edit.findViewById(R.id.nickname)).getText().toString());
        AppHarness.clickText(edit, "确定");
        AppHarness.clickText(ShadowDialog.getLatestDialog(), "我知道了");

        idleUntil("the publisher's ring buffered", () -> {
            AlarmModel alarm = AppApplication.getInstance().getAlarmModelList().get(0);
            return BufferRingPool.get().getOneDownloadTask(alarm.publisher.publisherInstance) != null;
        });
        AlarmModel alarm = AppApplication.getInstance().getAlarmModelList().get(0);
        assertEquals("1", alarm.alarmType);
        assertEquals(publisher.id, alarm.publisher.userProfile.nsId);
        assertEquals(ring.get("ringUrl"), BufferRingPool.get().getOneDownloadTask(alarm.publisher.publisherInstance).ringUrl);
    }

    @Test
    public void anExclusiveRingAlarmIsSetThenEditedAndDeleted() throws Exception {
        User publisher = server.accounts.newUser();
        publisher.nick = "小雅";
        publisher.gender = "f";
        Map<String, Object> ring = AlarmOps.addRing(server, publisher, "pt", new byte[]{7, 7}, "mp3");
        MainTabActivity main = AppHarness.signIn(server, "小刚", "m");
        ClockActivity clock = (ClockActivity) main.getLocalActivityManager().getCurrentActivity();
        click(clock, R.id.add_clock);
        click(next(SelectRingActivity.class), R.id.ring_exclusive);
        ClockRingsActivity rings = next(ClockRingsActivity.class);
        ListView ringList = (ListView) AppHarness.listView(rings, R.id.listview);
        idleUntil("the exclusive rings", () -> ringList.getAdapter().getCount() == 1);
        ringList.performItemClick(ringList.getAdapter().getView(0, null, ringList), 0, 0);
        ClockEditActivity edit = next(ClockEditActivity.class);
        assertEquals("小雅", ((TextView) edit.findViewById(R.id.nickname)).getText().toString());
        click(edit, R.id.time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 50);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.clickText(edit, "确定");
        AppHarness.clickInDialog("我知道了");
        next(MainTabActivity.class);

        List<Map<String, Object>> rows = server.store.table("alarms");
        idleUntil("the alarm synced", () -> rows.size() == 1
                && !AppApplication.getInstance().getAlarmModelList().get(0).alarmId.startsWith("nvshen"));
        assertEquals(ring.get("id"), ((Map<?, ?>) rows.get(0).get("ringComponent")).get("ringId"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) clock.getSystemService(Context.ALARM_SERVICE));
        assertEquals(AlarmRulesTest.nextTime(6, 50, 2, 3, 4, 5, 6) - WakeReceiver.wakeLeadTime,
                alarms.getNextScheduledAlarm().triggerAtTime);

        // edited from the list: Sunday too and a 10-minute snooze (result type 1)
        ListView list = (ListView) clock.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount() - 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ClockEditActivity change = next(ClockEditActivity.class);
        assertEquals("06:50", ((TextView) change.findViewById(R.id.time)).getText().toString());
        click(change, R.id.cb_sunday);
        click(change, R.id.tv_10min);
        AppHarness.clickText(change, "确定");
        AppHarness.clickInDialog("我知道了");
        AppHarness.returnResult(clock, change);
        idleUntil("the change synced", () -> "1111101".equals(rows.get(0).get("alarmRepeat")));
        assertEquals("10", rows.get(0).get("alarmDelay"));
        assertEquals("1111101", ((AlarmModel) list.getAdapter().getItem(0)).alarmRepeat);
        assertEquals(AlarmRulesTest.nextTime(6, 50, 1, 2, 3, 4, 5, 6) - WakeReceiver.wakeLeadTime,
                alarms.getNextScheduledAlarm().triggerAtTime);

        // deleted (result type 2): gone from the list, the AlarmManager and the stand-in
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ClockEditActivity delete = next(ClockEditActivity.class);
        AppHarness.clickText(delete, "删除");
        AppHarness.returnResult(clock, delete);
        idleUntil("the deletion synced", rows::isEmpty);
        assertEquals(0, list.getAdapter().getCount() - 1);
        assertNull(alarms.getNextScheduledAlarm());
        idleUntil("the list saved", () -> AppApplication.getInstance().getAlarmModelList().isEmpty());
        AppHarness.settle();
    }

    /** the screens nothing in the app starts (the pickers now inline in ClockEdit), opened from their manifest entries */
    @Test
    public void theOrphanPickersOpenFromTheirManifestEntriesAndShowTheirContent() throws Exception {
        User goddess = server.accounts.newUser();
        goddess.nick = "小美";
        goddess.gender = "f";
        Map<String, Object> ring = AlarmOps.addRing(server, goddess, "pt", new byte[]{3}, "mp3");
        User man = server.accounts.newUser();
        man.gender = "m";
        AlarmOps.addRing(server, man, "pt", new byte[]{4}, "mp3");   // not listed among the goddesses
        AppHarness.signInDirectly(server, server.accounts.newUser());

        Activity date = fromManifest(SelectRingDateActivity.class);
        assertTrue(((RadioButton) date.findViewById(R.id.workday)).isChecked());
        date.findViewById(R.id.radio5_wrapper).performClick();   // Saturday too
        AppHarness.clickText(date, "确定");
        assertEquals("1111110", shadowOf(date).getResultIntent().getStringExtra("repeat"));

        Activity snooze = fromManifest(SelectRingTypeActivity.class);
        assertTrue(((RadioButton) snooze.findViewById(R.id.radio0)).isChecked());
        snooze.findViewById(R.id.radio3_wrapper).performClick();
        AppHarness.clickText(snooze, "确定");
        assertEquals("10", shadowOf(snooze).getResultIntent().getStringExtra("delay"));

        Activity goddesses = fromManifest(SelectNvshenListActivity.class);
        ListView list = (ListView) goddesses.findViewById(R.id.listview);
        idleUntil("the goddesses", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount() - 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小美", ((TextView) row.findViewById(R.id.nick)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.check)).isChecked());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);   // the "more" footer
        SquareActivity square = next(CustomSquareActivity.class);
        idleUntil("the square's goddesses", () -> People.rows(square, R.id.listview) == 1);
        click(goddesses, R.id.title_button);
        assertEquals(ring.get("id"), ((RingModel) shadowOf(goddesses).getResultIntent().getSerializableExtra("ring")).ringId);
    }

    /** started as Android starts an activity from its manifest entry: the component alone */
    private static Activity fromManifest(Class<? extends Activity> type) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, type);
        assertEquals(type.getName(), app.getPackageManager().getActivityInfo(name, 0).name);
        return AppHarness.start(new Intent().setComponent(name));
    }
}
