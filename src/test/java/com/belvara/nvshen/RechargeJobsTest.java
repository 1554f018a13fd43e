package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickInList;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signInFromStart;
import static org.junit.Assert.assertEquals;

import static com.belvara.nvshen.AppHarness.signInDirectly;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.activity.ChargeDetailsActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.BaseActivity;
import com.belvara.nvshen.activity.MoneyDetailActivity;
import com.belvara.nvshen.activity.MoneyExchangeActivity;
import com.belvara.nvshen.model.ChargeDetailModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.CoinOps;
import server.User;

/** Coins: recharge with Alipay/WeChat, the recharge history, offer walls. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.settle();
        server.stop();
    }

    @Test
    public void anUnpaidAlipayRechargeLeavesTheBalanceAndSaysSo() throws Exception {
        User user = newUser(server, "13800138001", "小红");
        user.balance = 50;
        MineActivity mine = (MineActivity) signInFromStart("13800138001", 3);
        idleUntil("my balance", () -> "50".equals(AppApplication.getInstance().getCurrentUser().nb));
        click(mine, R.id.total_money);
        MoneyExchangeActivity exchange = next(MoneyExchangeActivity.class);
        assertEquals("50", ((TextView) exchange.findViewById(R.id.money)).getText().toString());
        exchange.onAlipayChargeClick(null);
        ChargeDetailsActivity charge = next(ChargeDetailsActivity.class);
        ListView list = (ListView) charge.findViewById(R.id.charge_list);
        idleUntil("amounts", () -> list.getAdapter().getCount() == 3);
        clickInList(list, 1, R.id.btn_charge);
        AppHarness.advance(2000);
        idleUntil("recharge reply", () -> "订单尚未支付，充值未成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50, user.balance);
        assertEquals("50", ((TextView) exchange.findViewById(R.id.money)).getText().toString());

        // the history lists no unpaid attempt
        click(exchange, R.id.money_detail);
        MoneyDetailActivity detail = next(MoneyDetailActivity.class);
        ListView history = (ListView) AppHarness.listView(detail, R.id.listview_moneydetail);
        AppHarness.settle();
        assertEquals(history.getHeaderViewsCount() + history.getFooterViewsCount(), history.getAdapter().getCount());
    }

    @Test
    public void aWeChatRechargeTheBillingServicePaidIsCredited() throws Exception {
        User user = newUser(server, "13800138002", "小兰");
        user.balance = 5;
        signInDirectly(server, user);
        MoneyExchangeActivity exchange = (MoneyExchangeActivity) AppHarness.start(
                new Intent(RuntimeEnvironment.getApplication(), MoneyExchangeActivity.class));
        exchange.onWXChargeClick(null);
        ChargeDetailsActivity charge = next(ChargeDetailsActivity.class);
        ListView list = (ListView) charge.findViewById(R.id.charge_list);
        idleUntil("amounts", () -> list.getAdapter().getCount() == 3);
        CoinOps.markPaid(server, (String) server.store.where("orders", "userId", user.id).get(0).get("id"));
        clickInList(list, 0, R.id.btn_charge);
        AppHarness.advance(2000);
        idleUntil("credited", () -> "65".equals(exchange.moneyText.getText().toString()));
        assertEquals(65, user.balance);
        assertEquals("65", AppApplication.getInstance().getCurrentUser().nb);
        assertEquals(65, user.balance);
        click(exchange, R.id.money_detail);
        ListView history = (ListView) AppHarness.listView(next(MoneyDetailActivity.class), R.id.listview_moneydetail);
        idleUntil("history", () -> history.getAdapter().getCount() > history.getHeaderViewsCount());
        assertEquals("已到账", ((ChargeDetailModel) history.getAdapter().getItem(history.getHeaderViewsCount())).status);
    }

    @Test
    public void anOfferWallClosesWithoutCreditAndThePollerCreditsOnlyWhatTheWallPaid() throws Exception {
        User user = newUser(server, "13800138003", "小青");
        user.balance = 7;
        signInDirectly(server, user);
        MoneyExchangeActivity exchange = (MoneyExchangeActivity) AppHarness.start(
                new Intent(RuntimeEnvironment.getApplication(), MoneyExchangeActivity.class));
        exchange.onGoNowDianleClick(null);
        idleUntil("Domob order", () -> AppApplication.getInstance().getDuoMentModelList() != null
                && AppApplication.getInstance().getDuoMentModelList().size() == 1);
        exchange.onGoNowClick(null);
        idleUntil("second wall order", () -> AppApplication.getInstance().getDuoMentModelList().size() == 2);
        assertEquals(7, user.balance);

        // the wall reports one task done; coming back to the foreground polls the results
        String domob = AppApplication.getInstance().getDuoMentModelList().get(0).orderId;
        CoinOps.markPaid(server, domob, 30);
        BaseActivity.inBackground = true;
        Robolectric.buildActivity(MoneyExchangeActivity.class).setup();
        try {
            idleUntil("poll", () -> user.balance == 37 && AppApplication.getInstance().getDuoMentModelList().size() == 1);
        } finally {
            RechargeResultPoller.getInstance().stopQuery();
        }
        assertEquals("5", AppApplication.getInstance().getDuoMentModelList().get(0).rechargeChannel);
        assertEquals("37", AppApplication.getInstance().getCurrentUser().nb);
        int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        exchange.finish(); // left before the Domob notice is due (3.5 s after its order): it is not shown
        AppHarness.advance(3500);
        assertEquals(shown, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
    }
}
