package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.advance;
import static com.belvara.nvshen.AppHarness.awaitNext;
import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.launch;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.belvara.nvshen.activity.GuideUseActivity;
import com.belvara.nvshen.activity.InputSMSCodeActivity;
import com.belvara.nvshen.activity.LoginActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.RegisterActivity;
import com.belvara.nvshen.activity.RegisterFinishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.User;

/** The account jobs from the app's start against the backend stand-in: register, sign in, passwords, session. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static AppApplication app() {
        return AppApplication.getInstance();
    }

    private LoginActivity loginScreen() {
        launch();
        advance(1500);
        return next(LoginActivity.class);
    }

    @Test
    public void aNewUserRegistersByPhoneAndSmsCodeAndFollowsTheRecommended() throws Exception {
        User goddess = server.accounts.newUser();
        goddess.nick = "晨曦女神";
        goddess.gender = "f";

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
        assertTrue(!sms.findViewById(R.id.send).isEnabled());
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
        click(finish, R.id.title_button);

        MainTabActivity main = awaitNext(MainTabActivity.class);
        assertTrue(main.getIntent().getBooleanExtra("isRegister", false));
        awaitNext(GuideUseActivity.class);
        User me = server.accounts.userByMobile("13900139000");
        assertEquals("bird123", me.password);
        assertEquals("f", me.gender);
        assertEquals(me.id, app().getUser_2().nsId);
        assertEquals("早起的鸟", app().getUser_2().nick);
        idleUntil("the follow", () -> !server.store.where("follows", "userId", me.id).isEmpty());
        List<Map<String, Object>> follows = server.store.where("follows", "userId", me.id);
        assertEquals(goddess.id, follows.get(0).get("targetId"));
    }
}
