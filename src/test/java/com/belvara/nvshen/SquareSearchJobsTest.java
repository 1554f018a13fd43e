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

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.SearchActivity;
import com.belvara.nvshen.activity.SearchResultActivity2;
import com.belvara.nvshen.activity.SquareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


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
}
