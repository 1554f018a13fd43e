package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signInDirectly;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvara.nvshen.activity.SelfOrderActivity;
import com.belvara.nvshen.activity.SelfOrderDetailsActivity;
import com.belvara.nvshen.activity.SelfOrderRingDetailsActivity;
import com.belvara.nvshen.model.BillModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.User;

/** Ring income bills: by month, by ring, by buyer, from the ring sales the stand-in recorded. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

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
    public void theBillsOpenFromMonthToRingToBuyer() throws Exception {
        User seller = newUser(server, "13800138041", "卖铃声的");
        User a = newUser(server, "13800138042", "买家甲");
        User b = newUser(server, "13800138043", "买家乙");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        sale(seller, a, "r1", 30, now);
        sale(seller, b, "r1", 30, now);
        sale(seller, a, "r2", 50, now);
        sale(seller, b, "r1", 20, "2020-03-05 08:00:00");
        signInDirectly(server, seller);

        SelfOrderActivity bills = (SelfOrderActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), SelfOrderActivity.class));
        ListView months = (ListView) AppHarness.listView(bills, R.id.listview);
        idleUntil("bills", () -> months.getAdapter().getCount() - months.getHeaderViewsCount() - months.getFooterViewsCount() == 2);
        BillModel thisMonth = (BillModel) months.getAdapter().getItem(months.getHeaderViewsCount());
        assertEquals("110", thisMonth.nb);
        assertEquals("2", thisMonth.buyerCount);
        assertEquals("41", thisMonth.billStatus);
        assertEquals("42", ((BillModel) months.getAdapter().getItem(months.getHeaderViewsCount() + 1)).billStatus);
        clickItem(months, months.getHeaderViewsCount());

        SelfOrderDetailsActivity month = next(SelfOrderDetailsActivity.class);
        ListView rings = (ListView) AppHarness.listView(month, R.id.listview);
        idleUntil("rings", () -> rings.getAdapter().getCount() - rings.getHeaderViewsCount() == 2);
        BillModel r1 = (BillModel) rings.getAdapter().getItem(rings.getHeaderViewsCount());
        assertEquals("r1", r1.ringComponent.ringId);
        assertEquals("60", r1.nb);
        assertEquals("6.0", r1.rmb);
        clickItem(rings, rings.getHeaderViewsCount());

        SelfOrderRingDetailsActivity ring = next(SelfOrderRingDetailsActivity.class);
        ListView buyers = (ListView) AppHarness.listView(ring, R.id.listview);
        idleUntil("buyers", () -> buyers.getAdapter().getCount() - buyers.getHeaderViewsCount() == 2);
        assertEquals("买家乙", ((BillModel) buyers.getAdapter().getItem(buyers.getHeaderViewsCount())).userNick);
    }

    private static void clickItem(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /** a ring sale as the stand-in records it ("orders" of kind ring, see CoinOps) */
    private void sale(User seller, User buyer, String ringId, int nb, String time) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("kind", "ring");
        row.put("sellerId", seller.id);
        row.put("userId", buyer.id);
        row.put("ringId", ringId);
        row.put("nb", nb);
        row.put("time", time);
        server.store.insert("orders", row);
    }
}
