package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickInDialog;
import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.activity.ClockEditActivity;
import com.belvara.nvshen.activity.ClockEditNSActivity;
import com.belvara.nvshen.activity.HasReleasedRingActivity;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MineBelongMeActivity;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.view.PullRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AlarmOps;
import server.BackendServer;
import server.User;
import unnamed.BufferRingPool;
import unnamed.RingUpdater;

/** Another user's rings as my alarm: from her wall, her released rings, a locked ring of hers, a ring I own. */
@RunWith(RobolectricTestRunner.class)
public class OthersRingAlarmJobsTest {
    private BackendServer server;
    private User me;
    private User hong;
    private Map<String, Object> ring;
    private Map<String, Object> privateRing;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = AppHarness.newUser(server, "13800138000", "小明");
        hong = AppHarness.newUser(server, "13800138001", "小红");
        hong.gender = "f";
        ring = AlarmOps.addRing(server, hong, "pt", new byte[]{1, 2}, "mp3");
        privateRing = AlarmOps.addRing(server, hong, "sm", new byte[]{3}, "mp3");
        privateRing.put("price", "20");
        privateRing.put("time", System.currentTimeMillis());   // as an upload leaves it
        privateRing.put("praisedBy", new ArrayList<String>());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** confirms the editor; the new alarm goes to the clock list and the app back to the clock tab */
    private static void save(Activity edit) {
        clickText(edit, "确定");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            clickInDialog("不再提醒");
        }
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("tab", -1));
    }

    private static List<AlarmModel> alarms() {
        return AppApplication.getInstance().getAlarmModelList();
    }

    @Test
    public void herWallHerReleasedRingsAndHerLockedRingSetAnAlarmWokenByHerRings() throws Exception {
        MainTabActivity main = AppHarness.signIn(me);
        HomeWallActivity wall = (HomeWallActivity) AppHarness.start(
                new Intent(main, HomeWallActivity.class).putExtra("userId", hong.id));
        idleUntil("her wall", () -> "小红".contentEquals(((TextView) wall.findViewById(R.id.title_text)).getText()));

        click(wall, R.id.clock_setting);
        assertEquals("已将她的铃声设为你的闹钟", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.desc)).getText().toString());
        clickInDialog("设置闹钟");
        ClockEditNSActivity edit = next(ClockEditNSActivity.class);
        assertEquals("小红", ((TextView) edit.findViewById(R.id.nickname)).getText().toString());
        save(edit);
        List<Map<String, Object>> rows = server.store.table("alarms");
        idleUntil("her ring buffered for the alarm", () -> rows.size() == 1
                && BufferRingPool.get().getBufferRingUrls().contains(ring.get("ringUrl")));
        assertEquals("1", rows.get(0).get("alarmType"));
        assertEquals(rows.get(0).get("instanceId"), alarms().get(0).publisher.publisherInstance);
        assertEquals(hong.id, alarms().get(0).publisher.userProfile.nsId);

        // her released rings (xhh_pubAbridged): the header's button, then her locked ring's dialog
        click(wall, R.id.abridgedlayout);
        HasReleasedRingActivity released = next(HasReleasedRingActivity.class);
        RingUpdater rings = ReflectionHelpers.getField(released, "adapter");
        idleUntil("her rings", () -> rings.getCount() == 2);
        clickText(released.getWindow().getDecorView().getRootView(), "设为闹钟叫醒我");
        save(next(ClockEditNSActivity.class));
        int locked = "未解锁".contentEquals(((TextView) rings.getView(0, null, null).findViewById(R.id.time)).getText()) ? 0 : 1;
        rings.getView(locked, null, null).performClick();
        clickInDialog("设为闹钟叫醒我");
        ClockEditNSActivity fromLocked = next(ClockEditNSActivity.class);
        assertEquals("小红", ((TextView) fromLocked.findViewById(R.id.nickname)).getText().toString());
        save(fromLocked);

        idleUntil("the three alarms synced", () -> rows.size() == 3);
        for (Map<String, Object> row : rows) {
            assertEquals(hong.id, ((Map<?, ?>) ((Map<?, ?>) row.get("publisher")).get("userProfile")).get("nsId"));
        }
        AppHarness.settle();   // the buffer's downloads end before the stand-in stops
    }

    @Test
    public void aRingIOwnBecomesMyAlarm() throws Exception {
        ((List<String>) privateRing.computeIfAbsent("buyerIds", k -> new ArrayList<String>())).add(me.id);
        Map<String, Object> belong = new LinkedHashMap<>();
        belong.put("userId", me.id);
        belong.put("ringId", privateRing.get("id"));
        belong.put("locked", "NO");
        belong.put("time", System.currentTimeMillis());
        server.store.insert("belongs", belong);

        clickText(AppHarness.tab(AppHarness.signIn(me), 3), "属于我的铃声");
        MineBelongMeActivity belongs = next(MineBelongMeActivity.class);
        ListView list = ((PullRefreshListView) ReflectionHelpers.getField(belongs, "listView")).getAbsListView();
        idleUntil("my rings", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_set).performClick();
        ClockEditActivity edit = next(ClockEditActivity.class);
        assertEquals("小红", ((TextView) edit.findViewById(R.id.nickname)).getText().toString());
        save(edit);

        List<Map<String, Object>> rows = server.store.table("alarms");
        idleUntil("the alarm synced", () -> rows.size() == 1);
        assertEquals(privateRing.get("id"), ((Map<?, ?>) rows.get(0).get("ringComponent")).get("ringId"));
        assertEquals(privateRing.get("ringUrl"), alarms().get(0).ringComponent.ringUrl);
        assertEquals("1111100", alarms().get(0).alarmRepeat);
        AppHarness.settle();
    }
}
