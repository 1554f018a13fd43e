package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

import server.BackendServer;
import server.User;
import unnamed.Analytics;

/** Usage events: clicks uploaded as they happen, the screen trace uploaded when the app goes to the background. */
@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {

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
    public void theScreenTraceIsUploadedWhenTheSignedInAppGoesToTheBackground() throws Exception {
        User user = server.accounts.newUser();
        user.userType = "mobile";
        user.mobile = "13800138005";
        user.password = "secret1";
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        MineActivity mine = (MineActivity) tab(signIn(user.mobile, user.password), 3);
        idleUntil("login click uploaded", () -> server.store.find("events", "event", "click_login") != null);
        assertNull(server.store.find("events", "event", "click_login").get("userId"));

        AppHarness.findText(mine.getWindow().getDecorView(), "设置").performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, settings).setup();
        AppHarness.findText(controller.get().getWindow().getDecorView(), "隐私设置").performClick();
        assertTrue(Analytics.events.contains("ns_e_private_c"));

        // the user leaves the app from the settings screen
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        idleUntil("trace uploaded", () -> server.store.where("events", "userId", user.id).size() == 1);
        String trace = (String) server.store.where("events", "userId", user.id).get(0).get("event");
        assertTrue(trace, trace.contains("设置页面,"));

        // back in the foreground, a further stop while in front uploads nothing
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.start().resume().pause().stop();
        AppHarness.advance(500);
        assertEquals(1, server.store.where("events", "userId", user.id).size());
    }

    private static void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.importance = importance;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }
}
