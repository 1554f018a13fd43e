package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.advance;
import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickInList;
import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.nextAfterReply;
import static com.belvara.nvshen.AppHarness.signInDirectly;
import static com.belvara.nvshen.AppHarness.signInFromStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.activity.GiftDetailActivity;
import com.belvara.nvshen.activity.GiftListActivity;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.MessageActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.MineGiftsActivity;
import com.belvara.nvshen.activity.OrderGiftActivity;
import com.belvara.nvshen.activity.PresentGiftsActivity;
import com.belvara.nvshen.model.GiftAbridgedItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.CoinOps;
import server.User;

/** Sending a gift (order, payment) and seeing the gifts sent and received. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {

    private BackendServer server;
    private User me;
    private User her;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = newUser(server, "13800138011", "阿明");
        her = newUser(server, "13800138012", "小美");
        her.gender = "f";
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.settle();
        server.stop();
    }

    @Test
    public void aGiftOrderedFromHerWallStaysUnpaidAndIsNotDelivered() throws Exception {
        signInDirectly(server, me);
        Intent wall = new Intent(RuntimeEnvironment.getApplication(), HomeWallActivity.class).putExtra("userId", her.id);
        HomeWallActivity homeWall = (HomeWallActivity) AppHarness.start(wall);
        click(homeWall, R.id.gift);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_ok).performClick();
        PresentGiftsActivity present = next(PresentGiftsActivity.class);
        ListView gifts = (ListView) present.findViewById(R.id.listview);
        idleUntil("catalogue", () -> gifts.getAdapter().getCount() == 1 + 2);
        clickInList(gifts, 1, R.id.item0);
        GiftDetailActivity detail = next(GiftDetailActivity.class);
        TextView give = (TextView) detail.findViewById(R.id.gift_she);
        idleUntil("detail", () -> "玫瑰花束".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        click(detail, R.id.gift_she);
        OrderGiftActivity order = nextAfterReply(OrderGiftActivity.class);
        assertTrue(((TextView) order.findViewById(R.id.tips)).getText().toString().contains("99"));
        click(order, R.id.confirmPay);
        // unpaid: GiftPayQuery retries every 5 s, then asks the user to check later
        idleUntil("final notice", () -> {
            advance(5000);
            String toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.startsWith("如果长时间未在");
        });
        assertTrue(server.store.table("gifts").isEmpty());
        assertFalse(order.isFinishing());
        assertEquals("送给她", give.getText().toString());
    }

    /** signs in and opens the teddy bear's detail for her */
    private GiftDetailActivity openTheBear() throws Exception {
        signInDirectly(server, me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftDetailActivity.class)
                .putExtra("goodsId", "2").putExtra("nsId", her.id).putExtra("gender", "f");
        GiftDetailActivity detail = (GiftDetailActivity) AppHarness.start(intent);
        idleUntil("detail", () -> "毛绒小熊".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        return detail;
    }

    /** orders the gift shown, marks the order paid and confirms it */
    private OrderGiftActivity orderAndPay(GiftDetailActivity detail) throws Exception {
        click(detail, R.id.gift_she);
        OrderGiftActivity order = nextAfterReply(OrderGiftActivity.class);
        CoinOps.markPaid(server, (String) server.store.where("orders", "userId", me.id).get(0).get("id"));
        click(order, R.id.confirmPay);
        return order;
    }

    @Test
    public void aPaidGiftIsDeliveredAndOpensTheChatWithItsMessage() throws Exception {
        OrderGiftActivity order = orderAndPay(openTheBear());
        idleUntil("success", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_gift_confirm) != null);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("我们会第一时间将你的礼物送到她手中", ((TextView) success.findViewById(R.id.tv_describe)).getText().toString());
        success.findViewById(R.id.btn_gift_confirm).performClick();
        Intent chat = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(her.id, chat.getStringExtra("targetId"));
        assertEquals("我送了你一份礼物：毛绒小熊", chat.getStringExtra("needSendMsg"));
        assertTrue(order.isFinishing());
        assertEquals(1, server.store.where("gifts", "toId", her.id).size());
    }

    @Test
    public void anUnpaidOrderAfterAPaidOneIsQueriedAgainBeforeTheUserIsSentToSupport() throws Exception {
        GiftDetailActivity detail = openTheBear();
        orderAndPay(detail);
        AppHarness.settle();
        assertEquals(1, server.store.table("gifts").size());
        click(detail, R.id.gift_she);
        click(nextAfterReply(OrderGiftActivity.class), R.id.confirmPay);
        AppHarness.settle();
        // still unpaid: queried again in 5 s, support is suggested only once the retries are used up
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("如果长时间未在"));
    }

    @Test
    public void mineShowsReceivedAndSentGiftsAndHerWallListsWhatSheReceived() throws Exception {
        gift(her, me, "1");
        gift(me, her, "2");
        gift(me, her, "3");
        MineActivity mine = (MineActivity) signInFromStart(me.mobile, 3);
        clickText(mine.getWindow().getDecorView(), "我的礼物");
        MineGiftsActivity mineGifts = next(MineGiftsActivity.class);
        ListView list = (ListView) AppHarness.listView(mineGifts, R.id.listview);
        idleUntil("received", () -> list.getAdapter().getCount() == 2);
        assertEquals("小美", ((GiftAbridgedItem) list.getAdapter().getItem(1)).user.nick);
        clickText(mineGifts.getWindow().getDecorView(), "我送出的礼物");
        idleUntil("sent", () -> list.getAdapter().getCount() == 3);
        GiftAbridgedItem sent = (GiftAbridgedItem) list.getAdapter().getItem(1);
        assertEquals("定制闹钟", sent.goods.name);
        list.performItemClick(null, 1, 1);
        GiftDetailActivity detail = next(GiftDetailActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.bottom).getVisibility());

        Intent wall = new Intent(RuntimeEnvironment.getApplication(), GiftListActivity.class).putExtra("userId", her.id);
        GiftListActivity received = (GiftListActivity) AppHarness.start(wall);
        ListView herGifts = (ListView) AppHarness.listView(received, R.id.listview);
        idleUntil("her gifts", () -> herGifts.getAdapter().getCount() - herGifts.getHeaderViewsCount() == 2);
        // her wall shows them too, the newest first
        HomeWallActivity herWall = (HomeWallActivity) AppHarness.start(
                new Intent(RuntimeEnvironment.getApplication(), HomeWallActivity.class).putExtra("userId", her.id));
        idleUntil("her wall's gifts", () -> herWall.findViewById(R.id.giftParent1).getVisibility() == View.VISIBLE);
        assertEquals("定制闹钟", ((TextView) ((android.view.ViewGroup) herWall.findViewById(R.id.giftParent0)).getChildAt(1)).getText().toString());
        assertEquals(View.INVISIBLE, herWall.findViewById(R.id.giftParent2).getVisibility());
    }

    /** a delivered gift as the stand-in records it after payment */
    private void gift(User from, User to, String goodsId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("orderNo", "G" + goodsId);
        row.put("goodsId", goodsId);
        row.put("fromId", from.id);
        row.put("toId", to.id);
        row.put("time", "2024-05-0" + goodsId + " 10:00:00");
        row.put("express", "未发货");
        server.store.insert("gifts", row);
    }
}
