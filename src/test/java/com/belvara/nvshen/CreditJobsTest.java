package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickInList;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signInDirectly;
import static com.belvara.nvshen.AppHarness.signInFromStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.activity.GiftDetail4CreditActivity;
import com.belvara.nvshen.activity.JfConvertActivity;
import com.belvara.nvshen.activity.JfPointDetailActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.MineAddressActivity;
import com.belvara.nvshen.activity.MineCreditActivity;
import com.belvara.nvshen.model.GiftAbridgedItem;
import com.belvara.nvshen.model.JfPointModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import server.User;

/** Credit points: the balance and goods, redeeming goods, the points history and the redemptions. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest {

    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        user = newUser(server, "13800138021", "积分王");
        user.jfPoint = 600;
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.settle();
        server.stop();
    }

    @Test
    public void redeemingGoodsSpendsThePointsAndShowsInTheHistories() throws Exception {
        MineActivity mine = (MineActivity) signInFromStart(user.mobile, 3);
        click(mine, R.id.total_credit);
        MineCreditActivity credit = next(MineCreditActivity.class);
        GridView goods = (GridView) credit.findViewById(R.id.gridview);
        idleUntil("goods", () -> goods.getAdapter().getCount() == 2);
        assertEquals("600", ((TextView) credit.findViewById(R.id.credit)).getText().toString());
        clickInList(goods, 0, 0);
        GiftDetail4CreditActivity detail = next(GiftDetail4CreditActivity.class);
        idleUntil("detail", () -> "立即兑换".equals(((TextView) detail.findViewById(R.id.buy)).getText().toString()));
        click(detail, R.id.buy);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idleUntil("memo", () -> dialogText().startsWith("兑换成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(100, user.jfPoint);

        click(credit, R.id.credit_detail);
        JfPointDetailActivity history = next(JfPointDetailActivity.class);
        ListView points = (ListView) AppHarness.listView(history, R.id.listview);
        idleUntil("points history", () -> points.getAdapter().getCount() > points.getHeaderViewsCount());
        JfPointModel spent = (JfPointModel) points.getAdapter().getItem(points.getHeaderViewsCount());
        assertEquals("500", spent.value);
        assertEquals("out", spent.direction);

        JfConvertActivity converts = (JfConvertActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), JfConvertActivity.class));
        ListView redeemed = (ListView) AppHarness.listView(converts, R.id.listview);
        idleUntil("redemptions", () -> redeemed.getAdapter().getCount() > redeemed.getHeaderViewsCount());
        assertEquals("手机话费 10 元", ((GiftAbridgedItem) redeemed.getAdapter().getItem(redeemed.getHeaderViewsCount())).goods.name);
    }

    @Test
    public void tooFewPointsAreRefusedBeforeAnyExchange() throws Exception {
        signInDirectly(server, user);
        GiftDetail4CreditActivity detail = open("5");
        idleUntil("detail", () -> "积分不足".equals(((TextView) detail.findViewById(R.id.buy)).getText().toString()));
        Dialog before = ShadowDialog.getLatestDialog();
        click(detail, R.id.buy);
        assertEquals("积分不足，还差 600 积分", AppHarness.latestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(600, user.jfPoint);
    }

    @Test
    public void goodsSentByPostAskForAnAddressFirst() throws Exception {
        user.jfPoint = 1500;
        signInDirectly(server, user);
        GiftDetail4CreditActivity detail = open("5");
        idleUntil("detail", () -> "立即兑换".equals(((TextView) detail.findViewById(R.id.buy)).getText().toString()));
        click(detail, R.id.buy);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idleUntil("address prompt", () -> "兑换前请先填写收货地址".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        next(MineAddressActivity.class);
        assertEquals(1500, user.jfPoint);
        assertNull(server.store.find("exchanges", "userId", user.id));
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView desc = dialog == null ? null : (TextView) dialog.findViewById(R.id.desc);
        return desc == null ? "" : desc.getText().toString();
    }

    private GiftDetail4CreditActivity open(String goodsId) {
        return (GiftDetail4CreditActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(),
                GiftDetail4CreditActivity.class).putExtra("goodsId", goodsId));
    }
}
