package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signInDirectly;
import static com.belvara.nvshen.AppHarness.start;
import static com.belvara.nvshen.People.item;
import static com.belvara.nvshen.People.rows;
import static com.belvara.nvshen.People.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvara.nvshen.activity.AddFriendsActivity;
import com.belvara.nvshen.activity.EventDetailActivity;
import com.belvara.nvshen.activity.MineFriendsActivity;
import com.belvara.nvshen.activity.NearBy2Activity;
import com.belvara.nvshen.activity.NearBy3Activity;
import com.belvara.nvshen.activity.PrivateHomeActivity;
import com.belvara.nvshen.activity.RandomFansActivity;
import com.belvara.nvshen.fragment.NearByRingView;
import com.belvara.nvshen.fragment.NearByUserView;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.model.NearByRingItemModel;
import com.belvara.nvshen.model.NearByUserItemModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.PullRefreshListView;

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

/** The older people screens nothing in the app starts (opened from their manifest entries): nearby rings and users,
 *  the nearby feed list, a user's private home, the follows/fans tabs and random mutual follows. */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensJobsTest {
    private BackendServer server;
    private User me;
    private User hong;
    private User wei;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = user(server, "小明", "m", "13800138000");
        hong = user(server, "小红", "f", "13800138001");
        wei = user(server, "大伟", "m", "13800138002");
        signInDirectly(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private void ring(User owner, String text) {
        Map<String, Object> ring = new LinkedHashMap<>();
        ring.put("ownerId", owner.id);
        ring.put("type", "pt");
        ring.put("text", text);
        ring.put("ringUrl", "http://127.0.0.1:1/" + text + ".mp4");
        ring.put("coverUrl", "http://127.0.0.1:1/" + text + ".png");
        server.store.insert("rings", ring);
    }

    private Map<String, Object> feed(User author, String content, long time) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", author.id);
        row.put("content", content);
        row.put("pics", new ArrayList<String>());
        row.put("time", time);
        row.put("likerIds", new ArrayList<String>());
        return server.store.insert("feeds", row);
    }

    private void follow(User who, User whom) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", who.id);
        row.put("targetId", whom.id);
        server.store.insert("follows", row);
    }

    /** the device's last known location (as the app reads it on coming to the foreground), sent with every request */
    private static void deviceAt(double lat, double lng) {
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class))
                .setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, here);
        AppApplication.getInstance().requestLocation();
    }

    /** the list of a pager page */
    private static ListView list(View page) {
        return ((PullRefreshListView) page.findViewById(R.id.listview)).getAbsListView();
    }

    private static <T extends View> T page(NearBy2Activity screen, Class<T> type) {
        android.view.ViewGroup pager = screen.findViewById(R.id.nearby_vPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void nearbyRingsAndUsersShowTheOtherSexThenTheChosenOne() throws Exception {
        ring(hong, "早安");
        ring(wei, "起床");
        User mei = user(server, "小美", "f", "13800138003");
        ring(mei, "晚安");
        hong.extra.put("location", "39.9042,116.4074");
        mei.extra.put("location", "31.2397,121.4998");
        deviceAt(31.2304, 121.4737);
        NearBy2Activity nearby = (NearBy2Activity) start(open(NearBy2Activity.class));
        ListView rings = list(page(nearby, NearByRingView.class));
        ListView users = list(page(nearby, NearByUserView.class));
        // a man sees women first, the nearer one first; the ring list has the record-a-ring header
        idleUntil("women's rings and women", () -> rings.getAdapter().getCount() == 3 && users.getAdapter().getCount() == 2);
        NearByRingItemModel nearestRing = (NearByRingItemModel) rings.getAdapter().getItem(1);
        assertEquals("晚安 2.7km", nearestRing.ring.ringComment + " " + nearestRing.distance);
        NearByUserItemModel nearest = (NearByUserItemModel) users.getAdapter().getItem(0);
        assertEquals("小美 2.7km", nearest.userNick + " " + nearest.distance);

        click(nearby, R.id.nearby_text2);
        assertEquals(1, ((android.support.v4.view.ViewPager) nearby.findViewById(R.id.nearby_vPager)).getCurrentItem());
        click(nearby, R.id.title_sex);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.male).performClick();
        // other men than me
        idleUntil("men's rings and men", () -> users.getAdapter().getCount() == 1
                && "大伟".equals(((NearByUserItemModel) users.getAdapter().getItem(0)).userNick)
                && rings.getAdapter().getCount() == 2 && "起床".equals(((NearByRingItemModel) rings.getAdapter().getItem(1)).ring.ringComment));
    }

    @Test
    public void theNearbyFeedListOpensAFeed() throws Exception {
        feed(hong, "早安", System.currentTimeMillis() - 60000);
        feed(wei, "跑步去", System.currentTimeMillis() - 30000);
        hong.extra.put("location", "31.2397,121.4998");     // wei has none
        deviceAt(31.2304, 121.4737);
        NearBy3Activity nearby = (NearBy3Activity) start(open(NearBy3Activity.class));
        idleUntil("the nearby feeds", () -> rows(nearby, R.id.listview0) == 2);
        FeedModel nearest = (FeedModel) item(nearby, R.id.listview0, 0);
        assertEquals("早安 2.7km", nearest.mood.content + " " + nearest.distance);
        People.listView(nearby.findViewById(R.id.listview0)).performItemClick(null, 0, 0);
        assertEquals(nearest.feedId, next(EventDetailActivity.class).getIntent().getStringExtra("feedId"));
    }

    @Test
    public void aPrivateHomePagesHerRingsListsHerFeedsAndFollowsHer() throws Exception {
        for (int i = 0; i < 13; i++) {
            ring(hong, "铃声" + i);
        }
        feed(hong, "早安", System.currentTimeMillis() - 60000);
        PrivateHomeActivity home = (PrivateHomeActivity) start(open(PrivateHomeActivity.class).putExtra("masterId", hong.id));
        idleUntil("her home", () -> "小红".contentEquals(((TextView) home.findViewById(R.id.nick_name)).getText())
                && rows(home, R.id.listview) == 12);
        assertEquals("铃声12", ((RingModel) item(home, R.id.listview, 0)).ringComment);
        People.pullUp(home, R.id.listview);
        idleUntil("her older rings", () -> rows(home, R.id.listview) == 13);
        assertEquals("铃声0", ((RingModel) item(home, R.id.listview, 12)).ringComment);

        TextView attention = home.findViewById(R.id.attention_btn);
        assertEquals(View.VISIBLE, attention.getVisibility());
        attention.performClick();
        idleUntil("the follow", () -> "已关注".equals(AppHarness.latestToast()));
        assertEquals(1, server.store.where("follows", "userId", me.id).size());

        click(home, R.id.tag1);
        idleUntil("her feeds", () -> rows(home, R.id.listview) == 1);
        assertEquals("早安", ((FeedModel) item(home, R.id.listview, 0)).mood.content);
    }

    @Test
    public void theFriendsScreenListsMyFollowsThenMyFans() throws Exception {
        follow(me, hong);
        follow(hong, me);
        follow(wei, me);
        MineFriendsActivity friends = (MineFriendsActivity) start(open(MineFriendsActivity.class));
        idleUntil("my follows", () -> rows(friends, R.id.listview) == 1);
        AppHarness.clickText(friends, "粉丝");
        idleUntil("my fans", () -> rows(friends, R.id.listview) == 2);
        assertTrue(AppHarness.findText(friends.getWindow().getDecorView(), "粉丝(2)") != null);
        click(friends, R.id.title_button);
        next(AddFriendsActivity.class);
    }

    @Test
    public void randomMutualFollowsAreShownAndSavedOnLeaving() throws Exception {
        RandomFansActivity random = (RandomFansActivity) start(open(RandomFansActivity.class));
        TextView count = random.findViewById(R.id.focus_count);
        idleUntil("my settings", () -> "10人".equals(count.getText().toString()));
        ((ToggleButton) random.findViewById(R.id.btn_random)).performClick();
        count.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        random.findViewById(R.id.focus_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        click(random, R.id.title_back);
        idleUntil("the saved settings", () -> me.extra.containsKey("randomFans"));
        assertEquals("{randomSwitch=1, count=20, focusType=1}", me.extra.get("randomFans").toString());
        assertTrue(random.isFinishing());
    }
}
