package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.advance;
import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belvara.nvshen.activity.ClockActivity;
import com.belvara.nvshen.activity.GetupRecordDetailActivity;
import com.belvara.nvshen.activity.RingtoneActivity;
import com.belvara.nvshen.activity.WakeupRecordDetailActivity;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.PullRefreshBaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.AlarmOps;
import server.BackendServer;
import server.User;

/** Get-up and wake-up history, built by the stand-in from the wake-ups the app reported. */
@RunWith(RobolectricTestRunner.class)
public class ClockHistoryJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myGetUpsListWhoWokeMeAndThePublisherSeesWhomTheyWoke() throws Exception {
        User publisher = server.accounts.newUser();
        publisher.nick = "阿强";
        Map<String, Object> ring = AlarmOps.addRing(server, publisher, "pt", new byte[]{1}, "mp3");
        AppHarness.signIn(server, "小红", "f");
        User me = server.accounts.users.get(AppApplication.getInstance().getCurrentUser().nsId);
        for (int i = 0; i < 15; i++) {
            User friend = server.accounts.newUser();
            friend.nick = "朋友" + i;
            ((List<String>) AlarmOps.addRing(server, friend, "df", new byte[]{2}, "mp3").get("buyerIds")).add(me.id);
        }

        // the clock tab's get-up page, open before the alarm: no get-up yet
        ClockActivity clock = (ClockActivity) AppHarness.start(new Intent(AppApplication.getInstance(), ClockActivity.class));
        click(clock, R.id.item1);
        ListView getups = (ListView) ((PullRefreshBaseView) page(clock).findViewById(R.id.listview)).getAbsListView();
        idleUntil("no get-up yet", () -> getups.getAdapter() != null && page(clock).findViewById(R.id.no_result).isShown());

        // my alarm with the publisher's ring rings and is reported
        AlarmModel alarm = new AlarmModel();
        alarm.alarmType = "0";
        alarm.ringComponent = new RingModel();
        alarm.ringComponent.ringId = String.valueOf(ring.get("id"));
        alarm.ringComponent.ringUrl = (String) ring.get("ringUrl");
        Intent ringIntent = new Intent(AppApplication.getInstance(), RingtoneActivity.class);
        ringIntent.putExtra("alarm", alarm);
        AppHarness.start(ringIntent);
        advance(2000);
        idleUntil("the wake-up reported", () -> server.store.table("getups").size() == 1
                && ((List<?>) server.store.table("getups").get(0).get("wakerRingIds")).size() == 15);
        // and another alarm of mine rang with the same ring today
        Map<String, Object> again = new java.util.LinkedHashMap<>(server.store.table("getups").get(0));
        again.remove("id");
        again.put("alarmId", "2");
        server.store.insert("getups", again);

        // the page shows the new get-up with no pull: today's get-up with 14 of the 15 who woke me, and more
        idleUntil("the get-ups", () -> getups.getAdapter().getCount() == 2);   // header + one day
        View day = getups.getAdapter().getView(1, null, getups);
        day.findViewById(1001).performClick();
        GetupRecordDetailActivity detail = next(GetupRecordDetailActivity.class);
        AbsListView grid = ((PullRefreshBaseView) detail.findViewById(R.id.gridview)).getAbsListView();
        idleUntil("who woke me", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 15);

        // the publisher signs in: Mine counts both wake-ups, the wake-up page and the day's detail list me once
        AppApplication.getInstance().quit();
        Activity mine = AppHarness.tab(AppHarness.signIn(server, publisher), 3);
        idleUntil("my wake-ups", () -> "叫醒 2 次".equals(AppHarness.text(mine, R.id.tv_haswakeup)));
        ClockActivity theirClock = (ClockActivity) AppHarness.start(new Intent(AppApplication.getInstance(), ClockActivity.class));
        click(theirClock, R.id.item2);
        ListView woken = (ListView) ((PullRefreshBaseView) page(theirClock).findViewById(R.id.listview)).getAbsListView();
        idleUntil("whom they woke", () -> woken.getAdapter().getCount() == 2);
        assertEquals("叫醒了1人", AppHarness.text(woken.getAdapter().getView(1, null, woken), R.id.wakeup_desc));
        Intent dayIntent = new Intent(theirClock, WakeupRecordDetailActivity.class);
        dayIntent.putExtra("wakeupDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        WakeupRecordDetailActivity wakeups = (WakeupRecordDetailActivity) AppHarness.start(dayIntent);
        AbsListView masters = ((PullRefreshBaseView) wakeups.findViewById(R.id.gridview)).getAbsListView();
        idleUntil("me among them", () -> masters.getAdapter().getCount() == 1);
    }

    /** the page the clock tab's buttons opened (after the alarm list) */
    private static View page(ClockActivity clock) {
        return ((ViewGroup) clock.findViewById(R.id.container)).getChildAt(1);
    }
}
