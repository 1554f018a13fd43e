package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvara.nvshen.activity.AudioReleaseActivity;
import com.belvara.nvshen.activity.CustomRingActivity;
import com.belvara.nvshen.activity.CustomRingServiceActivity;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MediaEditActivity;
import com.belvara.nvshen.activity.MediaRecordActivity;
import com.belvara.nvshen.activity.MineReleaseActivity;
import com.belvara.nvshen.activity.RingsDealActivity;
import com.belvara.nvshen.activity.SettingActivity;
import com.belvara.nvshen.view.MyNumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import server.BackendServer;
import server.User;

/** Custom rings: a goddess offers them at a price, a fan orders one, she records it and he owns it. */
@RunWith(RobolectricTestRunner.class)
public class RingCustomJobsTest {
    private BackendServer server;
    private User her;
    private User fan;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        her = AppHarness.newUser(server, "13800138021", "小美");
        her.gender = "f";
        fan = AppHarness.newUser(server, "13800138022", "阿强");
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.settle();
        server.stop();
    }

    /** the fan opens the custom-ring offer on her wall */
    private Dialog herOffer() throws Exception {
        AppHarness.signInDirectly(server, fan);
        HomeWallActivity wall = (HomeWallActivity) AppHarness.start(
                new Intent(RuntimeEnvironment.getApplication(), HomeWallActivity.class).putExtra("userId", her.id));
        AppHarness.settle();
        clickText(wall, "定制铃声");
        AppHarness.settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aCustomRingIsOfferedOrderedRecordedAndOwned() throws Exception {
        MainTabActivity main = AppHarness.signIn(server, her);
        clickText(AppHarness.tab(main, 3), "设置");
        SettingActivity setting = next(SettingActivity.class);
        clickText(setting, "定制铃声");
        CustomRingServiceActivity service = next(CustomRingServiceActivity.class);
        AppHarness.settle();
        clickText(service, "开启");
        clickText(service, "定制价格");
        Dialog picker = ShadowDialog.getLatestDialog();
        ((MyNumberPicker) picker.findViewById(R.id.select_numberPicker)).setValue(1);
        clickText(picker, "确定");
        click(service, R.id.title_button);
        idleUntil("saved", service::isFinishing);
        assertEquals("YES", her.ringCustomSwitch);

        fan.balance = 50; // a recharge paid outside the app
        Dialog order = herOffer();
        RadioGroup prices = order.findViewById(R.id.price_list);
        idleUntil("the offer", () -> prices.getChildCount() == 1);
        ((RadioButton) prices.getChildAt(0)).setChecked(true);
        ((android.widget.EditText) order.findViewById(R.id.et_nick)).setText("强哥");
        order.findViewById(R.id.btn_confirm).performClick();
        AppHarness.idleUntil("the order paid", () -> "下单成功".equals(AppHarness.latestToast()));
        assertEquals(20, fan.balance);

        AppHarness.signInDirectly(server, her);
        MineReleaseActivity released = (MineReleaseActivity) AppHarness.start(
                new Intent(RuntimeEnvironment.getApplication(), MineReleaseActivity.class));
        AppHarness.settle();
        click(released, R.id.textview_1);
        RingsDealActivity deal = next(RingsDealActivity.class);
        AbsListView orders = AppHarness.listView(deal, R.id.listview);
        idleUntil("the order", () -> orders.getAdapter().getCount() - ((ListView) orders).getHeaderViewsCount() == 1);
        AppHarness.clickText(orders.getAdapter().getView(((ListView) orders).getHeaderViewsCount(), null, orders), "录制");

        MediaRecordActivity record = next(MediaRecordActivity.class);
        click(record, R.id.group); // the microphone
        click(record, R.id.record);
        Thread.sleep(5100); // the recorder measures real time: a clip must last 5 s
        java.nio.file.Files.write(new java.io.File((String) ReflectionHelpers.getField(record, "audioPath")).toPath(),
                "amr clip".getBytes("UTF-8"));
        click(record, R.id.record);
        click(next(MediaEditActivity.class), R.id.title_button);
        AudioReleaseActivity release = next(AudioReleaseActivity.class);
        AppHarness.type(release, R.id.edit, "强哥，起床啦");
        click(release, R.id.title_button);
        idleUntil("published", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(MineReleaseActivity.class);
        idleUntil("the ring file", () -> !"".equals(server.store.table("rings").get(0).get("ringUrl")));

        Map<String, Object> sale = server.store.table("orders").get(0);
        Map<String, Object> ring = server.store.table("rings").get(0);
        assertEquals("100", sale.get("status"));
        assertEquals(ring.get("id"), sale.get("ringId"));
        assertEquals("dz", ring.get("type"));
        assertEquals("NO", server.store.where("belongs", "userId", fan.id).get(0).get("locked"));

        AppHarness.signInDirectly(server, fan);
        CustomRingActivity mine = (CustomRingActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), CustomRingActivity.class));
        AbsListView list = mine.pullRefreshList.getAbsListView();
        idleUntil("my custom rings", () -> list.getAdapter().getCount() - ((ListView) list).getHeaderViewsCount() == 1);
    }

    @Test
    public void noOrderWhileTheServiceIsOff() throws Exception {
        fan.balance = 50;
        Dialog order = herOffer();
        assertEquals("TA暂未开通定制铃声", ((android.widget.TextView) order.findViewById(R.id.body)).getText().toString());
        assertFalse(order.findViewById(R.id.btn_confirm).isEnabled());
        assertTrue(server.store.table("orders").isEmpty());
        assertEquals(50, fan.balance);
    }
}
