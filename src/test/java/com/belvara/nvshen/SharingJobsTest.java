package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.ShareRingActivity;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.PullRefreshShareRingScrollView;
import com.belvara.nvshen.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import sdkstub.StubAccounts;
import server.BackendServer;
import server.User;
import unnamed.HomeWallMoreDialog;
import unnamed.SocialShareManager;

/** Sharing rings and people to QQ, Qzone, WeChat and Weibo, against the backend and SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest {

    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        user = newUser(server, "13800138004", "小明");
        StubAccounts.shared.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharingAMissionRingEarnsItsRewardOnce() throws Exception {
        String ringId = missionRing();
        View row = missionRow();

        row.findViewById(R.id.panel_friend).performClick();
        assertTrue(StubAccounts.shared.get(0).startsWith("wechat-timeline: 分享铃声领5神币：起床啦"));
        next(WXEntryActivity.class);
        idleUntil("reward", () -> user.balance == 5 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("获得 5 女神币", ((TextView) reward.findViewById(R.id.desc)).getText().toString());
        assertEquals("5", AppApplication.getInstance().getCurrentUser().nb);
        reward.findViewById(R.id.btn_ok).performClick();

        row.findViewById(R.id.panel_qzone).performClick();
        idleUntil("qzone share reported", () -> server.store.where("shareRewards", "ringId", ringId).size() == 1
                && StubAccounts.shared.size() == 2 && !DialogShowing());
        assertTrue(StubAccounts.shared.get(1).contains("/share/ring?ringId=" + ringId));
        AppHarness.advance(500);
        assertEquals(5, user.balance);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPersonIsSharedToQQWithTheServersShareCopy() throws Exception {
        MainTabActivity main = signIn(user.mobile, user.password);
        JSONObject profile = new JSONObject().put("nsId", "42").put("avatar", "");
        // the "more" menu of a person's home wall; until the share copy is loaded a tap only asks for it
        HomeWallMoreDialog more = new HomeWallMoreDialog(main, new UserProfileItemNvShen(profile));
        more.show();
        more.findViewById(R.id.share).performClick();
        idleUntil("share copy", () -> !SocialShareManager.get().getSocialList().isEmpty());
        more = new HomeWallMoreDialog(main, new UserProfileItemNvShen(profile));
        more.show();
        more.findViewById(R.id.share).performClick();
        AppHarness.clickInDialog("QQ好友");
        idleUntil("shared", () -> !StubAccounts.shared.isEmpty());
        String shared = StubAccounts.shared.get(0);
        assertTrue(shared, shared.startsWith("qq: ") && shared.endsWith("/share/user?userId=42"));
    }

    @Test
    public void weiboAsksForAuthorisationOnceThenUploadsWithTheKeptToken() throws Exception {
        String ringId = missionRing();
        StubAccounts.weiboUid = "wb-1001";
        StubAccounts.weiboToken = "wb-token";
        View row = missionRow();
        row.findViewById(R.id.panel_weibo).performClick();          // SSO, then statuses/upload
        idleUntil("weibo share rewarded", () -> user.balance == 5);
        assertEquals("weibo: 分享铃声领5神币：起床啦http://127.0.0.1:" + server.getPort() + "/share/ring?ringId="
                + ringId, StubAccounts.shared.get(0));

        StubAccounts.weiboUid = null;          // a new authorisation would be cancelled now
        row.findViewById(R.id.panel_weibo).performClick();
        idleUntil("second upload", () -> StubAccounts.shared.size() == 2);
        AppHarness.settle();
        assertEquals(5, user.balance);
    }

    /** a ring of a singer with a share mission worth 5 coins; returns the ring's id */
    private String missionRing() {
        User singer = server.accounts.newUser();
        singer.nick = "女神";
        Map<String, Object> ring = new HashMap<>();
        ring.put("ownerId", singer.id);
        ring.put("type", "pt");
        ring.put("ringUrl", "http://127.0.0.1:" + server.getPort() + "/files/ring.mp4");
        ring.put("text", "起床啦");
        String ringId = (String) server.store.insert("rings", ring).get("id");
        Map<String, Object> mission = new HashMap<>();
        mission.put("ringId", ringId);
        mission.put("nb", "5");
        server.store.insert("shareMissions", mission);
        return ringId;
    }

    /** signs the user in and opens the mission list as the square's missionShare banner does; returns the mission's row */
    private View missionRow() throws Exception {
        MainTabActivity main = signIn(user.mobile, user.password);
        ShareRingActivity shareRing = (ShareRingActivity) AppHarness.start(new Intent(main, ShareRingActivity.class));
        ListView list = ((PullRefreshShareRingScrollView) shareRing.findViewById(R.id.pull_scrollview)).getListView();
        idleUntil("missions", () -> list.getAdapter().getCount() == 2);
        return list.getAdapter().getView(1, null, list);
    }

    private static boolean DialogShowing() {
        return ShadowDialog.getLatestDialog().isShowing();
    }
}
