package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.start;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvara.nvshen.activity.AppWebViewActivity;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.LinkActivity;
import com.belvara.nvshen.activity.LoginActivity;
import com.belvara.nvshen.activity.PhoneLoginActivity;
import com.belvara.nvshen.activity.RegisterFinishActivity;
import com.belvara.nvshen.activity.RingDetailActivity;
import com.belvara.nvshen.activity.ShareRingActivity;
import com.belvara.nvshen.model.CurrentUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.List;

import server.BackendServer;
import server.User;

/** In-app web pages, the nvshen-bridge JS bridge and deep links. */
@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {

    private BackendServer server;
    private Application app;
    private String page;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        page = "http://127.0.0.1:" + server.getPort() + "/pages/faq";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLinkShowsItsPageWhoseBridgeLinksOpenScreens() throws Exception {
        LinkActivity link = (LinkActivity) start(new Intent(app, LinkActivity.class).putExtra("url", page).putExtra("title", "活动"));
        WebView web = (WebView) link.findViewById(R.id.webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "常见问题");
        assertEquals("常见问题", ((TextView) link.findViewById(R.id.title_text)).getText().toString());

        assertTrue(navigate(web, controller("{\"operationType\":\"queryRingDetail\",\"ringId\":\"42\"}") + "&cb=done1"));
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(RingDetailActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals("42", ring.getStringExtra("ringId"));
        // the page's callback is run once the screen is opened
        assertEquals("javascript:window.jsBridge.fetchAndExcuteCallbacks(\"done1\", \"\");", shadowOf(web).getLastLoadedUrl());

        navigate(web, controller("{\"operationType\":\"xhh_othersHomeland\",\"masterId\":\"10001\"}"));
        assertEquals("10001", opened(HomeWallActivity.class).getStringExtra("userId"));
        navigate(web, controller("{\"operationType\":\"queryPrivateHome\",\"masterId\":\"10002\"}"));
        assertEquals("10002", opened(HomeWallActivity.class).getStringExtra("userId"));
        navigate(web, controller("{\"operationType\":\"missionShare\"}"));
        opened(ShareRingActivity.class);
        // an ordinary link stays in the page
        assertTrue(!navigate(web, page + "/more"));
    }

    @Test
    public void theBridgeLoginSignsInFirstThenRunsThePagesCallback() throws Exception {
        User ming = newUser(server, "13800000001", "小明");
        AppApplication.getInstance().quit();
        LinkActivity link = (LinkActivity) start(new Intent(app, LinkActivity.class).putExtra("url", page));
        WebView web = (WebView) link.findViewById(R.id.webview);
        navigate(web, "nvshen-bridge://login?cb=afterLogin");
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(link).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        LoginActivity signIn = (LoginActivity) start(login.intent);
        click(signIn, R.id.login);
        PhoneLoginActivity phoneLogin = next(PhoneLoginActivity.class);
        type(phoneLogin, R.id.phone_num, "13800000001");
        type(phoneLogin, R.id.password, "secret1");
        click(phoneLogin, R.id.login);
        idleUntil("sign-in", () -> signIn.isFinishing());
        shadowOf(link).receiveResult(login.intent, shadowOf(signIn).getResultCode(), null);
        assertEquals("javascript:window.jsBridge.fetchAndExcuteCallbacks(\"afterLogin\", \"\");", shadowOf(web).getLastLoadedUrl());
        // signed in, the callback runs at once
        navigate(web, "nvshen-bridge://login?cb=again");
        assertEquals("javascript:window.jsBridge.fetchAndExcuteCallbacks(\"again\", \"\");", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aBridgeLinkGivenAsTheUrlOpensItsScreenWithoutAPage() throws Exception {
        Activity link = start(new Intent(app, LinkActivity.class)
                .putExtra("url", controller("{\"operationType\":\"queryRingDetail\",\"ringId\":\"7\"}")));
        assertEquals("7", opened(RingDetailActivity.class).getStringExtra("ringId"));
        assertTrue(link.isFinishing());
    }

    @Test
    public void aNvshenDeepLinkOpensThePageItNames() throws Exception {
        AppApplication.getInstance().setUser(new CurrentUser(new JSONObject("{\"nsId\":\"10001\",\"nick\":\"小明\"}")));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("nvshen://rid?id=42"));
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, handlers.size());
        assertEquals(LinkActivity.class.getName(), handlers.get(0).activityInfo.name);
        Activity link = start(view.setClassName(app, handlers.get(0).activityInfo.name));
        Intent ring = shadowOf(app).getNextStartedActivity();
        while (!RingDetailActivity.class.getName().equals(ring.getComponent().getClassName())) {
            ring = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("42", ring.getStringExtra("ringId"));
        assertTrue(link.isFinishing());
    }

    @Test
    public void theRegistrationShowsTheUserAgreementInATitledPage() throws Exception {
        Activity register = start(new Intent(app, RegisterFinishActivity.class).putExtra("token", "t").putExtra("isMobile", true));
        click(register, R.id.tv_registerrule);
        AppWebViewActivity agreement = next(AppWebViewActivity.class);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title_text)).getText().toString());
        WebView web = (WebView) agreement.findViewById(R.id.webview);
        assertEquals("http://api.example-app.example/protocol.jsp", shadowOf(web).getLastLoadedUrl());
        click(agreement, R.id.title_back);
        assertTrue(agreement.isFinishing());
    }

    private static String controller(String json) throws Exception {
        return "nvshen-bridge://controller?d=" + URLEncoder.encode(json, "UTF-8");
    }

    /** the page follows a link, as the WebView asks its client */
    private static boolean navigate(WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private Intent opened(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
