package com.belvara.nvshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.BackendServer;
import server.User;
import unnamed.AppConfig;

/**
 * Runs the app under Robolectric the way Android would: activities are started from the intents the
 * app itself sends, against the backend stand-in started on this machine on a free port.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** starts the backend stand-in on a free port of 127.0.0.1 and points the app at it */
    public static BackendServer startServer() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        AppConfig.serverAddress = "http://127.0.0.1:" + server.getPort() + "/api";
        return server;
    }

    /** runs the main looper (and lets the network threads work) until the condition holds */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** lets the app's delayed messages (e.g. the splash delay) run */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** starts the launcher activity as the home screen would */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    /** creates, starts and resumes the activity the intent names */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            System.out.println("screen: " + type.getSimpleName());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** the next activity the app started (from any screen), started in turn */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the app started no activity", intent);
        return start(intent);
    }

    /** the next activity the app started must be of this class; it is started in turn */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        Activity activity = next();
        assertEquals(expected, activity.getClass());
        return (T) activity;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    /** waits a frame of virtual time so postDelayed work scheduled "now" runs */
    public static void tick() {
        SystemClock.sleep(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a new user of the stand-in (mobile number + password) signs in from the app's start; returns the tabs */
    public static com.belvara.nvshen.activity.MainTabActivity signIn(BackendServer server, String nick, String gender)
            throws Exception {
        User user = server.accounts.newUser();
        user.nick = nick;
        user.gender = gender;
        return signIn(server, user);
    }

    /** a user of the stand-in signs in by mobile number + password from the app's start (signed out) */
    public static com.belvara.nvshen.activity.MainTabActivity signIn(BackendServer server, User user) throws Exception {
        user.userType = "mobile";
        user.mobile = "138" + user.id + "000";
        user.password = "secret1";
        launch();
        advance(1500);
        Activity login = next(com.belvara.nvshen.activity.LoginActivity.class);
        click(login, R.id.login);
        Activity phoneLogin = next(com.belvara.nvshen.activity.PhoneLoginActivity.class);
        type(phoneLogin, R.id.phone_num, user.mobile);
        type(phoneLogin, R.id.password, "secret1");
        click(phoneLogin, R.id.login);
        idleUntil("sign-in", () -> AppApplication.getInstance().getUser_2() != null);
        return next(com.belvara.nvshen.activity.MainTabActivity.class);
    }

    /** clicks the (first) view of the activity showing this text */
    public static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view showing " + text, view);
        view.performClick();
    }

    /** clicks the (first) view of the dialog showing this text */
    public static void clickText(android.app.Dialog dialog, String text) {
        View view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no view showing " + text, view);
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
