package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.clickInDialog;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.BackendServer;
import server.ProfileOps;
import server.User;
import unnamed.CacheManager;
import unnamed.DialogUtils;
import unnamed.KeyboardUtils2;

/** Checking for a new version and downloading it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    private static final byte[] APK = "PK\u0003\u0004 nvshen 1.1".getBytes();
    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        user = newUser(server, "13800138003", "小明");
        // a new process: no prompt shown yet, no activities of an earlier test on the stack
        for (String name : new String[]{"upgradePrompted", "upgradeDialog"}) {
            java.lang.reflect.Field field = DialogUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        KeyboardUtils2.activityMap.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theUserChecksForAnUpdateAndItDownloadsWithANotification() throws Exception {
        String url = ProfileOps.publishRelease(server, "1.1", "修复了闹钟不响的问题", false, APK);
        MainTabActivity main = signIn(user.mobile, user.password);
        idleUntil("the prompt on the tabs", () -> isShowing("发现新版本 1.1"));
        clickInDialog("以后再说");
        MineActivity mine = (MineActivity) tab(main, 3);
        AppHarness.findText(mine.getWindow().getDecorView(), "设置").performClick();
        SettingActivity setting = next(SettingActivity.class);
        AppHarness.findText(setting.getWindow().getDecorView(), "检查更新(当前版本:v1.0)").performClick();
        idleUntil("the prompt", () -> isShowing("发现新版本 1.1"));
        clickInDialog("立即更新");

        NotificationManager notifications = (NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        idleUntil("downloaded", () -> CacheManager.cachePathForKey(url) != null
                && "下载安装包失败..".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(APK, Files.readAllBytes(new File(CacheManager.cachePathForKey(url)).toPath()));
        // the test package is not signed like the app, so it is not offered for installation
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aForcedUpdateIsPromptedOnTheTabsAndCannotBePutOff() throws Exception {
        ProfileOps.publishRelease(server, "1.1", "旧版本不再支持", true, APK);
        ProfileOps.publishRelease(server, "1.2", "新的铃声广场", false, APK);
        signIn(user.mobile, user.password);
        idleUntil("the prompt", () -> isShowing("发现新版本 1.2"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNull(AppHarness.findText(prompt.getWindow().getDecorView(), "以后再说"));
        clickInDialog("立即更新");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // the download ends refused (the test package is not signed like the app): the dialog closes
        idleUntil("the refusal", () -> "下载安装包失败..".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void withNoNewerVersionTheUserIsToldItIsTheLatest() throws Exception {
        ProfileOps.publishRelease(server, "1.0", "当前版本", false, APK);
        SettingActivity setting = SettingsJobsTest.openSettings(user);
        AppHarness.findText(setting.getWindow().getDecorView(), "检查更新(当前版本:v1.0)").performClick();
        idleUntil("the answer", () -> isShowing("已是最新版本！"));
    }

    private static boolean isShowing(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        View view = AppHarness.findText(dialog.getWindow().getDecorView(), text);
        return view != null;
    }
}
