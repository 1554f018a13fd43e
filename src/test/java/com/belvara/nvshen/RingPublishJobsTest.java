package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.nextInto;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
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

import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MediaEditActivity;
import com.belvara.nvshen.activity.MediaRecordActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.MineReleaseActivity;
import com.belvara.nvshen.activity.ReleasePricePrivateActivity;
import com.belvara.nvshen.activity.VideoReleaseActivity;
import com.belvara.nvshen.model.PubItem2Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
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
}
