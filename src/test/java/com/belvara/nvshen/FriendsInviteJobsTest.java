package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickText;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.tab;
import static com.belvara.nvshen.AppHarness.type;
import static com.belvara.nvshen.People.follows;
import static com.belvara.nvshen.People.rows;
import static com.belvara.nvshen.People.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.activity.AddFriendsActivity;
import com.belvara.nvshen.activity.InviteFriendsActivity;
import com.belvara.nvshen.activity.InvitedListActivity;
import com.belvara.nvshen.activity.InvitedMeActivity;
import com.belvara.nvshen.activity.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sdkstub.StubAccounts;
import server.BackendServer;
import server.User;

/** Finding friends (address book, QQ) and inviting friends from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class FriendsInviteJobsTest {
    /** the phone's address book: name, number */
    static final List<String[]> CONTACTS = new ArrayList<>();

    /** the phone numbers of the contacts provider, as the phone keeps them */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : CONTACTS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? contact[1] : contact[0];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private BackendServer server;
    private User me;
    private User hong;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        me = user(server, "小明", "m", "13800138000");
        hong = user(server, "小红", "f", "13800138001");
        CONTACTS.clear();
        StubAccounts.qqOpenId = null;
    }

    @After
    public void tearDown() {
        server.stop();
        StubAccounts.qqOpenId = null;
        StubAccounts.weiboUid = null;
    }

    private static ListView pageList(AddFriendsActivity screen, int page) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (page == 2 && child instanceof com.belvara.nvshen.view.AddFriendsContact
                    || page == 0 && child instanceof com.belvara.nvshen.fragment.QQFriendView
                    || page == 1 && child instanceof com.belvara.nvshen.fragment.PagerWeiboView) {
                return (ListView) child.findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no page " + page);
    }

    @Test
    public void contactsWithAnAccountCanBeFollowedAndTheOthersInvited() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CONTACTS.add(new String[]{"红红", "138 0013-8001"});
        CONTACTS.add(new String[]{"老王", "13900139000"});
        MainTabActivity main = signIn(me);
        clickText(tab(main, 3).getWindow().getDecorView(), "添加好友");
        AddFriendsActivity friends = next(AddFriendsActivity.class);
        click(friends, R.id.tag2);
        ListView list = pageList(friends, 2);
        idleUntil("the address book friends", () -> list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        View follow = adapter.getView(0, null, list);
        assertEquals("小红", ((TextView) follow.findViewById(R.id.name_nvshen)).getText().toString());
        assertEquals("红红", ((TextView) follow.findViewById(R.id.name_contact)).getText().toString());
        assertEquals("13900139000", ((TextView) adapter.getView(1, null, list).findViewById(R.id.number)).getText().toString());

        TextView button = (TextView) follow.findViewById(R.id.btn_follow);
        assertEquals("关注", button.getText().toString());
        button.performClick();
        idleUntil("the follow", () -> "私信".contentEquals(((TextView) adapter.getView(0, null, list).findViewById(R.id.btn_follow)).getText()));
        assertTrue(follows(server, me, hong));
    }

    @Test
    public void qqFriendsWithAnAccountAreListedAfterBindingQq() throws Exception {
        thirdFriends("qq", "qq");
        StubAccounts.qqOpenId = "qq-me";
        StubAccounts.qqToken = "token-me";

        MainTabActivity main = signIn(me);
        clickText(tab(main, 3).getWindow().getDecorView(), "添加好友");
        AddFriendsActivity friends = next(AddFriendsActivity.class);
        click(friends, R.id.btn_pager_bind);
        idleUntil("the QQ friends", () -> pageList(friends, 0).getAdapter() != null
                && pageList(friends, 0).getAdapter().getCount() == 2);
        assertEquals("qq-me", me.extra.get("openId:qq"));
    }

    @Test
    public void weiboFriendsWithAnAccountAreListedAfterBindingWeiboAndCanBeFollowed() throws Exception {
        thirdFriends("weibo", "wb");
        StubAccounts.weiboUid = "wb-me";
        StubAccounts.weiboToken = "token-me";

        MainTabActivity main = signIn(me);
        clickText(tab(main, 3).getWindow().getDecorView(), "添加好友");
        AddFriendsActivity friends = next(AddFriendsActivity.class);
        click(friends, R.id.tag1);
        ListView list = pageList(friends, 1);
        AppHarness.clickText((View) list.getParent(), "绑定微博");
        idleUntil("the Weibo friends", () -> list.getAdapter().getCount() == 2);
        assertEquals("wb-me", me.extra.get("openId:weibo"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小红", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("红", ((TextView) row.findViewById(R.id.weibo_name)).getText().toString());
        row.findViewById(R.id.btn_follow).performClick();
        idleUntil("the follow", () -> follows(server, me, hong));
    }

    @Test
    public void namingMyInviterRewardsThemAndShowsOnTheInviteScreen() throws Exception {
        MainTabActivity main = signIn(me);
        clickText(tab(main, 3).getWindow().getDecorView(), "邀请好友");
        InviteFriendsActivity invite = next(InviteFriendsActivity.class);
        idleUntil("the invite stats", () -> "免费领神币".equals(((TextView) invite.findViewById(R.id.invited_me)).getText().toString()));
        assertEquals("我已邀请0用户", ((TextView) invite.findViewById(R.id.user_count)).getText().toString());

        click(invite, R.id.invited_me);
        InvitedMeActivity invitedMe = next(InvitedMeActivity.class);
        type(invitedMe, R.id.search_input, "小红");
        click(invitedMe, R.id.btn_cancel);
        idleUntil("the search", () -> rows(invitedMe, R.id.listview) == 1);
        People.row(invitedMe, R.id.listview, 0).performClick();
        idleUntil("the reward", invitedMe::isFinishing);
        assertEquals(100, hong.balance);
        assertTrue(follows(server, me, hong));

        // the invite screen, shown again, names the inviter
        InviteFriendsActivity again = (InviteFriendsActivity) AppHarness.start(new android.content.Intent(main, InviteFriendsActivity.class));
        idleUntil("the inviter", () -> "小红".equals(((TextView) again.findViewById(R.id.invited_me)).getText().toString()));
    }

    @Test
    public void myInvitedListShowsTheUsersWhoNamedMe() throws Exception {
        me.extra.put("inviterId", hong.id);
        user(server, "大伟", "m", "13800138002").extra.put("inviterId", hong.id);
        MainTabActivity main = signIn(hong);
        clickText(tab(main, 3).getWindow().getDecorView(), "邀请好友");
        InviteFriendsActivity invite = next(InviteFriendsActivity.class);
        idleUntil("the invite stats", () -> "我已邀请2用户".equals(((TextView) invite.findViewById(R.id.user_count)).getText().toString()));
        click(invite, R.id.user_count);
        InvitedListActivity list = next(InvitedListActivity.class);
        idleUntil("my invitees", () -> rows(list, R.id.listview) == 2);
    }

    /** 红 has an account bound to this site; the site's friends of mine are 红 and someone without one */
    private void thirdFriends(String site, String prefix) {
        hong.extra.put("openId:" + site, prefix + "-hong");
        List<Map<String, Object>> friends = new ArrayList<>();
        for (String[] friend : Arrays.asList(new String[]{prefix + "-hong", "红"}, new String[]{prefix + "-x", "路人"})) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("openId", friend[0]);
            f.put("nick", friend[1]);
            friends.add(f);
        }
        me.extra.put("thirdFriends:" + site, friends);
    }
}
