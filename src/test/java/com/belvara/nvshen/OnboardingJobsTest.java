package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.advance;
import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.launch;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signInDirectly;
import static com.belvara.nvshen.AppHarness.start;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.belvara.nvshen.activity.GuideCustomActivity;
import com.belvara.nvshen.activity.GuideFirstClockActivity;
import com.belvara.nvshen.activity.GuideUseActivity;
import com.belvara.nvshen.activity.LoginActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.RegisterActivity;
import com.belvara.nvshen.activity.ThirdConfirmActivity;
import com.belvara.nvshen.activity.WelcomeActivity;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.shadows.PassThroughAbsSpinner;
import com.belvara.nvshen.view.BorderRoundImageView;
import com.belvara.nvshen.view.GuideFillperFirstView;
import com.belvara.nvshen.view.ProgressVideoViewForWelcome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.User;

/** Onboarding: the login guide, the usage overlay after registering, the welcome video, the first alarm and the first custom ring. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PassThroughAbsSpinner.class)
public class OnboardingJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLoginGuideCallsEachPersonInTurnAndPagesOn() throws Exception {
        List<String> clips = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            clips.add(source.toString());
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        launch();
        advance(1500);
        LoginActivity login = next(LoginActivity.class);
        ViewPager pager = (ViewPager) login.findViewById(R.id.viewfillper);
        GuideFillperFirstView first = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof GuideFillperFirstView) {
                first = (GuideFillperFirstView) pager.getChildAt(i);
            }
        }
        assertNotNull(first);
        int focus = login.getResources().getColor(R.color.guide_nvshen_focus);
        int[] order = {R.id.people1, R.id.people2, R.id.people4, R.id.people3};
        for (int i = 0; i < order.length; i++) {
            advance(500);
            for (int id : order) {
                assertEquals(id == order[i], person(first, id).getBorderColor() == focus);
            }
            assertEquals(View.VISIBLE, first.findViewById(R.id.speech).getVisibility());
            assertEquals(i + 1, clips.size());
            advance(300);      // the clip ends
        }
        assertEquals(View.INVISIBLE, first.findViewById(R.id.speech).getVisibility());
        assertFalse(person(first, R.id.people3).getBorderColor() == focus);

        ViewGroup dots = (ViewGroup) login.findViewById(R.id.guide_icons);
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        ViewGroup desc = (ViewGroup) login.findViewById(R.id.nvshen_desc);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < desc.getChildCount(); i++) {
            text.append(((TextView) desc.getChildAt(i)).getText());
        }
        assertEquals("录一段铃声叫醒你关心的人", text.toString());
        click(login, R.id.register);
        next(RegisterActivity.class);
    }

    @Test
    public void afterRegisteringTheUsageGuideShowsTwoStepsAndCloses() throws Exception {
        User user = newUser("13800138001");
        signInDirectly(server, user);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // RegisterFinishActivity opens the tabs this way
        Intent registered = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra("isRegister", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(registered);
        GuideUseActivity guide = next(GuideUseActivity.class);
        View root = (View) guide.findViewById(R.id.guide1).getParent();
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.guide2).getVisibility());
        root.performClick();
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.guide1).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide2).getVisibility());
        assertFalse(guide.isFinishing());
        root.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theWelcomeVideoPlaysOnTheFirstPageAndEnterNowCloses() {
        WelcomeActivity welcome = (WelcomeActivity) start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        ProgressVideoViewForWelcome video = (ProgressVideoViewForWelcome) welcome.findViewById(R.id.progress_video_view);
        welcome.onWindowFocusChanged(true);
        advance(500);
        assertTrue(shadowOf(video.videoView).getVideoPath().endsWith("/cache/splashvideo.mp4"));
        assertTrue(video.isPlaying());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_list);
        pager.setCurrentItem(1);
        assertFalse(video.isPlaying());
        View enter = welcome.findViewById(R.id.enter_now);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theFirstAlarmTakesTheChosenOfThreeRandomPublicRings() throws Exception {
        User goddess = newUser("13800138002");
        for (int i = 1; i <= 4; i++) {
            ring(goddess, "pt", "ring" + i);
        }
        AppHarness.settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // a new user of the third-party sign-up's confirm screen is guided to the first alarm
        AppHarness.clickText(start(new Intent(RuntimeEnvironment.getApplication(), ThirdConfirmActivity.class)
                .putExtra("userNick", "QQ小新").putExtra("thirdUserId", "7F3E9A").putExtra("userType", "QQ")), "完成");
        GuideFirstClockActivity guide = AppHarness.awaitNext(GuideFirstClockActivity.class);
        User user = server.accounts.userByThirdId("QQ", "7F3E9A");
        Button confirm = (Button) guide.findViewById(R.id.btn_confirm);
        idleUntil("random rings", confirm::isEnabled);
        for (int id : new int[]{R.id.avator1, R.id.avator2, R.id.avator3}) {
            assertEquals(View.VISIBLE, guide.findViewById(id).getVisibility());
        }
        click(guide, R.id.tv_replace);          // the fourth ring alone, then back to the first three
        assertEquals(View.GONE, guide.findViewById(R.id.avator2).getVisibility());
        click(guide, R.id.tv_replace);
        click(guide, R.id.rb_select2);
        click(guide, R.id.btn_confirm);

        idleUntil("alarm id", () -> {
            List<AlarmModel> saved = AppApplication.getInstance().getAlarmModelList();
            // the alarm starts with a local id; the stand-in's id replaces it once updateAlarm is answered
            return saved != null && saved.size() == 1 && server.store.find("alarms", "id", saved.get(0).alarmId) != null;
        });
        AlarmModel alarm = AppApplication.getInstance().getAlarmModelList().get(0);
        Map<String, Object> row = server.store.find("alarms", "id", alarm.alarmId);
        assertEquals(user.id, row.get("userId"));
        assertEquals("08:00", row.get("alarmTime"));
        assertEquals(alarm.ringComponent.ringId, String.valueOf(((Map<?, ?>) row.get("ringComponent")).get("ringId")));
        assertTrue(next(MainTabActivity.class).getIntent().getBooleanExtra("isFirst", false));
    }

    @Test
    public void theFirstCustomRingIsOrderedWithCoinsOnlyWhenTheBalanceCoversIt() throws Exception {
        User goddess = newUser("13800138004");
        goddess.nick = "小美";
        goddess.ringCustomSwitch = "YES";
        for (int i = 1; i <= 3; i++) {
            ring(goddess, "pt", "sample" + i);
        }
        User user = newUser("13800138005");
        user.balance = 5;
        signInDirectly(server, user);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        GuideCustomActivity guide = (GuideCustomActivity) start(
                new Intent(RuntimeEnvironment.getApplication(), GuideCustomActivity.class));
        Gallery covers = (Gallery) guide.findViewById(R.id.fancyCoverFlow);
        idleUntil("custom rings", () -> covers.getAdapter() != null && covers.getAdapter().getCount() == 3);
        assertEquals(1, covers.getSelectedItemPosition());
        assertEquals("7(10神币)", ((TextView) guide.findViewById(R.id.price)).getText().toString());
        idleUntil("selection", () -> "小美".contentEquals(((TextView) guide.findViewById(R.id.nvshen_name)).getText()));
        type(guide, R.id.edit_nick, "阿明");

        click(guide, R.id.btn_confirm);
        idleUntil("refusal", () -> "女神币不足，请先充值".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.store.table("orders").isEmpty());

        user.balance = 30;      // a recharge went through
        click(guide, R.id.btn_confirm);
        idleUntil("order", () -> !server.store.table("orders").isEmpty());
        Map<String, Object> order = server.store.table("orders").get(0);
        assertEquals(goddess.id, order.get("sellerId"));
        assertEquals("阿明", order.get("content"));
        assertEquals(20, user.balance);
        idleUntil("tabs", () -> guide.isFinishing());
        next(MainTabActivity.class);
    }

    private static BorderRoundImageView person(View guide, int id) {
        return (BorderRoundImageView) ((ViewGroup) guide.findViewById(id)).getChildAt(0);
    }

    private User newUser(String mobile) {
        return AppHarness.newUser(server, mobile, "用户" + mobile.substring(7));
    }

    private void ring(User owner, String type, String name) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ownerId", owner.id);
        row.put("type", type);
        row.put("ringUrl", "http://127.0.0.1:" + server.getPort() + "/files/" + name + ".mp3");
        row.put("coverUrl", "");
        row.put("text", name);
        server.store.insert("rings", row);
    }
}
