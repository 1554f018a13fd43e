package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.MineBelongMeActivity;
import com.belvara.nvshen.activity.MoneyExchangeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.User;

/** Rings I own: a private ring assigned to me is unlocked with coins; too few coins lead to a recharge. */
@RunWith(RobolectricTestRunner.class)
public class RingOwnJobsTest {
    private BackendServer server;
    private User me;
    private User seller;
    private Map<String, Object> belong;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = server.accounts.newUser();
        me.mobile = "13800138003";
        me.nick = "阿强";
        seller = server.accounts.newUser();
        seller.nick = "小美";
        seller.gender = "f";
        // 小美 published a private ring for me at 20 coins (what uploadRing2 "sm" leaves behind)
        Map<String, Object> ring = new LinkedHashMap<>();
        ring.put("ownerId", seller.id);
        ring.put("type", "sm");
        ring.put("ringType", "0");
        ring.put("ringUrl", "");
        ring.put("coverUrl", "");
        ring.put("text", "只给你听");
        ring.put("price", "20");
        ring.put("buyerIds", new ArrayList<>(List.of(me.id)));
        ring.put("published", true);
        ring.put("time", System.currentTimeMillis());
        ring.put("praisedBy", new ArrayList<String>());
        ring = server.store.insert("rings", ring);
        belong = new LinkedHashMap<>();
        belong.put("userId", me.id);
        belong.put("ringId", ring.get("id"));
        belong.put("locked", "YES");
        belong.put("time", System.currentTimeMillis());
        belong = server.store.insert("belongs", belong);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Button unlockButton(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return row.findViewById(R.id.btn_set);
    }

    private static void confirmUnlock(ListView list) {
        unlockButton(list).performClick();
        AppHarness.clickDialogButton("解锁");
    }

    @Test
    public void aLockedRingIsUnlockedWithCoinsAndTooFewCoinsOpenTheRecharge() throws Exception {
        MainTabActivity main = AppHarness.signIn(server, me);
        main.getTabHost().setCurrentTab(3);
        MineActivity mine = (MineActivity) main.getLocalActivityManager().getCurrentActivity();
        clickText(mine, "属于我的铃声");
        MineBelongMeActivity belongs = AppHarness.next(MineBelongMeActivity.class);
        ListView list = ((com.belvara.nvshen.view.PullRefreshListView) ReflectionHelpers.getField(belongs, "listView")).getAbsListView();
        idleUntil("my rings", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("解锁", unlockButton(list).getText().toString());

        confirmUnlock(list);
        idleUntil("the recharge screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MoneyExchangeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("YES", belong.get("locked"));

        me.balance = 50; // a recharge paid outside the app
        confirmUnlock(list);
        idleUntil("the unlock", () -> "设闹钟".equals(unlockButton(list).getText().toString()));
        assertEquals("NO", belong.get("locked"));
        assertEquals(30, me.balance);
        assertEquals(20, seller.balance);
    }
}
