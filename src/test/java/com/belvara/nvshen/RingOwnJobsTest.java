package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.MineBelongMeActivity;
import com.belvara.nvshen.activity.MineOrdersActivity;
import com.belvara.nvshen.activity.MineReleaseActivity;
import com.belvara.nvshen.activity.MineRingActivity;
import com.belvara.nvshen.activity.SelfOrderActivity;
import com.belvara.nvshen.model.BillModel;
import com.belvara.nvshen.model.PubItem2Model;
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

        // the purchase is among the rings I bought, and in the seller's income bills
        MineOrdersActivity bought = (MineOrdersActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), MineOrdersActivity.class));
        android.widget.AbsListView orders = AppHarness.listView(bought, R.id.listview);
        idleUntil("the rings I bought", () -> orders.getAdapter().getCount() - ((ListView) orders).getHeaderViewsCount() == 1);
        AppHarness.signInDirectly(server, seller);
        SelfOrderActivity bills = (SelfOrderActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), SelfOrderActivity.class));
        ListView months = (ListView) AppHarness.listView(bills, R.id.listview);
        idleUntil("the income bill", () -> months.getAdapter().getCount() - months.getHeaderViewsCount() - months.getFooterViewsCount() == 1);
        assertEquals("20", ((BillModel) months.getAdapter().getItem(months.getHeaderViewsCount())).nb);
    }

    private static void longClickAndConfirm(ListView list, int position) throws Exception {
        AppHarness.settle(); // a late reply to a repeated first query would bring the row back
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        listener.onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
    }

    @Test
    public void theSellerDeletesTheRingAndItsBuyersLoseIt() throws Exception {
        seller.mobile = "13800138013";
        MainTabActivity main = AppHarness.signIn(server, seller);
        clickText(AppHarness.tab(main, 3), "我发布的铃声");
        MineReleaseActivity released = AppHarness.next(MineReleaseActivity.class);
        ListView list = ReflectionHelpers.getField(released, "listView");
        idleUntil("my rings", () -> list.getAdapter().getCount() == 2);
        longClickAndConfirm(list, 1);
        idleUntil("the delete", () -> list.getAdapter().getCount() == 1);
        assertEquals(0, server.store.table("rings").size());
        assertEquals(0, server.store.where("belongs", "userId", me.id).size());
    }

    /** the old My Rings screen on its exclusive-rings tab, once it lists the ring I own */
    private static MineRingActivity openTheOldScreensOwnedRings() throws Exception {
        MineRingActivity rings = (MineRingActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), MineRingActivity.class));
        ListView list = ReflectionHelpers.getField(rings, "listView");
        AppHarness.settle();
        clickText(rings, "专属铃音");
        rings.onPullDownRefresh();
        idleUntil("the rings I own", () -> list.getAdapter().getCount() == 2);
        return rings;
    }

    @Test
    public void theOldMyRingsScreenListsAndGivesUpARingOwned() throws Exception {
        AppHarness.signInDirectly(server, me);
        ListView list = ReflectionHelpers.getField(openTheOldScreensOwnedRings(), "listView");
        assertEquals("只给你听", ((PubItem2Model) list.getAdapter().getItem(1)).ring.ringComment);
        longClickAndConfirm(list, 1);
        idleUntil("given up", () -> list.getAdapter().getCount() == 1);
        assertEquals(0, server.store.table("belongs").size());
    }

    /** giving up a ring the seller has deleted since the list loaded is refused and closes its progress dialog */
    private static void giveUpTheDeletedRing(ListView list) throws Exception {
        longClickAndConfirm(list, list.getHeaderViewsCount());
        AppHarness.settle();
        assertEquals("你没有这个专属铃声", AppHarness.latestToast());
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRingTheSellerDeletedCannotBeGivenUpAndLeavesBothListsOnRefresh() throws Exception {
        MainTabActivity main = AppHarness.signIn(server, me);
        clickText(AppHarness.tab(main, 3), "属于我的铃声");
        MineBelongMeActivity belongs = AppHarness.next(MineBelongMeActivity.class);
        ListView list = ((com.belvara.nvshen.view.PullRefreshListView) ReflectionHelpers.getField(belongs, "listView")).getAbsListView();
        idleUntil("my rings", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        MineRingActivity rings = openTheOldScreensOwnedRings();
        ListView old = ReflectionHelpers.getField(rings, "listView");
        server.store.table("belongs").clear(); // the seller deletes the ring

        giveUpTheDeletedRing(list);
        belongs.onPullDownRefresh();
        idleUntil("the list empties", () -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, belongs.findViewById(R.id.empty).getVisibility());
        giveUpTheDeletedRing(old);
        rings.onPullDownRefresh();
        idleUntil("the old screen's list empties", () -> old.getAdapter().getCount() == 1);
    }
}
