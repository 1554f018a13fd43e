package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickInList;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.latestToast;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.nextAfterReply;
import static com.belvara.nvshen.AppHarness.signInDirectly;
import static com.belvara.nvshen.AppHarness.text;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.belvara.nvshen.activity.AddressAddActivity;
import com.belvara.nvshen.activity.AddressInfoActivity;
import com.belvara.nvshen.activity.MineAddressActivity;
import com.belvara.nvshen.view.wheelwidget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.User;

/** Delivery addresses: add (province/city wheels), edit, set the default, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        user = newUser(server, "13800138031", "收件人");
        signInDirectly(server, user);
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.settle();
        server.stop();
    }

    @Test
    public void anAddressIsAddedEditedAndDeleted() throws Exception {
        MineAddressActivity list = openList();
        idleUntil("empty list", () -> "还没有收货地址，请添加".equals(text(list, R.id.no_result)));
        click(list, R.id.title_button);
        AddressAddActivity add = next(AddressAddActivity.class);
        fill(add, "王小二", "13912345678");
        click(add, R.id.provicecitylayout);
        ((WheelView) add.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) add.findViewById(R.id.id_city)).setCurrentItem(1);
        assertEquals("广东省深圳市福田区", text(add, R.id.provicecity));
        click(add, R.id.title_button);
        MineAddressActivity added = nextAfterReply(MineAddressActivity.class);
        ListView rows = (ListView) added.findViewById(R.id.listview);
        idleUntil("one address", () -> rows.getAdapter().getCount() == 1);
        clickInList(rows, 0, 0);
        assertEquals("[默认]广东省深圳市福田区科技园南路 8 号", text(rows.getChildAt(0), R.id.address));

        AddressInfoActivity info = next(AddressInfoActivity.class);
        assertEquals("王小二", text(info, R.id.name));
        click(info, R.id.title_button);
        AddressAddActivity edit = next(AddressAddActivity.class);
        type(edit, R.id.name, "王大二");
        click(edit, R.id.title_button);
        MineAddressActivity edited = nextAfterReply(MineAddressActivity.class);
        ListView rows2 = (ListView) edited.findViewById(R.id.listview);
        idleUntil("edited", () -> rows2.getAdapter().getCount() == 1);
        clickInList(rows2, 0, 0);
        assertEquals("王大二", text(rows2.getChildAt(0), R.id.name));
        assertEquals("深圳市", server.store.find("addresses", "userId", user.id).get("city"));

        AddressInfoActivity info2 = next(AddressInfoActivity.class);
        click(info2, R.id.removeaddress);
        MineAddressActivity after = nextAfterReply(MineAddressActivity.class);
        idleUntil("empty again", () -> "还没有收货地址，请添加".equals(text(after, R.id.no_result)));
        assertTrue(server.store.where("addresses", "userId", user.id).isEmpty());
    }

    @Test
    public void anEmptyNameOrPhoneIsRefusedByTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class);
        AddressAddActivity add = (AddressAddActivity) AppHarness.start(intent);
        click(add, R.id.provicecitylayout);
        fill(add, "", "13912345678");
        click(add, R.id.title_button);
        assertEquals("请填写收货人", latestToast());
        fill(add, "王小二", "");
        click(add, R.id.title_button);
        assertEquals("请输入手机号码", latestToast());
        AppHarness.tick();
        assertTrue(server.store.table("addresses").isEmpty());
        assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void anotherAddressMadeTheDefaultComesFirst() throws Exception {
        stored("家", "YES");
        stored("公司", "NO");
        MineAddressActivity list = openList();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        idleUntil("two addresses", () -> rows.getAdapter().getCount() == 2);
        clickInList(rows, 1, 0);
        AddressInfoActivity info = next(AddressInfoActivity.class);
        assertEquals("公司", text(info, R.id.name));
        click(info, R.id.setting);
        MineAddressActivity after = nextAfterReply(MineAddressActivity.class);
        ListView rows2 = (ListView) after.findViewById(R.id.listview);
        idleUntil("reordered", () -> rows2.getAdapter().getCount() == 2);
        clickInList(rows2, 0, 0);
        assertEquals("公司", text(rows2.getChildAt(0), R.id.name));
        assertTrue(text(rows2.getChildAt(0), R.id.address).startsWith("[默认]"));
        assertEquals("NO", server.store.find("addresses", "name", "家").get("isTheMain"));
    }

    private MineAddressActivity openList() {
        return (MineAddressActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), MineAddressActivity.class));
    }

    private static void fill(AddressAddActivity add, String name, String mobile) {
        type(add, R.id.name, name);
        type(add, R.id.mobile, mobile);
        type(add, R.id.code, "518000");
        type(add, R.id.detail, "科技园南路 8 号");
    }

    private void stored(String name, String main) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", user.id);
        row.put("isTheMain", main);
        row.put("name", name);
        row.put("mobile", "13912345678");
        row.put("zip", "100000");
        row.put("state", "北京市");
        row.put("city", "北京市");
        row.put("district", "东城区");
        row.put("address", "长安街 1 号院");
        server.store.insert("addresses", row);
    }
}
