package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.tab;
import static com.belvara.nvshen.AppHarness.text;
import static com.belvara.nvshen.People.follow;
import static com.belvara.nvshen.People.follows;
import static com.belvara.nvshen.People.row;
import static com.belvara.nvshen.People.rows;
import static com.belvara.nvshen.People.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.activity.GiftListActivity;
import com.belvara.nvshen.activity.HasReleasedRingActivity;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MessageActivity;
import com.belvara.nvshen.activity.MineFansActivity;
import com.belvara.nvshen.activity.MineFollowsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.User;

/** Another user's wall (follow, blacklist, its entries) and my fans / follows lists. */
@RunWith(RobolectricTestRunner.class)
public class WallFollowJobsTest {
    private BackendServer server;
    private User me;
    private User hong;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = user(server, "小明", "m", "13800138000");
        hong = user(server, "小红", "f", "13800138001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** hong's wall, opened as the square, a feed or a list row opens it */
    private HomeWallActivity wall(MainTabActivity main) throws Exception {
        HomeWallActivity wall = (HomeWallActivity) AppHarness.start(
                new Intent(main, HomeWallActivity.class).putExtra("userId", hong.id));
        idleUntil("the wall", () -> "小红".contentEquals(((TextView) wall.findViewById(R.id.title_text)).getText()));
        return wall;
    }

    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aWallShowsTheUsersRingsAndFeedsAndCanBeFollowedThenBlocked() throws Exception {
        for (int i = 0; i < 4; i++) {
            Map<String, Object> ring = new LinkedHashMap<>();
            ring.put("ringId", "r" + i);
            ring.put("ownerId", hong.id);
            ring.put("type", "pt");
            ring.put("ringUrl", "http://127.0.0.1:1/r" + i + ".mp4");
            ring.put("coverUrl", "http://127.0.0.1:1/r" + i + ".png");
            server.store.insert("rings", ring);
        }
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("userId", hong.id);
        feed.put("content", "早安");
        feed.put("pics", new ArrayList<String>());
        feed.put("time", System.currentTimeMillis());
        feed.put("likerIds", new ArrayList<String>());
        server.store.insert("feeds", feed);
        // her ring woke 大伟 twice, he follows her; she is 25 and her alarm rings at 06:45
        User wei = user(server, "大伟", "m", "13800138002");
        for (int i = 0; i < 2; i++) {
            server.store.insert("getups", Map.of("userId", wei.id, "date", "2026-01-0" + (i + 1), "ringOwnerId", hong.id));
        }
        follow(server, wei, hong);
        hong.birthday = java.time.LocalDate.now().minusYears(25).toString();
        server.store.insert("alarms", Map.of("userId", hong.id, "alarmTime", "06:45", "alarmRepeat", "1111111", "alarmSwitch", "yes"));

        HomeWallActivity wall = wall(signIn(me));
        idleUntil("her feeds", () -> rows(wall, R.id.listview) == 1);
        assertEquals("叫醒 2 粉丝 1 25 06:45", text(wall, R.id.wakeupcount) + " " + text(wall, R.id.fans) + " "
                + text(wall, R.id.age) + " " + text(wall, R.id.getuptime));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.ringParent3).getVisibility());

        click(wall, R.id.followme);
        idleUntil("the follow", () -> wall.findViewById(R.id.followme).getVisibility() == View.INVISIBLE);
        assertTrue(follows(server, me, hong));

        // 更多 → 加入黑名单: the follow ends too
        click(wall, R.id.title_more);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wall.getString(R.string.add_blacklist2));
        idleUntil("the block", () -> wall.getString(R.string.blacklist_addsuccess).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(((java.util.Set<?>) me.extra.get("blacklist")).contains(hong.id));
        assertTrue(!follows(server, me, hong));
        click(wall, R.id.title_more);
        assertNotNull(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.addblacklist));
        assertEquals(wall.getString(R.string.remove_blacklist2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.addblacklist)).getText().toString());

        // her rings, gifts and a message from the wall
        while (nextIntent() != null) {
        }
        click(wall, R.id.abridgedlayout);
        assertEquals(HasReleasedRingActivity.class.getName(), nextIntent().getComponent().getClassName());
        click(wall, R.id.giftitems);
        Intent gifts = nextIntent();
        assertEquals(GiftListActivity.class.getName(), gifts.getComponent().getClassName());
        assertEquals(hong.id, gifts.getStringExtra("userId"));
        click(wall, R.id.message);
        Intent message = nextIntent();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(hong.id, message.getStringExtra("targetId"));
    }

    @Test
    public void fansCanBeFollowedBackAndFollowsUnfollowed() throws Exception {
        User wei = user(server, "大伟", "m", "13800138002");
        follow(server, hong, me);
        follow(server, wei, me);
        follow(server, me, wei);
        MainTabActivity main = signIn(me);

        click(tab(main, 3), R.id.panel_fans);
        MineFansActivity fans = next(MineFansActivity.class);
        idleUntil("my fans", () -> rows(fans, R.id.listview) == 2);
        assertTrue(((TextView) fans.findViewById(R.id.title_text)).getText().toString().endsWith("(2)"));
        View hongRow = row(fans, R.id.listview, 0);
        assertEquals("小红", ((TextView) hongRow.findViewById(R.id.name)).getText().toString());
        assertTrue(!hongRow.findViewById(R.id.follow).isSelected());
        assertTrue(row(fans, R.id.listview, 1).findViewById(R.id.follow).isSelected());
        hongRow.findViewById(R.id.follow).performClick();
        idleUntil("the follow back", () -> follows(server, me, hong));

        clickText(tab(main, 3).getWindow().getDecorView(), "我的关注");
        MineFollowsActivity followsList = next(MineFollowsActivity.class);
        idleUntil("my follows", () -> rows(followsList, R.id.listview) == 2);
        row(followsList, R.id.listview, 0).findViewById(R.id.follow).performClick();
        idleUntil("the unfollow", () -> !follows(server, me, wei));
        assertTrue(follows(server, me, hong));
    }
}
