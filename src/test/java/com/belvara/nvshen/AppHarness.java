package com.belvara.nvshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    /** signs the user in from the launcher (Login → PhoneLogin), after signing out whoever was in; returns the tabs */
    public static com.belvara.nvshen.activity.MainTabActivity signIn(String mobile, String password) throws Exception {
        AppApplication.getInstance().quit();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launch();
        advance(1500);
        click(next(com.belvara.nvshen.activity.LoginActivity.class), R.id.login);
        Activity phoneLogin = next(com.belvara.nvshen.activity.PhoneLoginActivity.class);
        type(phoneLogin, R.id.phone_num, mobile);
        type(phoneLogin, R.id.password, password);
        click(phoneLogin, R.id.login);
        idleUntil("sign-in", () -> AppApplication.getInstance().getCurrentUser() != null);
        return next(com.belvara.nvshen.activity.MainTabActivity.class);
    }

    /** waits (letting replies arrive) until the app starts an activity, which must be of this class; starts it */
    public static <T extends Activity> T awaitNext(Class<T> expected) throws Exception {
        idleUntil("the start of " + expected.getSimpleName(),
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(expected);
    }

    /** clicks the activity's view that shows this text (for controls without an id) */
    public static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /** shows the tab (0 clock … 3 mine) and returns the activity it hosts */
    public static Activity tab(android.app.TabActivity main, int index) {
        main.getTabHost().setCurrentTab(index);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** hands the result the finished child set back to the parent that started it for a result */
    public static void returnResult(Activity parent, Activity child) {
        assertEquals("the screen did not finish", true, child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** clicks the visible view showing exactly this text (a dialog's button, a list row) in the latest dialog */
    public static void clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("the dialog is not showing", dialog.isShowing());
        View view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the visible TextView under root showing exactly this text, or null */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** a new mobile user of the stand-in who signs in with this number and password "secret1" */
    public static server.User newUser(BackendServer server, String mobile, String nick) {
        server.User user = server.accounts.newUser();
        user.userType = "mobile";
        user.mobile = mobile;
        user.password = "secret1";
        user.nick = nick;
        return user;
    }

    /** from the launcher through phone login (password "secret1") to the tabs, on the given tab index */
    public static Activity signInFromStart(String mobile, int tab) throws Exception {
        settle();
        launch();
        advance(1500);
        Activity login = next();
        click(login, R.id.login);
        Activity phoneLogin = next();
        type(phoneLogin, R.id.phone_num, mobile);
        type(phoneLogin, R.id.password, "secret1");
        click(phoneLogin, R.id.login);
        idleUntil("sign-in", () -> com.belvara.nvshen.AppApplication.getInstance().getCurrentUser() != null);
        android.app.TabActivity main = (android.app.TabActivity) next();
        main.getTabHost().setCurrentTab(tab);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** signs the user in directly: a stand-in session as cookie and the user as the app's current user */
    public static void signInDirectly(BackendServer server, server.User user) throws Exception {
        settle();
        com.belvara.nvshen.model.CurrentUser current = new com.belvara.nvshen.model.CurrentUser();
        current.nsId = user.id;
        current.nick = user.nick;
        current.gender = user.gender;
        current.nb = String.valueOf(user.balance);
        current.jfPoint = String.valueOf(user.jfPoint);
        AppApplication.getInstance().setCookie(server.accounts.newSession(user.id, new java.util.HashMap<>()).cookie());
        AppApplication.getInstance().setUser(current);
    }

    /** clicks the row's view inside the list (the row is laid out first) */
    public static void clickInList(android.widget.AbsListView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        View view = id == 0 ? row : row.findViewById(id);
        assertNotNull("no view in row " + position, view);
        view.performClick();
    }

    /** clicks the (first) view under root whose text is exactly this */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view with text " + text, view);
        view.performClick();
    }

    /** waits until RequestManager has no request in flight and their replies have been delivered */
    public static void settle() throws Exception {
        java.util.concurrent.ThreadPoolExecutor executor = org.robolectric.util.ReflectionHelpers.getField(
                unnamed.RequestManager.getInstance(), "executor");
        int[] quiet = {0};
        // quiet three rounds running: a reply handled on the main looper may send the next request
        idleUntil("the requests in flight", () -> {
            quiet[0] = executor.getActiveCount() == 0 && executor.getQueue().isEmpty() ? quiet[0] + 1 : 0;
            return quiet[0] >= 3;
        });
    }

    /** signs in through Login → PhoneLogin as a mobile user of the stand-in (password secret1; a number is given to one with none); returns the tabs */
    public static com.belvara.nvshen.activity.MainTabActivity signIn(BackendServer server, server.User user) throws Exception {
        user.userType = "mobile";
        user.password = "secret1";
        if (user.mobile.isEmpty()) {
            user.mobile = "138" + user.id + "000";
        }
        return signIn(user.mobile, "secret1");
    }

    /** the next started activity goes to this running instance's onNewIntent (as CLEAR_TOP/singleTop do) */
    public static void nextInto(Activity existing) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the app started no activity", intent);
        assertEquals(existing.getClass().getName(), intent.getComponent().getClassName());
        new android.app.Instrumentation().callActivityOnNewIntent(existing, intent);
    }

    /** clicks the button of the latest dialog that shows this text */
    public static void clickDialogButton(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof android.widget.Button && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        fail("no dialog button " + text);
    }

    /** signs this stand-in user in through the launcher and the phone sign-in screen; returns the tabs */
    public static com.belvara.nvshen.activity.MainTabActivity signIn(server.User user) throws Exception {
        return signIn(user.mobile, user.password);
    }

    /** waits (for a network reply) until the app starts an activity, which must be of this class; it is started in turn */
    public static <T extends Activity> T nextAfterReply(Class<T> expected) throws Exception {
        idleUntil(expected.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(expected);
    }

    /** the text of the latest toast, also for toasts with a custom TextView (CustomToast); null when none */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text != null ? text : toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : null;
    }

    /** the ListView/GridView with this id, or the one inside the PullRefreshListView with this id */
    public static android.widget.AbsListView listView(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof com.belvara.nvshen.view.PullRefreshListView
                ? ((com.belvara.nvshen.view.PullRefreshListView) view).getAbsListView() : (android.widget.AbsListView) view;
    }

    /** a new user of the stand-in (mobile number + password) signs in from the app's start; returns the tabs */
    public static com.belvara.nvshen.activity.MainTabActivity signIn(BackendServer server, String nick, String gender)
            throws Exception {
        server.User user = server.accounts.newUser();
        user.nick = nick;
        user.gender = gender;
        return signIn(server, user);
    }

    /** clicks the (first) view of the dialog showing this text */
    public static void clickText(android.app.Dialog dialog, String text) {
        View view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no view showing " + text, view);
        view.performClick();
    }

    /** the text of the activity's TextView with this id */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the text of the TextView with this id under root (a list row, a dialog's view) */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
