package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.LinkActivity;
import com.belvara.nvshen.activity.LoginActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MineBelongMeActivity;
import com.belvara.nvshen.activity.MineEventsActivity;
import com.belvara.nvshen.activity.MineReleaseActivity;
import com.belvara.nvshen.activity.MoneyExchangeActivity;
import com.belvara.nvshen.activity.NearByActivity;
import com.belvara.nvshen.activity.PhoneLoginActivity;
import com.belvara.nvshen.activity.RingDetailActivity;
import com.belvara.nvshen.activity.SessionActivity;
import com.belvara.nvshen.service.LocalService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import server.BackendServer;
import server.User;
import unnamed.AppPreferences;

/** Pushes as the Xiaomi and Getui stand-ins deliver them, and the screens their payloads name. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private BackendServer server;
    private User ming;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        ming = newUser(server, "13800000001", "小明");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aXiaomiPushStoresItsTokenAndOpensTheRingItNames() throws Exception {
        signIn(ming.mobile, "secret1");
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("command", "register")
                .putStringArrayListExtra("command_arguments", new ArrayList<>(Arrays.asList("mi-token-1"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mi-token-1", AppApplication.getInstance().getPublicParams().get("xiaomiToken"));

        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", "rid:42"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = nextScreen();
        assertEquals(RingDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("42", opened.getStringExtra("ringId"));
    }

    @Test
    public void eachGetuiPayloadOpensItsScreen() throws Exception {
        signIn(ming.mobile, "secret1");
        Object[][] cases = {
                {"sjump:feeds", MineEventsActivity.class}, {"sjump:balance", MoneyExchangeActivity.class},
                {"sjump:pub", MineReleaseActivity.class}, {"sjump:nearby", NearByActivity.class},
                {"sjump:sms", SessionActivity.class}, {"sjump:belongs", MineBelongMeActivity.class},
                {"sjump:order", MineBelongMeActivity.class}, {"mid:10001", HomeWallActivity.class},
                {"wl:http://127.0.0.1/page", LinkActivity.class}};
        for (Object[] c : cases) {
            shadowOf(app).clearNextStartedActivities();
            getui((String) c[0]);
            Intent opened = nextScreen();
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
        }
        assertEquals("10001", intentFor("mid:10001").getStringExtra("userId"));
        assertEquals("http://127.0.0.1/page", intentFor("wl:http://127.0.0.1/page").getStringExtra("url"));
        Intent browser = intentFor("al:http://127.0.0.1/page");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/page", browser.getDataString());
    }

    @Test
    public void aMessagePushShowsANotificationThatOpensTheSessions() throws Exception {
        signIn(ming.mobile, "secret1");
        getui("TransmissionTemplate:messagepush:小红：在吗");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(unnamed.PushHandler.NOTIFICATION_ID);
        assertNotNull(notification);
        assertEquals("[1条]小红：在吗", notification.tickerText.toString());
        assertEquals(1, AppPreferences.getMsgPushCount(app));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        if (MainTabActivity.class.getName().equals(tap.getComponent().getClassName())) {
            assertTrue(tap.getBooleanExtra("isMessagePush", false));
            AppHarness.start(tap);
        } else {
            shadowOf(app).getNextStartedActivity();
            app.startActivity(tap);
        }
        next(SessionActivity.class);
        assertEquals(0, AppPreferences.getMsgPushCount(app));
    }

    /** the Login screen a push opened while signed out: 小明 signs in through phone login */
    private void signInFromTheLoginScreen() throws Exception {
        click(next(LoginActivity.class), R.id.login);
        PhoneLoginActivity phoneLogin = next(PhoneLoginActivity.class);
        type(phoneLogin, R.id.phone_num, ming.mobile);
        type(phoneLogin, R.id.password, "secret1");
        click(phoneLogin, R.id.login);
        idleUntil("sign-in", () -> AppApplication.getInstance().getCurrentUser() != null);
    }

    @Test
    public void aPushBeforeSignInOpensItsScreenOnceSignedIn() throws Exception {
        AppApplication.getInstance().quit();
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", "mid:10001"));
        shadowOf(Looper.getMainLooper()).idle();
        signInFromTheLoginScreen();
        Intent opened = nextScreen();
        assertEquals(HomeWallActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10001", opened.getStringExtra("userId"));
    }

    @Test
    public void aMessagePushBeforeSignInShowsItsNotificationOnceSignedIn() throws Exception {
        AppApplication.getInstance().quit();
        getui("TransmissionTemplate:messagepush:小红：在吗");
        signInFromTheLoginScreen();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(unnamed.PushHandler.NOTIFICATION_ID));
    }

    @Test
    public void theTabsOpenThePageOfAPushStringTheyAreGiven() throws Exception {
        signIn(ming.mobile, "secret1");
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        Intent intent = new Intent(app, MainTabActivity.class).putExtra("pushStr", "sjump:sms");
        tabs.newIntent(intent);
        assertEquals(SessionActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("", intent.getStringExtra("pushStr"));
    }

    @Test
    public void afterABootTheLocalServiceStartsAndInitialisesGetui() {
        sdkstub.StubAccounts.getuiInitialized = false;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocalService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocalService.class, service).create();
        assertTrue(sdkstub.StubAccounts.getuiInitialized);
    }

    /** what the Getui stand-in delivers: action 10001 with the payload's bytes */
    private void getui(String payload) {
        app.sendBroadcast(new Intent("com.igexin.sdk.action.com.belvara.nvshen").putExtra("action", 10001)
                .putExtra("payload", payload.getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent intentFor(String payload) {
        shadowOf(app).clearNextStartedActivities();
        getui(payload);
        return nextScreen();
    }

    /** the next screen started, past the tabs PushHandler brings up when the app is in the background */
    private Intent nextScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() != null
                && MainTabActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no screen opened", intent);
        return intent;
    }
}
