package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickInDialog;
import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.tab;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvara.nvshen.activity.FeedBackActivity;
import com.belvara.nvshen.activity.LinkActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.MsgRemindActivity;
import com.belvara.nvshen.activity.PrivacyActivity;
import com.belvara.nvshen.activity.SettingActivity;
import com.belvara.nvshen.activity.WhiteListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import server.BackendServer;
import server.User;
import unnamed.AppPreferences;

/** The settings reached from the Mine tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        user = newUser(server, "13800138002", "小明");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSettingsAreKeptByTheServerAndTheDevice() throws Exception {
        user.extra.put("msgFlag", "2");
        SettingActivity setting = openSettings(user);

        click(setting, R.id.privacy_setting);
        PrivacyActivity privacy = next(PrivacyActivity.class);
        idleUntil("privacy loaded", () -> ((RadioButton) privacy.findViewById(R.id.radio2)).isChecked());
        click(privacy, R.id.radio1);
        idleUntil("privacy saved", () -> "1".equals(user.extra.get("msgFlag")));

        clickText(setting, "消息提醒");
        MsgRemindActivity remind = next(MsgRemindActivity.class);
        ToggleButton toggle = (ToggleButton) remind.findViewById(R.id.on_off);
        idleUntil("push switch loaded", () -> toggle.isChecked() && "YES".equals(user.extra.get("msgPush"))
                && !ShadowDialog.getLatestDialog().isShowing());
        toggle.performClick();
        idleUntil("push switch off", () -> "NO".equals(user.extra.get("msgPush")) && "NO".equals(AppPreferences.getMsg_Push(remind)));

        clickText(setting, "意见反馈");
        FeedBackActivity feedBack = next(FeedBackActivity.class);
        type(feedBack, R.id.edit, "闹钟很好用，希望多些铃声");
        click(feedBack, R.id.title_button);
        idleUntil("feedback sent", feedBack::isFinishing);
        Map<String, Object> row = server.store.table("feedbacks").get(0);
        assertEquals("闹钟很好用，希望多些铃声", row.get("content"));
        assertEquals(user.id, row.get("userId"));

        File cached = new File(setting.getCacheDir(), "nvshen/cache/old.mp3");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        clickText(setting, "清除缓存");
        clickInDialog("清除");
        idleUntil("cache cleared", () -> "缓存清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        click(setting, R.id.buffersetting_selectdesc);
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi).performClick();
        assertEquals("仅在WiFi下缓冲", ((TextView) setting.findViewById(R.id.buffersetting_selectdesc)).getText().toString());
        assertEquals(2, AppPreferences.getBufferNetwork(setting));

        clickText(setting, "给我们评分");
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.belvara.nvshen", market.getDataString());

        clickText(setting, "闹钟使用说明");
        LinkActivity help = next(LinkActivity.class);
        assertTrue(help.getIntent().getStringExtra("url").contains("faq"));
    }

    @Test
    public void onAVendorSystemTheGuideExplainsTheWhitelist() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        SettingActivity setting = openSettings(user);
        clickText(setting, "闹钟使用说明");
        WhiteListActivity whiteList = next(WhiteListActivity.class);
        assertFalse(whiteList.isFinishing());
        click(whiteList, R.id.know);
        assertTrue(whiteList.isFinishing());
        idleUntil("event uploaded", () -> server.store.find("events", "event", "whitelist_know") != null);
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        SettingActivity setting = openSettings(user);
        clickText(setting, "意见反馈");
        FeedBackActivity feedBack = next(FeedBackActivity.class);
        type(feedBack, R.id.edit, "   ");
        click(feedBack, R.id.title_button);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedBack.isFinishing());
        assertTrue(server.store.table("feedbacks").isEmpty());
    }

    /** signs the user in and opens the settings from the mine tab */
    static SettingActivity openSettings(User user) throws Exception {
        MineActivity mine = (MineActivity) tab(signIn(user.mobile, user.password), 3);
        clickText(mine, "设置");
        return next(SettingActivity.class);
    }
}
