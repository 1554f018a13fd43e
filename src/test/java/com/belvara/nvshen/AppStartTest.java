package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.advance;
import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.launch;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;

import com.belvara.nvshen.activity.ClockActivity;
import com.belvara.nvshen.activity.LoginActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.NearByActivity;
import com.belvara.nvshen.activity.PhoneLoginActivity;
import com.belvara.nvshen.activity.SplashActivity;
import com.belvara.nvshen.activity.SquareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import server.User;

/** The app's start: the launcher screen and where it leads, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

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
    public void withNoSignedInUserTheSplashLeadsToLogin() {
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        advance(1500);
        next(LoginActivity.class);
    }

    @Test
    public void aSignedInUserReachesTheFourTabsAndStaysSignedInAfterARestart() throws Exception {
        User user = newUser(server, "13800138000", "小明");

        launch();
        advance(1500);
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.login);
        PhoneLoginActivity phoneLogin = next(PhoneLoginActivity.class);
        type(phoneLogin, R.id.phone_num, "13800138000");
        type(phoneLogin, R.id.password, "secret1");
        click(phoneLogin, R.id.login);
        idleUntil("sign-in", () -> AppApplication.getInstance().getCurrentUser() != null);
        assertEquals("小明", AppApplication.getInstance().getCurrentUser().nick);
        assertTabs(next(MainTabActivity.class));

        // started again from the launcher, the stored user goes straight to the tabs
        launch();
        advance(1500);
        assertTabs(next(MainTabActivity.class));
    }

    private static void assertTabs(MainTabActivity main) {
        TabHost tabs = ((TabActivity) main).getTabHost();
        assertEquals(4, tabs.getTabWidget().getTabCount());
        Class<?>[] screens = {ClockActivity.class, SquareActivity.class, NearByActivity.class, MineActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tabs.setCurrentTab(i);
            Activity current = main.getLocalActivityManager().getCurrentActivity();
            assertNotNull(current);
            assertTrue(screens[i].isInstance(current));
            System.out.println("tab " + tabs.getCurrentTabTag() + ": " + current.getClass().getSimpleName());
        }
    }
}
