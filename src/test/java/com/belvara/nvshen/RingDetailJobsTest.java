package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.activity.RingDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiFailure;
import server.BackendServer;
import server.User;

/** A ring's detail: like it, comment and delete my comment, make it mine and give it up. */
@RunWith(RobolectricTestRunner.class)
public class RingDetailJobsTest {
    private BackendServer server;
    private User me;
    private Map<String, Object> ring;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = server.accounts.newUser();
        me.mobile = "13800138004";
        me.nick = "阿强";
        User owner = server.accounts.newUser();
        owner.nick = "小美";
        owner.gender = "f";
        ring = new LinkedHashMap<>();
        ring.put("ownerId", owner.id);
        ring.put("type", "pt");
        ring.put("ringType", "0");
        ring.put("ringUrl", "");
        ring.put("coverUrl", "");
        ring.put("text", "早安");
        ring.put("price", "0");
        ring.put("buyerIds", new ArrayList<String>());
        ring.put("published", true);
        ring.put("time", System.currentTimeMillis());
        ring.put("praisedBy", new ArrayList<String>());
        ring = server.store.insert("rings", ring);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRingIsLikedCommentedClaimedAndGivenUp() throws Exception {
        AppHarness.signIn(server, me);
        RingDetailActivity detail = (RingDetailActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(),
                RingDetailActivity.class).putExtra("ringId", (String) ring.get("id")));
        TextView belong = detail.findViewById(R.id.tv_belongme);
        idleUntil("the ring", () -> "设为专属".equals(belong.getText().toString()));

        click(detail, R.id.like);
        idleUntil("the like", () -> ((List<?>) ring.get("praisedBy")).contains(me.id));

        type(detail, R.id.et_comment, "好听");
        click(detail, R.id.send);
        ListView comments = detail.findViewById(R.id.comment_list);
        idleUntil("the comment", () -> !android.text.TextUtils.isEmpty(((com.belvara.nvshen.model.Rate) comments.getAdapter().getItem(0)).rateId));
        assertEquals("好听", server.store.table("ringComments").get(0).get("content"));
        comments.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idleUntil("the comment is deleted", () -> server.store.table("ringComments").isEmpty());

        click(detail, R.id.belongtome);
        idleUntil("the ring is mine", () -> "已设为专属".equals(belong.getText().toString()));
        assertEquals(1, server.store.where("belongs", "userId", me.id).size());
        click(detail, R.id.belongtome);
        AppHarness.clickDialogButton("确认");
        idleUntil("the ring is given up", () -> "设为专属".equals(belong.getText().toString()));
        assertTrue(server.store.where("belongs", "userId", me.id).isEmpty());
    }

    @Test
    public void theFirstCommentShowsEvenWhenTheCommentsFailedToLoad() throws Exception {
        server.on("queryRateList", r -> {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "评论加载失败");
        });
        AppHarness.signIn(server, me);
        RingDetailActivity detail = (RingDetailActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(),
                RingDetailActivity.class).putExtra("ringId", (String) ring.get("id")));
        AppHarness.settle();
        type(detail, R.id.et_comment, "好听");
        click(detail, R.id.send);
        ListView comments = detail.findViewById(R.id.comment_list);
        assertEquals(1, comments.getAdapter().getCount());
    }
}
