package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.tab;
import static com.belvara.nvshen.AppHarness.type;
import static com.belvara.nvshen.People.follow;
import static com.belvara.nvshen.People.item;
import static com.belvara.nvshen.People.row;
import static com.belvara.nvshen.People.rows;
import static com.belvara.nvshen.People.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.activity.EventDetailActivity;
import com.belvara.nvshen.activity.EventReleaseActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MineEventsActivity;
import com.belvara.nvshen.activity.NearByActivity;
import com.belvara.nvshen.activity.PhotoMultiPreviewActivity;
import com.belvara.nvshen.model.FeedModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.User;

/** Posting a feed, the nearby tab, my feeds, a feed's detail (likes, comments, photos). */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    private BackendServer server;
    private User me;
    private User hong;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = user(server, "小明", "m", "13800138000");
        hong = user(server, "小红", "f", "13800138001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** a feed posted earlier through the stand-in */
    private Map<String, Object> feed(User author, String content, long time, String... pics) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", author.id);
        row.put("content", content);
        row.put("pics", new ArrayList<>(Arrays.asList(pics)));
        row.put("time", time);
        row.put("likerIds", new ArrayList<String>());
        return server.store.insert("feeds", row);
    }

    private MineEventsActivity myFeeds(MainTabActivity main) {
        click(tab(main, 3), R.id.panel_event);
        return next(MineEventsActivity.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void aPhotoFeedPostedFromMyFeedsShowsThereAndFirstOnTheNearbyTab() throws Exception {
        feed(hong, "早安", System.currentTimeMillis() - 60000);
        feed(user(server, "大伟", "m", "13800138002"), "跑步去", System.currentTimeMillis() - 30000);
        MainTabActivity main = signIn(me);
        MineEventsActivity events = myFeeds(main);
        idleUntil("my empty feeds", () -> events.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        // 发布 → 相册: the album hands back a picture, which the release screen posts with the text
        click(events, R.id.title_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_albums).performClick();
        Intent album = shadowOf(events).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(events).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        EventReleaseActivity release = next(EventReleaseActivity.class);
        type(release, R.id.edit, "今天起得很早");
        click(release, R.id.title_button);
        idleUntil("the post", release::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        shadowOf(events).receiveResult(shadowOf(events).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idleUntil("my feed", () -> rows(events, R.id.listview) == 1);
        FeedModel mine = (FeedModel) item(events, R.id.listview, 0);
        assertEquals("今天起得很早", mine.mood.content);
        assertEquals(1, mine.mood.picList.size());

        NearByActivity nearby = (NearByActivity) tab(main, 2);
        idleUntil("the nearby feeds", () -> rows(nearby, R.id.listview0) == 3);
        assertEquals("今天起得很早", ((FeedModel) item(nearby, R.id.listview0, 0)).mood.content);

        // only women
        click(nearby, R.id.title_sex);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.female).performClick();
        idleUntil("women's feeds", () -> rows(nearby, R.id.listview0) == 1);
        assertEquals("早安", ((FeedModel) item(nearby, R.id.listview0, 0)).mood.content);
    }

    @Test
    public void aFollowedUsersFeedCanBeLikedCommentedAndItsPhotosSwiped() throws Exception {
        Map<String, Object> feed = feed(hong, "看日出", System.currentTimeMillis() - 60000, "http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png");
        follow(server, me, hong);
        MineEventsActivity events = myFeeds(signIn(me));
        idleUntil("the followed feed", () -> rows(events, R.id.listview) == 1);
        View feedRow = row(events, R.id.listview, 0);
        assertEquals(View.GONE, feedRow.findViewById(R.id.delete_mood).getVisibility());
        feedRow.performClick();

        EventDetailActivity detail = next(EventDetailActivity.class);
        idleUntil("the feed", () -> "看日出".equals(text(detail.findViewById(R.id.desc))));
        click(detail, R.id.likes);
        idleUntil("the like", () -> "已赞".equals(text(detail.findViewById(R.id.likes))));
        assertEquals(Arrays.asList(me.id), feed.get("likerIds"));

        click(detail, R.id.comment);
        type(detail, R.id.edit, "真美");
        click(detail, R.id.send);
        idleUntil("the comment", () -> server.store.table("feedComments").size() == 1);
        assertEquals(1, rows(detail, R.id.listview));
        assertEquals("真美", server.store.table("feedComments").get(0).get("content"));

        click(detail, R.id.image1);
        PhotoMultiPreviewActivity photos = next(PhotoMultiPreviewActivity.class);
        assertEquals("2/2", text(photos.findViewById(R.id.text)));
        ((ViewPager) photos.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals("1/2", text(photos.findViewById(R.id.text)));
    }

    @Test
    public void myFeedsPageBackwardsInTimeAndMyOwnFeedCanBeDeleted() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 13; i++) {
            feed(me, "第" + i + "条", now - 100000 + i);
        }
        MineEventsActivity events = myFeeds(signIn(me));
        idleUntil("the first page", () -> rows(events, R.id.listview) == 12);
        assertEquals("第12条", ((FeedModel) item(events, R.id.listview, 0)).mood.content);

        People.pullUp(events, R.id.listview);
        idleUntil("the older page", () -> rows(events, R.id.listview) == 13);
        assertEquals("第0条", ((FeedModel) item(events, R.id.listview, 12)).mood.content);

        View newest = row(events, R.id.listview, 0);
        newest.findViewById(R.id.delete_mood).performClick();
        AppHarness.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), events.getString(R.string.confirm));
        idleUntil("the deletion", () -> rows(events, R.id.listview) == 12);
        assertNull(server.store.find("feeds", "content", "第12条"));
        assertTrue(server.store.find("feeds", "content", "第11条") != null);
    }

    @Test
    public void aNewCommentOnMyFeedIsAnnouncedOnceAndLeadsToTheFeed() throws Exception {
        Map<String, Object> mine = feed(me, "今天好冷", System.currentTimeMillis() - 60000);
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("feedId", mine.get("id"));
        comment.put("userId", hong.id);
        comment.put("content", "多穿点");
        comment.put("targetUserId", "");
        comment.put("targetCommentId", "");
        comment.put("time", System.currentTimeMillis() - 1000);
        server.store.insert("feedComments", comment);
        MainTabActivity main = signIn(me);
        MineEventsActivity events = myFeeds(main);
        idleUntil("the announcement", () -> rows(events, R.id.listview) == 1
                && People.listView(events.findViewById(R.id.listview)).getHeaderViewsCount() == 1);

        ((View) events.findViewById(R.id.mentioned_count).getParent()).performClick();
        com.belvara.nvshen.activity.FeedsMentionedActivity mentions = next(com.belvara.nvshen.activity.FeedsMentionedActivity.class);
        idleUntil("the mention", () -> rows(mentions, R.id.listview) == 1);
        assertEquals("多穿点", ((com.belvara.nvshen.model.MentionModel) item(mentions, R.id.listview, 0)).mood.content);
        People.listView(mentions.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        EventDetailActivity detail = next(EventDetailActivity.class);
        idleUntil("the feed", () -> "今天好冷".equals(text(detail.findViewById(R.id.desc))));

        // seen once, it is not announced again
        MineEventsActivity again = myFeeds(main);
        idleUntil("my feeds", () -> rows(again, R.id.listview) == 1);
        assertEquals(0, People.listView(again.findViewById(R.id.listview)).getHeaderViewsCount());
    }

    @Test
    public void theFeedsOwnerDeletesACommentOnIt() throws Exception {
        Map<String, Object> mine = feed(me, "今天好冷", System.currentTimeMillis() - 60000);
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("feedId", mine.get("id"));
        comment.put("userId", hong.id);
        comment.put("content", "多穿点");
        comment.put("targetUserId", "");
        comment.put("targetCommentId", "");
        comment.put("time", System.currentTimeMillis() - 1000);
        server.store.insert("feedComments", comment);
        MineEventsActivity events = myFeeds(signIn(me));
        idleUntil("my feed", () -> rows(events, R.id.listview) == 1);
        row(events, R.id.listview, 0).performClick();
        EventDetailActivity detail = next(EventDetailActivity.class);
        idleUntil("the comment", () -> rows(detail, R.id.listview) == 1);

        android.widget.ListView comments = People.listView(detail.findViewById(R.id.listview));
        comments.performItemClick(null, comments.getHeaderViewsCount(), 0);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idleUntil("the deletion", () -> rows(detail, R.id.listview) == 0);
        assertTrue(server.store.table("feedComments").isEmpty());
    }
}
