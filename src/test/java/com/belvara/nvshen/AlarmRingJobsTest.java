package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.advance;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.RingtoneActivity;
import com.belvara.nvshen.activity.WakeMeUpListActivity;
import com.belvara.nvshen.fragment.ClockView;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.receiver.WakeReceiver;
import com.belvara.nvshen.view.ProgressVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.AlarmOps;
import server.BackendServer;
import server.User;

/** The alarm rings: fired by AlarmManager as Android would, played, snoozed, closed and reported. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAlarmRingsItsRingSnoozesAndShowsWhoElseWokeMe() throws Exception {
        User publisher = server.accounts.newUser();
        publisher.nick = "阿强";
        publisher.gender = "m";
        Map<String, Object> ring = AlarmOps.addRing(server, publisher, "pt", new byte[]{1, 2, 3}, "mp3");
        MainTabActivity main = AppHarness.signIn(server, "小红", "f");
        User me = server.accounts.users.get(AppApplication.getInstance().getCurrentUser().nsId);
        User friend = server.accounts.newUser();
        friend.nick = "小美";
        Map<String, Object> wakeRing = AlarmOps.addRing(server, friend, "df", new byte[]{4}, "mp3");
        ((List<String>) wakeRing.get("buyerIds")).add(me.id);

        // an alarm ten minutes ahead with the publisher's ring, added as the editor adds it
        AlarmModel alarm = new AlarmModel();
        alarm.alarmTime = new SimpleDateFormat("HH:mm").format(System.currentTimeMillis() + 10 * 60000);
        alarm.alarmRepeat = "1111111";
        alarm.alarmType = "0";
        alarm.ringComponent = new RingModel();
        alarm.ringComponent.ringId = String.valueOf(ring.get("id"));
        alarm.ringComponent.ringUrl = (String) ring.get("ringUrl");
        alarm.ringComponent.ringType = "1";
        ClockView.instance.addClock(alarm);
        idleUntil("the alarm synced", () -> server.store.table("alarms").size() == 1);

        // Android fires the wake-up alarm; the ring screen opens at the alarm's time
        Context clock = main.getLocalActivityManager().getCurrentActivity();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) clock.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm wake = alarms.getNextScheduledAlarm();
        wake.operation.send();
        advance(wake.triggerAtTime + WakeReceiver.wakeLeadTime - System.currentTimeMillis() + 1000);
        next(MainTabActivity.class);
        RingtoneActivity ringing = next(RingtoneActivity.class);
        assertEquals(alarm.alarmTime, ((TextView) ringing.findViewById(R.id.ring_time)).getText().toString());
        ProgressVideoView player = (ProgressVideoView) ringing.findViewById(R.id.progress_video_view);
        idleUntil("the ring downloaded and playing", () -> shadowOf(player.videoView).getVideoPath() != null);
        assertTrue(shadowOf(player.videoView).getVideoPath().startsWith(ringing.getCacheDir().getParent()));
        assertTrue(player.videoView.isPlaying());

        // the wake-up is reported; the friend's wake-up ring is shown
        advance(2000);
        idleUntil("who else woke me", () -> server.store.table("getups").size() == 1
                && ((List<?>) server.store.table("getups").get(0).get("wakerRingIds")).size() == 1);
        assertEquals(publisher.id, server.store.table("getups").get(0).get("ringOwnerId"));
        idleUntil("the list shown", () -> "也在叫你起床".equals(((TextView) ringing.findViewById(R.id.textview_4)).getText().toString()));

        // getting up stops the ring, reports the mission and opens the list of who else woke me
        AppHarness.clickText(ringing, "起床");
        idleUntil("the mission reported", () -> me.exp == 5);
        advance(1000);
        WakeMeUpListActivity list = next(WakeMeUpListActivity.class);
        assertTrue(ringing.isFinishing());
        assertFalse(player.videoView.isPlaying());
        GridView grid = (GridView) list.findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("小美", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nick)).getText().toString());
    }

    /** the ring screen as MainTabActivity opens it for an alarm */
    private static RingtoneActivity ring(AlarmModel alarm) {
        Intent intent = new Intent(AppApplication.getInstance(), RingtoneActivity.class);
        intent.putExtra("alarm", alarm);
        return (RingtoneActivity) AppHarness.start(intent);
    }

    @Test
    public void snoozeRingsTheAlarmAgainAfterItsDelayWithoutReportingItAgain() throws Exception {
        AlarmModel alarm = new AlarmModel();
        alarm.alarmDelay = "10";
        AppApplication.getInstance().enableAlarm(alarm, AppApplication.getInstance());
        RingtoneActivity ringing = ring(alarm);
        AppHarness.clickText(ringing, "再睡一会");
        assertTrue(ringing.isFinishing());
        advance(9 * 60000);
        assertNull(shadowOf(AppApplication.getInstance()).peekNextStartedActivity());
        advance(60000);
        next(MainTabActivity.class);
        RingtoneActivity again = next(RingtoneActivity.class);
        AlarmModel snoozed = (AlarmModel) again.getIntent().getSerializableExtra("alarm");
        assertTrue(snoozed.isDelay);
        assertTrue(AppApplication.getInstance().getAlarmModelList().get(0).isEnable());
    }

    @Test
    public void anAlarmWithoutARingPlaysTheDefaultRingAndAOneTimeAlarmWithoutSnoozeSwitchesOff() {
        AlarmModel alarm = new AlarmModel();
        alarm.alarmRepeat = "0000000";
        alarm.alarmDelay = "";
        AppApplication.getInstance().enableAlarm(alarm, AppApplication.getInstance());
        RingtoneActivity ringing = ring(alarm);
        AppHarness.tick();
        ProgressVideoView player = (ProgressVideoView) ringing.findViewById(R.id.progress_video_view);
        assertEquals("android.resource://com.belvara.nvshen/" + R.raw.alarm_default, shadowOf(player.videoView).getVideoPath());
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.panel_no_delay).getVisibility());
        assertFalse(AppApplication.getInstance().getAlarmModelList().get(0).isEnable());
    }
}
