package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.nextInto;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.belvara.nvshen.activity.AssignFansActivity;
import com.belvara.nvshen.activity.DetailAlbumActivity;
import com.belvara.nvshen.activity.FolderAlbumActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MediaEditActivity;
import com.belvara.nvshen.activity.MediaRecordActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.MineReleaseActivity;
import com.belvara.nvshen.activity.ReleasePriceActivity;
import com.belvara.nvshen.activity.ReleasePricePrivateActivity;
import com.belvara.nvshen.activity.RingTypeSelectActivity;
import com.belvara.nvshen.activity.SearchFansResultActivity;
import com.belvara.nvshen.activity.VideoReleaseActivity;
import com.belvara.nvshen.model.PubItem2Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.User;

/** Recording a clip and publishing it as a ring, from the Mine tab to my released rings. */
@RunWith(RobolectricTestRunner.class)
public class RingPublishJobsTest {
    private BackendServer server;
    private User me;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = server.accounts.newUser();
        me.mobile = "13800138001";
        me.nick = "小美";
        me.gender = "f";
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(6, CamcorderProfile.QUALITY_HIGH, 2, 2, 3000000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** the camera shows its preview and records one 5-second segment into its output file */
    static void recordVideo(MediaRecordActivity record) throws Exception {
        SurfaceView surface = record.findViewById(R.id.surface);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        click(record, R.id.record);
        String output = ReflectionHelpers.getField(record, "videoPath");
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write("a recorded clip".getBytes("UTF-8"));
        }
        Thread.sleep(5100); // the recorder measures real time: a clip must last 5 s
        click(record, R.id.record);
    }

    /** the clip handed to the release screen has a length and frames, as a real mp4 would */
    static Intent withFrames(Intent release) {
        String clip = release.getStringExtra("pathName");
        ShadowMediaMetadataRetriever.addMetadata(clip, 9, "6000");
        ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return release;
    }

    @Test
    public void aRecordedVideoIsPublishedPubliclyAndListedInMyRings() throws Exception {
        MainTabActivity main = AppHarness.signIn(server, me);
        main.getTabHost().setCurrentTab(3);
        MineActivity mine = (MineActivity) main.getLocalActivityManager().getCurrentActivity();
        clickText(mine, "录制铃音");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        MediaRecordActivity record = AppHarness.next(MediaRecordActivity.class);
        recordVideo(record);
        click(record, R.id.edit_next);
        MediaEditActivity edit = AppHarness.next(MediaEditActivity.class);
        click(edit, R.id.title_button);
        idleUntil("the clip is processed", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        VideoReleaseActivity release = (VideoReleaseActivity) AppHarness.start(withFrames(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        idleUntil("the cover frames", () -> ((android.view.ViewGroup) release.findViewById(R.id.covers)).getChildCount() > 0);
        type(release, R.id.edit, "早上好，起床啦");
        click(release, R.id.title_button);
        idleUntil("the cover upload", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ReleasePricePrivateActivity price = AppHarness.next(ReleasePricePrivateActivity.class);
        click(price, R.id.title_button);
        idleUntil("the ring is published", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        nextInto(main);
        MineReleaseActivity mineRelease = AppHarness.next(MineReleaseActivity.class);
        idleUntil("the ring file is uploaded", () -> server.store.table("rings").size() == 1
                && !"".equals(server.store.table("rings").get(0).get("ringUrl")));
        AppHarness.advance(600);
        ListView list = ReflectionHelpers.getField(mineRelease, "listView");
        idleUntil("my rings list it", () -> list.getAdapter().getCount() == 2);

        Map<String, Object> ring = server.store.table("rings").get(0);
        assertEquals("pt", ring.get("type"));
        assertEquals("早上好，起床啦", ring.get("text"));
        assertTrue(((String) ring.get("coverUrl")).contains("/files/"));
        PubItem2Model shown = (PubItem2Model) list.getAdapter().getItem(1);
        assertEquals(ring.get("id"), shown.ring.ringId);
        assertEquals("早上好，起床啦", shown.ring.ringComment);
    }

    /** the phone's media store as the album reads it: video rows of bucket, path and length */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        static final List<Object[]> VIDEOS = new ArrayList<>();
        static boolean unavailable; // the media store gives no cursor at all

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            if (unavailable) {
                return null;
            }
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            if (uri.getPath().contains("video")) {
                for (Object[] video : VIDEOS) { // bucket, path, duration
                    if (args == null || args[0].equals(video[0])) {
                        Object[] row = new Object[projection.length];
                        for (int i = 0; i < projection.length; i++) {
                            String column = projection[i];
                            row[i] = column.equals("bucket_id") ? video[0].hashCode() : column.equals("bucket_display_name") ? video[0]
                                    : column.equals("_data") ? video[1] : column.equals("duration") ? video[2] : i;
                        }
                        cursor.addRow(row);
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** a short clip in the phone's album (a 30-second one beside it, which the album leaves out) */
    private static String clipInAlbum() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.mp4");
        java.nio.file.Files.write(clip.toPath(), "an mp4 clip".getBytes("UTF-8"));
        MediaStoreStandIn.VIDEOS.clear();
        MediaStoreStandIn.unavailable = false;
        MediaStoreStandIn.VIDEOS.add(new Object[]{"Camera", clip.getPath(), "8000"});
        MediaStoreStandIn.VIDEOS.add(new Object[]{"Movies", "/sdcard/Movies/long.mp4", "30000"});
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(MediaStoreStandIn.class));
        return clip.getPath();
    }

    private static void clickItem(android.widget.AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** the album's folder list, as the record screen's 本地视频 opens it */
    private ListView openTheAlbum() throws Exception {
        MainTabActivity main = AppHarness.signIn(server, me);
        clickText(AppHarness.tab(main, 3), "录制铃音");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MediaRecordActivity record = AppHarness.next(MediaRecordActivity.class);
        clickText(record, "本地视频");
        FolderAlbumActivity folders = AppHarness.next(FolderAlbumActivity.class);
        ListView folderList = folders.findViewById(R.id.lv_folder);
        idleUntil("the album folders", () -> folderList.getAdapter() != null);
        return folderList;
    }

    @Test
    public void anAlbumTheMediaStoreDoesNotAnswerOpensEmpty() throws Exception {
        clipInAlbum();
        MediaStoreStandIn.unavailable = true;
        assertEquals(0, openTheAlbum().getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aClipPickedFromTheAlbumGoesToTheReleaseScreen() throws Exception {
        String clip = clipInAlbum();
        ListView folderList = openTheAlbum();
        assertEquals(1, folderList.getAdapter().getCount()); // the 30-second clip is left out
        clickItem(folderList, 0);
        DetailAlbumActivity album = AppHarness.next(DetailAlbumActivity.class);
        android.widget.GridView grid = album.findViewById(R.id.gv_videoorimage);
        idleUntil("the folder's clips", () -> grid.getAdapter() != null);
        clickItem(grid, 0);
        AppHarness.tick();
        assertTrue(album.isFinishing());

        MediaEditActivity edit = AppHarness.next(MediaEditActivity.class);
        click(edit, R.id.title_button);
        idleUntil("the clip is processed", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent releaseIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoReleaseActivity.class.getName(), releaseIntent.getComponent().getClassName());
        assertEquals("an mp4 clip", new String(java.nio.file.Files.readAllBytes(
                new File(releaseIntent.getStringExtra("pathName")).toPath()), "UTF-8")); // its first 25 s
        VideoReleaseActivity release = (VideoReleaseActivity) AppHarness.start(withFrames(releaseIntent));
        idleUntil("the cover frames", () -> ((android.view.ViewGroup) release.findViewById(R.id.covers)).getChildCount() > 0);
    }

    @Test
    public void theOldRingTypeAndPriceScreensOpen() throws Exception {
        AppHarness.signInDirectly(server, me);
        RingTypeSelectActivity types = (RingTypeSelectActivity) AppHarness.start(
                new Intent(RuntimeEnvironment.getApplication(), RingTypeSelectActivity.class));
        clickText(types, "私密铃声");
        assertEquals(2, AppHarness.next(MediaRecordActivity.class).getIntent().getIntExtra("type", 0));

        ReleasePriceActivity prices = (ReleasePriceActivity) AppHarness.start(
                new Intent(RuntimeEnvironment.getApplication(), ReleasePriceActivity.class).putExtra("digest", "d1").putExtra("comment", "旧版"));
        ListView list = prices.findViewById(R.id.listview);
        idleUntil("the price list", () -> list.getAdapter().getCount() == 3);
        click(prices, R.id.title_button); // the first price is chosen
        idleUntil("the upload", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> ring = server.store.table("rings").get(0);
        assertEquals("sm", ring.get("type"));
        assertEquals("10", ring.get("price"));
    }

    private User fan(String nick) {
        User fan = server.accounts.newUser();
        fan.nick = nick;
        Map<String, Object> follow = new LinkedHashMap<>();
        follow.put("userId", fan.id);
        follow.put("targetId", me.id);
        server.store.insert("follows", follow);
        return fan;
    }

    @Test
    public void aPrivateRingGoesLockedToTheFansChosenInTheListAndBySearch() throws Exception {
        User ming = fan("小明");
        User hong = fan("小红");
        for (int i = 0; i < 12; i++) {
            fan("路人" + i);
        }
        User hua = fan("阿华"); // beyond the first page of fans: found by search
        MainTabActivity main = AppHarness.signIn(server, me);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.mp4");
        java.nio.file.Files.write(clip.toPath(), "an mp4 clip".getBytes("UTF-8"));
        VideoReleaseActivity release = (VideoReleaseActivity) AppHarness.start(withFrames(
                new Intent(RuntimeEnvironment.getApplication(), VideoReleaseActivity.class).putExtra("pathName", clip.getPath())));
        idleUntil("the cover frames", () -> ((android.view.ViewGroup) release.findViewById(R.id.covers)).getChildCount() > 0);
        type(release, R.id.edit, "只给你们听");
        click(release, R.id.title_button);
        idleUntil("the cover upload", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ReleasePricePrivateActivity price = AppHarness.next(ReleasePricePrivateActivity.class);
        clickText(price, "私有");
        type(price, R.id.price, "20");
        click(price, R.id.title_button);
        assertEquals("请选择粉丝", AppHarness.latestToast());
        clickText(price, "指定粉丝");
        AssignFansActivity assign = AppHarness.next(AssignFansActivity.class);
        ListView fans = assign.findViewById(R.id.listview);
        idleUntil("my fans", () -> fans.getAdapter().getCount() == 12);
        clickItem(fans, 0); // 小明
        type(assign, R.id.search_input, "阿华");
        clickText(assign, "搜索");
        SearchFansResultActivity search = AppHarness.next(SearchFansResultActivity.class);
        ListView found = (ListView) AppHarness.listView(search, R.id.listview);
        idleUntil("the search", () -> found.getAdapter().getCount() - found.getHeaderViewsCount() == 1);
        clickItem(found, found.getHeaderViewsCount());
        click(search, R.id.title_button);
        click(assign, R.id.title_button);
        assertTrue(assign.isFinishing());
        new android.app.Instrumentation().callActivityOnResume(price);
        assertEquals("阿华, 小明, ", ((android.widget.TextView) price.findViewById(R.id.buyer)).getText().toString());

        click(price, R.id.title_button);
        idleUntil("the ring is published", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        nextInto(main);
        AppHarness.next(MineReleaseActivity.class);
        idleUntil("the ring file is uploaded", () -> !"".equals(server.store.table("rings").get(0).get("ringUrl")));
        Map<String, Object> ring = server.store.table("rings").get(0);
        assertEquals("sm", ring.get("type"));
        assertEquals("20", ring.get("price"));
        assertEquals(Arrays.asList(hua.id, ming.id), ring.get("buyerIds"));
        List<Map<String, Object>> belongs = server.store.where("belongs", "ringId", ring.get("id"));
        assertEquals(2, belongs.size());
        for (Map<String, Object> belong : belongs) {
            assertEquals("YES", belong.get("locked"));
            assertTrue(!hong.id.equals(belong.get("userId")));
        }
    }
}
