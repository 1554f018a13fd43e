package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.nextAfterReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.belvara.nvshen.activity.AudioReleaseActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MediaEditActivity;
import com.belvara.nvshen.activity.MediaRecordActivity;
import com.belvara.nvshen.model.MasterProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.User;
import unnamed.UserWakeupDialog;

/** Waking a given user with a recording (df): the permission answers and the recorded wake ring. */
@RunWith(RobolectricTestRunner.class)
public class RingWakeJobsTest {
    private BackendServer server;
    private User me;
    private User her;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = server.accounts.newUser();
        me.mobile = "13800138002";
        me.nick = "阿强";
        her = server.accounts.newUser();
        her.nick = "小美";
        her.gender = "f";
        main = AppHarness.signIn(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void askToWake(User target) throws Exception {
        MasterProfile profile = new MasterProfile();
        profile.masterId = target.id;
        profile.masterNick = target.nick;
        profile.masterGender = target.gender.isEmpty() ? "m" : target.gender;
        profile.masterIcon = "";
        profile.masterLevel = "1";
        UserWakeupDialog dialog = new UserWakeupDialog(main, profile);
        dialog.show();
        dialog.findViewById(R.id.alarmhe).performClick();
        AppHarness.tick();
    }

    private static void waitForToast(String text) throws Exception {
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRecordedWakeRingReachesTheUserAndASecondOneIsRefused() throws Exception {
        askToWake(her);
        MediaRecordActivity record = nextAfterReply(MediaRecordActivity.class);
        // "df" opens the recorder on the microphone
        assertTrue(record.findViewById(R.id.po_vioce).getVisibility() == android.view.View.VISIBLE);
        click(record, R.id.record);
        Thread.sleep(5100); // the recorder measures real time: a clip must last 5 s
        java.io.File clip = new java.io.File((String) org.robolectric.util.ReflectionHelpers.getField(record, "audioPath"));
        java.nio.file.Files.write(clip.toPath(), "amr clip".getBytes("UTF-8"));
        click(record, R.id.record);
        MediaEditActivity edit = AppHarness.next(MediaEditActivity.class);
        click(edit, R.id.title_button);
        AudioReleaseActivity release = AppHarness.next(AudioReleaseActivity.class);
        click(release, R.id.title_button);
        waitForToast("发布成功，快去叫她起床吧");

        Map<String, Object> ring = server.store.table("rings").get(0);
        assertEquals("df", ring.get("type"));
        assertEquals(Arrays.asList(her.id), ring.get("buyerIds"));
        assertTrue(((String) ring.get("ringUrl")).contains("/files/"));
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        askToWake(her);
        waitForToast("你已经叫过她了");
    }

    @Test
    public void wakingOneselfOrAUserWhoseDayIsFullIsRefused() throws Exception {
        askToWake(me);
        waitForToast("您暂时不能叫对方起床.");
        for (int i = 0; i < 3; i++) {
            User other = server.accounts.newUser();
            Map<String, Object> ring = new LinkedHashMap<>();
            ring.put("ownerId", other.id);
            ring.put("type", "df");
            ring.put("buyerIds", new ArrayList<>(List.of(her.id)));
            ring.put("time", System.currentTimeMillis());
            server.store.insert("rings", ring);
        }
        askToWake(her);
        waitForToast("她今天的叫醒名额已满");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPublicWakeRingMayBeBroadcastThreeTimesADay() throws Exception {
        com.belvara.nvshen.activity.NearBy3Activity nearby = (com.belvara.nvshen.activity.NearBy3Activity) AppHarness.start(
                new android.content.Intent(RuntimeEnvironment.getApplication(), com.belvara.nvshen.activity.NearBy3Activity.class));
        click(nearby, R.id.title_muchring);
        idleUntil("the permission", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.belvara.nvshen.view.AlarmPermissionDialog);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        for (int i = 0; i < 3; i++) { // three public rings published today
            Map<String, Object> ring = new LinkedHashMap<>();
            ring.put("ownerId", me.id);
            ring.put("type", "pt");
            ring.put("time", System.currentTimeMillis());
            server.store.insert("rings", ring);
        }
        click(nearby, R.id.title_muchring);
        idleUntil("the refusal", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() && AppHarness.findText(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "今天的同频唤醒次数已用完，明天再来吧") != null);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
