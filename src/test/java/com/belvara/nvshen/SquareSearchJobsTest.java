package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.tab;
import static com.belvara.nvshen.AppHarness.type;
import static com.belvara.nvshen.People.follow;
import static com.belvara.nvshen.People.row;
import static com.belvara.nvshen.People.rows;
import static com.belvara.nvshen.People.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.LinkActivity;
import com.belvara.nvshen.activity.PopularNvshenActivity;
import com.belvara.nvshen.activity.PrivateHomeActivity;
import com.belvara.nvshen.activity.RingDetailActivity;
import com.belvara.nvshen.activity.SearchMatchActivity;
import com.belvara.nvshen.activity.SearchResultActivity;
import com.belvara.nvshen.activity.ShareRingActivity;
import com.belvara.nvshen.activity.SearchActivity;
import com.belvara.nvshen.activity.SearchResultActivity2;
import com.belvara.nvshen.activity.SquareActivity;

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

/** The square (xhh_discovery) and the user search (xhh_search) from the square tab. */
@RunWith(RobolectricTestRunner.class)
public class SquareSearchJobsTest {
    private BackendServer server;
    private User me;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = user(server, "小明", "m", "13800138000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSquareShowsTheMostFollowedWomenFirstAndOpensTheirWall() throws Exception {
        User hong = user(server, "小红", "f", "13800138001");
        User fang = user(server, "小芳", "f", "13800138002");
        User wei = user(server, "大伟", "m", "13800138003");
        follow(server, wei, fang);

        SquareActivity square = (SquareActivity) tab(signIn(me), 1);
        idleUntil("the hot list", () -> rows(square, R.id.listview) == 1);
        View grid = row(square, R.id.listview, 0);
        assertEquals("小芳", ((TextView) grid.findViewById(R.id.directions0)).getText().toString());
        assertEquals("小红", ((TextView) grid.findViewById(R.id.directions1)).getText().toString());
        assertEquals(View.GONE, grid.findViewById(R.id.directions2).getVisibility());

        grid.findViewById(R.id.item0).performClick();
        HomeWallActivity wall = next(HomeWallActivity.class);
        idleUntil("the wall", () -> "小芳".contentEquals(((TextView) wall.findViewById(R.id.title_text)).getText()));
    }

    @Test
    public void aSearchFindsUsersByNickAndKeepsTheKeyword() throws Exception {
        user(server, "小红", "f", "13800138001");
        user(server, "红红", "f", "13800138002");
        user(server, "大伟", "m", "13800138003");

        SquareActivity square = (SquareActivity) tab(signIn(me), 1);
        click(square, R.id.search);
        SearchActivity search = next(SearchActivity.class);
        type(search, R.id.content, "红");
        click(search, R.id.search);
        SearchResultActivity2 result = next(SearchResultActivity2.class);
        idleUntil("the results", () -> rows(result, R.id.listview) == 2);
        assertEquals(View.GONE, result.findViewById(R.id.no_result).getVisibility());

        // the keyword is kept in the history grid of the next search screen
        search.finish();
        SearchActivity again = (SearchActivity) AppHarness.start(new android.content.Intent(square, SearchActivity.class));
        assertEquals("红", ((GridView) again.findViewById(R.id.gridview)).getAdapter().getItem(0));
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() throws Exception {
        SearchActivity search = (SearchActivity) AppHarness.start(new android.content.Intent(tab(signIn(me), 1), SearchActivity.class));
        type(search, R.id.content, "没有这个人");
        click(search, R.id.search);
        SearchResultActivity2 result = next(SearchResultActivity2.class);
        idleUntil("the answer", () -> result.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(result, R.id.listview));
    }

    @Test
    public void thePopularGoddessListShowsTheWomen() throws Exception {
        user(server, "小红", "f", "13800138001");
        user(server, "小芳", "f", "13800138002");
        user(server, "大伟", "m", "13800138003");
        com.belvara.nvshen.activity.PopularNvshenActivity popular = (com.belvara.nvshen.activity.PopularNvshenActivity)
                AppHarness.start(new android.content.Intent(tab(signIn(me), 1), com.belvara.nvshen.activity.PopularNvshenActivity.class));
        idleUntil("the goddesses", () -> rows(popular, R.id.listview) == 2);
    }

    private Map<String, Object> ring(User owner, String text) {
        Map<String, Object> ring = new LinkedHashMap<>();
        ring.put("ownerId", owner.id);
        ring.put("type", "pt");
        ring.put("text", text);
        ring.put("ringUrl", "http://127.0.0.1:1/" + text + ".mp4");
        ring.put("coverUrl", "http://127.0.0.1:1/" + text + ".png");
        return server.store.insert("rings", ring);
    }

    private static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void aFuzzySearchShowsMatchingUsersAndRingsThenTheirPages() throws Exception {
        User hong = user(server, "小红", "f", "13800138001");
        user(server, "红红", "f", "13800138002");
        User wei = user(server, "大伟", "m", "13800138003");
        ring(wei, "红日东升");
        ring(wei, "晚安");
        AppHarness.signInDirectly(server, me);
        SearchMatchActivity match = (SearchMatchActivity) AppHarness.start(open(SearchMatchActivity.class).putExtra("keywords", "红"));
        idleUntil("users and rings", () -> rows(match, R.id.listview) == 1
                && "小红".contentEquals(((TextView) match.findViewById(R.id.name0)).getText()));
        assertEquals("红红", ((TextView) match.findViewById(R.id.name1)).getText().toString());
        assertEquals(View.GONE, match.findViewById(R.id.empty).getVisibility());

        click(match, R.id.img0);
        assertEquals(hong.id, next(PrivateHomeActivity.class).getIntent().getStringExtra("masterId"));
        click(match, R.id.img2_1);
        PopularNvshenActivity users = next(PopularNvshenActivity.class);
        idleUntil("the matching users", () -> rows(users, R.id.listview) == 2);
        People.listView(users.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        assertEquals(hong.id, next(HomeWallActivity.class).getIntent().getStringExtra("userId"));
    }

    @Test
    public void theGoddessSearchOfARecentKeywordListsTheUsersAndOpensTheirWall() throws Exception {
        User hong = user(server, "小红", "f", "13800138001");
        user(server, "大伟", "m", "13800138003");
        AppHarness.signInDirectly(server, me);
        // as SearchUserTabView opens it for a recent keyword
        SearchResultActivity result = (SearchResultActivity) AppHarness.start(open(SearchResultActivity.class)
                .putExtra("keywords", "小红").putExtra("type", "0"));
        idleUntil("the goddess", () -> rows(result, R.id.listview) == 1);
        assertEquals(View.GONE, result.findViewById(R.id.empty).getVisibility());
        row(result, R.id.listview, 0).performClick();
        assertEquals(hong.id, next(HomeWallActivity.class).getIntent().getStringExtra("userId"));
    }

    @Test
    public void aCategorySearchListsTheRingsFiledUnderItAndOpensOne() throws Exception {
        User hong = user(server, "小红", "f", "13800138001");
        Map<String, Object> filed = ring(hong, "早安");
        filed.put("catId", "2");
        ring(hong, "晚安");
        AppHarness.signInDirectly(server, me);
        // as SearchRingTabView opens it for a category's tag
        SearchResultActivity result = (SearchResultActivity) AppHarness.start(open(SearchResultActivity.class)
                .putExtra("tag", "2").putExtra("type", "1"));
        idleUntil("the category's ring", () -> rows(result, R.id.listview) == 1);
        People.listView(result.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        assertEquals(filed.get("id"), next(RingDetailActivity.class).getIntent().getStringExtra("ringId"));
    }

    private Map<String, Object> banner(String type, String argument) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("type", type);
        banner.put("argument", argument);
        banner.put("title", "活动");
        banner.put("imageUrl", "http://127.0.0.1:1/" + type + ".png");
        banner.put("imageWidth", 640);
        banner.put("imageHeight", 200);
        return server.store.insert("banners", banner);
    }

    /** the banner page the square's pager shows for this position, once the list (whose header holds it) is laid out */
    private static View bannerPage(SquareActivity square, int position) {
        android.widget.ListView list = People.listView(square.findViewById(R.id.listview));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        ViewGroup pager = square.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag(R.id.item_1))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner " + position);
    }

    @Test
    public void theSquaresBannersOpenAPageARingAndTheShareMissions() throws Exception {
        String page = "http://127.0.0.1:" + server.getPort() + "/pages/faq";
        Map<String, Object> ring = ring(user(server, "小红", "f", "13800138001"), "早安");
        banner("wDetail", page);
        banner("detail", (String) ring.get("id"));
        banner("missionShare", "");
        SquareActivity square = (SquareActivity) tab(signIn(me), 1);
        ViewGroup pager = square.findViewById(R.id.viewpager);
        idleUntil("the banners", () -> ((android.support.v4.view.ViewPager) pager).getAdapter() != null
                && ((android.support.v4.view.ViewPager) pager).getAdapter().getCount() == 3);

        bannerPage(square, 0).performClick();
        LinkActivity link = next(LinkActivity.class);
        assertEquals(page, org.robolectric.Shadows.shadowOf((android.webkit.WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());
        bannerPage(square, 1).performClick();
        RingDetailActivity detail = next(RingDetailActivity.class);
        assertEquals(ring.get("id"), detail.getIntent().getStringExtra("ringId"));
        bannerPage(square, 2).performClick();
        next(ShareRingActivity.class);
    }
}
