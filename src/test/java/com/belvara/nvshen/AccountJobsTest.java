package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.advance;
import static com.belvara.nvshen.AppHarness.awaitNext;
import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.launch;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.tab;
import static com.belvara.nvshen.AppHarness.text;
import static com.belvara.nvshen.AppHarness.tick;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belvara.nvshen.AppHarness.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.widget.GridView;

import com.belvara.nvshen.activity.BindMobileActivity;
import com.belvara.nvshen.activity.ChangePasswordActivity;
import com.belvara.nvshen.activity.CurrentUserInfoActivity;
import com.belvara.nvshen.activity.FindPasswordActivity;
import com.belvara.nvshen.activity.GuideUseActivity;
import com.belvara.nvshen.activity.InputSMSCodeActivity;
import com.belvara.nvshen.activity.LoginActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.RegisterActivity;
import com.belvara.nvshen.activity.RegisterFinishActivity;
import com.belvara.nvshen.activity.PhoneLoginActivity;
import com.belvara.nvshen.activity.ResetPasswordActivity;
import com.belvara.nvshen.activity.ServerSettingActivity;
import com.belvara.nvshen.activity.SettingActivity;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.util.loginregister.WeixinAuthHelper;
import com.belvara.nvshen.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.AlarmOps;
import server.BackendServer;
import sdkstub.StubAccounts;
import server.User;
import unnamed.ResourceIds;
import unnamed.ServerStore;

/** The account jobs from the app's start against the backend stand-in: register, sign in, passwords, session. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        // the Application started before the server: its first fetchInstant must not land mid-test
        AppHarness.settle();
        // a new process: the WeChat helper is made again on this test's Application
        ReflectionHelpers.setStaticField(WeixinAuthHelper.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        // this test's late replies (a sign-in's profile refresh) must not sign in the next test's Application
        AppHarness.settle();
        server.stop();
        StubAccounts.qqOpenId = StubAccounts.weiboUid = StubAccounts.weixinCode = null;
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static AppApplication app() {
        return AppApplication.getInstance();
    }

    private LoginActivity loginScreen() throws Exception {
        settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launch();
        advance(1500);
        return next(LoginActivity.class);
    }

    @Test
    public void aNewUserRegistersByPhoneAndSmsCodeAndFollowsTheRecommended() throws Exception {
        User goddess = server.accounts.newUser();
        goddess.nick = "晨曦女神";
        goddess.gender = "f";
        AlarmOps.addRing(server, goddess, "pt", new byte[]{1}, "mp3");

        click(loginScreen(), R.id.register);
        RegisterActivity register = next(RegisterActivity.class);
        click(register, R.id.next);
        assertEquals(register.getString(R.string.mobile_input_error), toast());
        type(register, R.id.phone_num, "13900139000");
        click(register, R.id.next);

        InputSMSCodeActivity sms = awaitNext(InputSMSCodeActivity.class);
        type(sms, R.id.sms_code, "12345");
        click(sms, R.id.next);
        idleUntil("the refusal", () -> "验证码错误".equals(toast()));
        assertFalse(sms.findViewById(R.id.send).isEnabled());
        advance(61_000);
        click(sms, R.id.send);
        idleUntil("the resend", () -> toast().startsWith("验证码已发出"));
        type(sms, R.id.sms_code, server.lastSmsCode("13900139000"));
        click(sms, R.id.next);

        RegisterFinishActivity finish = awaitNext(RegisterFinishActivity.class);
        GridView grid = finish.findViewById(R.id.grid);
        idleUntil("the recommended", () -> grid.getAdapter().getCount() == 1);
        type(finish, R.id.nick_name, "早起的鸟");
        type(finish, R.id.pwd, "bird123");
        click(finish, R.id.female);
        click(finish, R.id.getup_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(finish, R.id.title_button);

        MainTabActivity main = awaitNext(MainTabActivity.class);
        assertTrue(main.getIntent().getBooleanExtra("isRegister", false));
        awaitNext(GuideUseActivity.class);
        User me = server.accounts.userByMobile("13900139000");
        assertEquals("bird123", me.password);
        assertEquals("f", me.gender);
        assertEquals(me.id, app().getCurrentUser().nsId);
        assertEquals("早起的鸟", app().getCurrentUser().nick);
        idleUntil("the follow", () -> !server.store.where("follows", "userId", me.id).isEmpty());
        List<Map<String, Object>> follows = server.store.where("follows", "userId", me.id);
        assertEquals(goddess.id, follows.get(0).get("targetId"));
        // the first alarm rings with the goddess at the chosen time, kept once and synced
        idleUntil("the first alarm synced", () -> server.store.find("alarms", "id",
                app().getAlarmModelList().get(0).alarmId) != null);
        List<AlarmModel> alarms = app().getAlarmModelList();
        assertEquals(1, alarms.size());
        assertEquals("06:45", alarms.get(0).alarmTime);
        assertEquals(goddess.id, alarms.get(0).publisher.userProfile.nsId);
        assertEquals("06:45", server.store.where("alarms", "userId", me.id).get(0).get("alarmTime"));
    }

    private User mobileUser(String mobile, String password, String nick) {
        User user = AppHarness.newUser(server, mobile, nick);
        user.password = password;
        return user;
    }

    /** the app's stored state after this user signed in on this device */
    private void signedIn(User user) {
        app().setCookie(server.accounts.newSession(user.id, new HashMap<>()).cookie());
        CurrentUser current = new CurrentUser();
        current.nsId = user.id;
        current.nick = user.nick;
        current.gender = user.gender;
        app().setUser(current);
    }

    private static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void aForgottenPasswordIsResetBySmsAndOnlyTheNewOneSignsIn() throws Exception {
        mobileUser("13800138000", "oldpass1", "小明");
        click(loginScreen(), R.id.login);
        click(next(PhoneLoginActivity.class), R.id.btn_forget);
        FindPasswordActivity find = next(FindPasswordActivity.class);
        type(find, R.id.phone_num, "13800138000");
        click(find, R.id.next);

        InputSMSCodeActivity sms = awaitNext(InputSMSCodeActivity.class);
        type(sms, R.id.sms_code, server.lastSmsCode("13800138000"));
        click(sms, R.id.next);
        ResetPasswordActivity reset = awaitNext(ResetPasswordActivity.class);
        type(reset, R.id.pwd, "newpass1");
        type(reset, R.id.confirm_pwd, "newpass2");
        click(reset, R.id.next);
        assertEquals("两次输入的密码不一致", toast());
        type(reset, R.id.confirm_pwd, "newpass1");
        click(reset, R.id.next);

        click(awaitNext(LoginActivity.class), R.id.login);
        PhoneLoginActivity phoneLogin = next(PhoneLoginActivity.class);
        type(phoneLogin, R.id.phone_num, "13800138000");
        type(phoneLogin, R.id.password, "oldpass1");
        click(phoneLogin, R.id.login);
        idleUntil("the refusal", () -> "手机号或密码错误".equals(toast()));
        assertNull(app().getCurrentUser());
        type(phoneLogin, R.id.password, "newpass1");
        click(phoneLogin, R.id.login);
        awaitNext(MainTabActivity.class);
        assertEquals("小明", app().getCurrentUser().nick);
    }

    @Test
    public void aSignedInUserChangesThePasswordThenSignsOut() throws Exception {
        User user = mobileUser("13800138001", "secret1", "小刚");
        signedIn(user);
        launch();
        advance(1500);
        clickText(tab(next(MainTabActivity.class), 3), "设置");
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.btn_change_pwd);

        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.old_passwd, "wrong11");
        type(change, R.id.new_passwd, "secret2");
        type(change, R.id.new_passwd_confirm, "secret2");
        click(change, R.id.btn_confirm);
        idleUntil("the refusal", () -> "当前密码错误".equals(toast()));
        type(change, R.id.old_passwd, "secret1");
        click(change, R.id.btn_confirm);
        idleUntil("the change", change::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals("secret2", user.password);

        AlarmModel alarm = new AlarmModel();
        alarm.alarmTime = new SimpleDateFormat("HH:mm").format(System.currentTimeMillis() + 3 * 3600000L);
        app().enableAlarm(alarm, app());
        tick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        PendingIntent armed = alarms.getNextScheduledAlarm().operation;

        click(setting, R.id.btn_quit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ResourceIds.getId_right_button()).performClick();
        tick();
        awaitNext(LoginActivity.class);
        assertNull(app().getCurrentUser());
        assertTrue(app().isEmptyCookie());
        assertNull("no wake-up stays armed after sign-out", alarms.getNextScheduledAlarm());
        assertTrue("the armed wake-up itself is cancelled", shadowOf(armed).isCanceled());
    }

    @Test
    public void qqSignsUpOnceAndThenSignsInToTheSameAccount() throws Exception {
        installApp("com.tencent.mobileqq");
        StubAccounts.qqOpenId = "9A1B2C3D4E";
        StubAccounts.qqToken = "qq-token-1";
        StubAccounts.qqNickname = "QQ小白";
        StubAccounts.qqAvatarUrl = "";

        click(loginScreen(), R.id.qqLogin);
        awaitNext(MainTabActivity.class);
        awaitNext(GuideUseActivity.class);
        assertEquals("QQ小白", app().getCurrentUser().nick);
        User qqUser = server.accounts.userByThirdId("QQ", "9A1B2C3D4E");
        assertEquals(qqUser.id, app().getCurrentUser().nsId);
        idleUntil("the uploaded token", () -> qqUser.extra.containsKey("openId:qq"));

        app().quit();
        int accounts = server.accounts.users.size();
        click(loginScreen(), R.id.qqLogin);
        MainTabActivity main = awaitNext(MainTabActivity.class);
        assertFalse(main.getIntent().getBooleanExtra("isRegister", false));
        assertEquals(qqUser.id, app().getCurrentUser().nsId);
        assertEquals(accounts, server.accounts.users.size());
    }

    @Test
    public void weiboSignsUpWithTheWeiboNickname() throws Exception {
        StubAccounts.weiboUid = "5012345678";
        StubAccounts.weiboToken = "weibo-token-1";
        StubAccounts.weiboNickname = "微博阿蓝";
        StubAccounts.weiboAvatarUrl = "";

        click(loginScreen(), R.id.weiboLogin);
        awaitNext(MainTabActivity.class);
        assertEquals("微博阿蓝", app().getCurrentUser().nick);
        assertEquals(server.accounts.userByThirdId("WEIBO", "5012345678").id, app().getCurrentUser().nsId);
    }

    @Test
    public void aCancelledQqSignInLeavesTheUserOnLogin() throws Exception {
        installApp("com.tencent.mobileqq");
        LoginActivity login = loginScreen();
        click(login, R.id.qqLogin);
        advance(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(app().getCurrentUser());
    }

    @Test
    public void weixinSignInEndsInItsFailureToastWithoutTheWebApi() throws Exception {
        installApp("com.tencent.mm");
        StubAccounts.weixinCode = "wx-code-1";
        click(loginScreen(), R.id.weixinLogin);
        awaitNext(WXEntryActivity.class);
        idleUntil("the failure toast", () -> "token request fail!".equals(toast()));
        assertNull(app().getCurrentUser());
    }

    /** a new start of the process: another AppApplication on the same storage */
    private static AppApplication restartApplication() {
        AppApplication restarted = new AppApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        restarted.onCreate();
        return restarted;
    }

    @Test
    public void theSignedInUserAndCookieSurviveARestartAndQuitClearsThem() {
        User user = mobileUser("13800138002", "secret1", "小芳");
        signedIn(user);
        String cookie = app().getCookie();

        AppApplication restarted = restartApplication();
        assertEquals(user.id, restarted.getCurrentUser().nsId);
        assertEquals("小芳", restarted.getCurrentUser().nick);
        assertEquals(cookie, restarted.getCookie());

        restarted.quit();
        AppApplication again = restartApplication();
        assertNull(again.getCurrentUser());
        assertTrue(again.isEmptyCookie());
    }

    @Test
    public void aStartWithoutCookieFetchesASessionAndAReturnToTheForegroundRenewsALostOne() throws Exception {
        app().quit();
        AppApplication started = restartApplication();
        idleUntil("the session cookie", () -> !started.isEmptyCookie());
        String cookie = started.getCookie();
        assertTrue(server.accounts.sessions.values().stream().anyMatch(s -> s.cookie().equals(cookie)));

        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                started.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) started.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        screen.pause().stop();
        server.accounts.sessions.clear();
        screen.restart().start().resume();
        idleUntil("a new session", () -> server.accounts.sessions.size() == 1
                && server.accounts.sessions.values().iterator().next().cookie().equals(started.getCookie()));
        assertNotEquals(cookie, started.getCookie());
    }

    @Test
    public void theTabsShowTheProfileBalanceAndUnreadCountTheServerHolds() throws Exception {
        User user = mobileUser("13800138003", "secret1", "旧昵称");
        signedIn(user);
        user.nick = "新昵称";
        user.balance = 20;
        user.jfPoint = 7;
        user.extra.put("msgCount", "3");

        launch();
        advance(1500);
        MainTabActivity main = next(MainTabActivity.class);
        idleUntil("the unread count", () -> "3".equals(text(main, R.id.un_read)));
        Activity mine = tab(main, 3);
        idleUntil("the profile", () -> "20神币".equals(text(mine, R.id.total_money)));
        assertEquals("新昵称", text(mine, R.id.nick_name));
        assertEquals("7积分", text(mine, R.id.total_credit));
        assertEquals("新昵称", app().getCurrentUser().nick);
        assertEquals("20", app().getCurrentUser().nb);
    }

    @Test
    public void aUserBindsAMobileNumberWithTheSmsCode() throws Exception {
        User user = server.accounts.newUser();
        user.userType = "QQ";
        user.nick = "QQ小白";
        signedIn(user);
        CurrentUserInfoActivity info = (CurrentUserInfoActivity) AppHarness.start(
                new Intent(RuntimeEnvironment.getApplication(), CurrentUserInfoActivity.class));
        click(info, R.id.item_phone);
        Intent bindIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        BindMobileActivity bind = next(BindMobileActivity.class);
        type(bind, R.id.et_phonenum, "13600136000");
        click(bind, R.id.btn_getchecknum);
        idleUntil("the code", () -> server.lastSmsCode("13600136000") != null);
        String first = server.lastSmsCode("13600136000");
        advance(61_000);
        click(bind, R.id.btn_getchecknum);
        idleUntil("the second code", () -> !first.equals(server.lastSmsCode("13600136000")));
        type(bind, R.id.et_checknum, first);
        click(bind, R.id.btn_bind);
        idleUntil("the refusal", () -> "验证码错误".equals(toast()));
        type(bind, R.id.et_checknum, server.lastSmsCode("13600136000"));
        click(bind, R.id.btn_bind);
        idleUntil("the binding", bind::isFinishing);

        assertEquals("13600136000", user.mobile);
        shadowOf(info).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("13600136000", text(info, R.id.cell_phone));
        assertEquals("13600136000", app().getCurrentUser().cellphone);
    }

    @Test
    public void choosingAServerSavesItSignsOutAndLaterRequestsGoThere() throws Exception {
        BackendServer chosen = new BackendServer();
        chosen.start(8765);
        try {
            User there = chosen.accounts.newUser();
            there.mobile = "13500135000";
            there.password = "there123";
            there.nick = "另一台的用户";
            signedIn(mobileUser("13500135000", "here1234", "这台的用户"));
            launch();
            advance(1500);
            next(MainTabActivity.class);

            ServerSettingActivity settings = (ServerSettingActivity) AppHarness.start(
                    new Intent(RuntimeEnvironment.getApplication(), ServerSettingActivity.class));
            CheckBoxPreference item = (CheckBoxPreference) settings.findPreference("0000");
            assertEquals("http://127.0.0.1:8765/api", item.getSummary());
            ReflectionHelpers.callInstanceMethod(item, "onClick");
            assertTrue(item.isChecked());
            assertEquals("http://127.0.0.1:8765/api", ServerStore.getServer(settings));
            assertNull(app().getCurrentUser());

            click(next(LoginActivity.class), R.id.login);
            PhoneLoginActivity phoneLogin = next(PhoneLoginActivity.class);
            type(phoneLogin, R.id.phone_num, "13500135000");
            type(phoneLogin, R.id.password, "there123");
            click(phoneLogin, R.id.login);
            awaitNext(MainTabActivity.class);
            assertEquals("另一台的用户", app().getCurrentUser().nick);
        } finally {
            chosen.stop();
        }
    }
}
