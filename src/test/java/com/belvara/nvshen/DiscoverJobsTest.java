package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.nextAfterReply;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.start;
import static com.belvara.nvshen.AppHarness.type;
import static com.belvara.nvshen.People.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvara.nvshen.activity.BindMobileActivity;
import com.belvara.nvshen.activity.CallWakeupActivity;
import com.belvara.nvshen.activity.DiscoverActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MoneyExchangeActivity;
import com.belvara.nvshen.activity.PubAwakeActivity;
import com.belvara.nvshen.model.DiscoveryItem;
import com.belvara.nvshen.view.PullRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiFailure;
import server.BackendServer;
import server.User;
import unnamed.AwakeDialog;
import unnamed.PrefsUtils;
import unnamed.StrangerAdapter;

/** Discover strangers who ask to be woken, ask to be woken oneself, and the phone-call wake switch. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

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
    public void strangersAreListedByFilterAndAFirstWakeRequestIsPublishedWithTheGivenBounty() throws Exception {
        awake(user(server, "小红", "f", "13800138011"), "明早叫我跑步", "20", 1);
        awake(user(server, "小刚", "m", "13800138012"), "七点起床上班", "10", 2);
        User me = user(server, "阿明", "m", "13800138013");
        DiscoverActivity discover = openDiscover(me);
        ListView list = pullList(discover.getWindow().getDecorView()).getAbsListView();
        StrangerAdapter adapter = (StrangerAdapter) list.getAdapter();
        idleUntil("strangers", () -> adapter.getCount() == 2);
        assertEquals("小刚", ((DiscoveryItem) adapter.getItem(0)).stranger.user.nick);   // newest first

        click(discover, R.id.discover_title_select);
        click(discover, R.id.discover_tv_female);
        click(discover, R.id.discover_title_callme);          // confirms the filter
        idleUntil("women only", () -> adapter.getCount() == 1
                && "小红".equals(((DiscoveryItem) adapter.getItem(0)).stranger.user.nick));

        click(discover, R.id.discover_title_callme);          // ask to be woken
        idleUntil("first-publish tips", () -> ShadowDialog.getLatestDialog() instanceof AwakeDialog);
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.btn_ok).performClick();
        PubAwakeActivity pub = next(PubAwakeActivity.class);
        EditText bounty = (EditText) pub.findViewById(R.id.et_flower);
        assertEquals("100", bounty.getText().toString());
        assertFalse(bounty.isEnabled());
        type(pub, R.id.et_message, "周末也要早起");
        click(pub, R.id.hope_waketime);
        Dialog times = ShadowDialog.getLatestDialog();
        times.findViewById(R.id.btn_confirm).performClick();
        String day = ((TextView) pub.findViewById(R.id.tv_hopewakeday)).getText().toString();
        String time = ((TextView) pub.findViewById(R.id.tv_hopewaketime)).getText().toString();
        click(pub, R.id.title_button);
        idleUntil("published", pub::isFinishing);

        Map<String, Object> mine = server.store.find("awakes", "userId", me.id);
        assertEquals("周末也要早起", mine.get("wish"));
        assertEquals("100", mine.get("bounty"));
        assertTrue(String.valueOf(mine.get("awakeDate")).endsWith(" " + time + ":00"));
        assertTrue(day.matches("今天|明天|后天"));
        assertEquals(0, me.balance);       // the given 100 flowers became the bounty

        click(discover, R.id.discover_title_callme);          // a second request waits for the first
        idleUntil("pending tips", () -> ShadowDialog.getLatestDialog() instanceof AwakeDialog
                && ShadowDialog.getLatestDialog() != tips);
        TextView ok = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        assertEquals("知道了", ok.getText().toString());
    }

    @Test
    public void theBountyIsLimitedByTheBalance() throws Exception {
        User me = user(server, "阿明", "m", "13800138014");
        me.balance = 30;
        awake(me, "上次的", "50", -1);    // an earlier request, already past
        DiscoverActivity discover = openDiscover(me);
        click(discover, R.id.discover_title_callme);
        PubAwakeActivity pub = nextAfterReply(PubAwakeActivity.class);
        EditText bounty = (EditText) pub.findViewById(R.id.et_flower);
        assertEquals("30", bounty.getText().toString());     // last time's 50, but only 30 flowers left
        type(pub, R.id.et_message, "叫我起床");

        bounty.setText("50");
        click(pub, R.id.title_button);
        next(MoneyExchangeActivity.class);
        bounty.setText("3");
        click(pub, R.id.title_button);
        assertEquals("悬赏鲜花至少要5朵喔", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.where("awakes", "userId", me.id).size());

        bounty.setText("20");
        click(pub, R.id.title_button);
        idleUntil("published", pub::isFinishing);
        assertEquals(2, server.store.where("awakes", "userId", me.id).size());
        assertEquals(10, me.balance);
        assertEquals("10", AppApplication.getInstance().getCurrentUser().nb);
    }

    @Test
    public void aBountyIsPublishedWithTheBalanceDiscoverPassesBeforeTheMineTabLoadsIt() throws Exception {
        User me = user(server, "阿明", "m", "13800138019");
        me.balance = 30;
        awake(me, "上次的", "50", -1);
        server.on("xhh_homeland", r -> {          // the tabs do not get the balance
            throw new ApiFailure("500", "服务器忙");
        });
        signIn(me.mobile, me.password);          // and the mine tab is never shown
        assertTrue(TextUtils.isEmpty(AppApplication.getInstance().getCurrentUser().nb));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        DiscoverActivity discover = (DiscoverActivity) start(
                new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class));
        click(discover, R.id.discover_title_callme);
        PubAwakeActivity pub = nextAfterReply(PubAwakeActivity.class);
        type(pub, R.id.et_message, "叫我起床");
        type(pub, R.id.et_flower, "20");
        click(pub, R.id.title_button);
        idleUntil("published", pub::isFinishing);
        assertEquals(10, me.balance);
        assertEquals("10", AppApplication.getInstance().getCurrentUser().nb);
    }

    @Test
    public void theCallWakeNeedsABoundMobile() throws Exception {
        User me = user(server, "阿明", "m", "13800138015");
        signIn(me.mobile, me.password);
        me.mobile = "";          // signed in with a third-party account: no mobile bound
        CallWakeupActivity call = (CallWakeupActivity) start(
                new Intent(RuntimeEnvironment.getApplication(), CallWakeupActivity.class));
        ToggleButton toggle = (ToggleButton) call.findViewById(R.id.on_off);
        idleUntil("switch state", () -> toggle.getVisibility() == View.VISIBLE);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        idleUntil("bind dialog", () -> ShadowDialog.getLatestDialog() instanceof unnamed.BindDialog);
        assertFalse(toggle.isChecked());
        assertEquals("NO", me.extra.getOrDefault("telAwake", "NO"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent bind = shadowOf(call).getNextStartedActivityForResult().intent;
        assertEquals(BindMobileActivity.class.getName(), bind.getComponent().getClassName());

        me.mobile = "13800138015";          // the number is bound
        shadowOf(call).receiveResult(bind, Activity.RESULT_OK, null);
        assertTrue(toggle.isChecked());
        toggle.performClick();          // off, then on again now that a number is bound
        idleUntil("off", () -> "NO".equals(me.extra.get("telAwake")));
        toggle.performClick();
        idleUntil("on", () -> "YES".equals(me.extra.get("telAwake")));
        assertTrue(toggle.isChecked());
    }

    @Test
    public void theCallWakeSwitchOnAtTheServerIsShownOnWithoutBeingSentBack() throws Exception {
        User me = user(server, "阿明", "m", "13800138020");
        signIn(me.mobile, me.password);
        me.mobile = "";          // no mobile bound, so a switch request would be answered with "bind first"
        me.extra.put("telAwake", "YES");
        CallWakeupActivity call = (CallWakeupActivity) start(
                new Intent(RuntimeEnvironment.getApplication(), CallWakeupActivity.class));
        ToggleButton toggle = (ToggleButton) call.findViewById(R.id.on_off);
        idleUntil("switch state", () -> toggle.getVisibility() == View.VISIBLE);
        AppHarness.settle();
        assertTrue(toggle.isChecked());
        assertFalse(ShadowDialog.getLatestDialog() instanceof unnamed.BindDialog);
    }

    @Test
    public void tenMinutesLaterTheListOffersTheNewRequestsNearby() throws Exception {
        awake(user(server, "小红", "f", "13800138016"), "明早叫我跑步", "20", 1).put("location", "31.2397,121.4998");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        DiscoverActivity discover = openDiscover(user(server, "阿明", "m", "13800138017"));
        ListView list = pullList(discover.getWindow().getDecorView()).getAbsListView();
        StrangerAdapter adapter = (StrangerAdapter) list.getAdapter();
        idleUntil("strangers", () -> adapter.getCount() == 1);
        assertEquals("2.7km", ((DiscoveryItem) adapter.getItem(0)).stranger.user.distance);   // the device's location was sent

        awake(user(server, "小刚", "m", "13800138018"), "七点起床上班", "10", 2).put("location", "31.2304,121.4737");
        new Instrumentation().callActivityOnPause(discover);
        // the list was loaded eleven minutes ago
        PrefsUtils.saveDiscoverRefreshTime(discover, System.currentTimeMillis() - 11 * 60 * 1000);
        new Instrumentation().callActivityOnResume(discover);          // fiji_fetchNewStranger
        TextView more = (TextView) discover.findViewById(R.id.discover_btn_newData);
        idleUntil("new requests offered", () -> more.getVisibility() == View.VISIBLE);
        assertEquals("1 个新的求叫醒", more.getText().toString());
        more.performClick();
        assertEquals("小刚", ((DiscoveryItem) adapter.getItem(0)).stranger.user.nick);
        assertEquals(2, adapter.getCount());
    }

    private DiscoverActivity openDiscover(User me) throws Exception {
        MainTabActivity main = signIn(me.mobile, me.password);
        ((TabActivity) main).getTabHost().setCurrentTab(3);     // the mine tab loads the balance
        idleUntil("balance", () -> !TextUtils.isEmpty(AppApplication.getInstance().getCurrentUser().nb));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return (DiscoverActivity) start(new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class));
    }

    private static PullRefreshListView pullList(View view) {
        if (view instanceof PullRefreshListView) {
            return (PullRefreshListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            PullRefreshListView found = pullList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** a wake request as fiji_pubAwake keeps it, for the given day from today */
    private Map<String, Object> awake(User user, String wish, String bounty, int days) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", user.id);
        row.put("wish", wish);
        row.put("bounty", bounty);
        row.put("awakeDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + days * 86400000L)));
        row.put("timestamp", String.valueOf(System.currentTimeMillis() + server.store.table("awakes").size()));
        return server.store.insert("awakes", row);
    }
}
