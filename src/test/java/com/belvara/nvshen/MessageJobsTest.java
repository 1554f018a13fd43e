package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.start;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MessageActivity;
import com.belvara.nvshen.activity.PhotoPreviewActivity;
import com.belvara.nvshen.activity.SessionActivity;
import com.belvara.nvshen.model.MsgModel;
import com.belvara.nvshen.view.PullRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.BackendServer;
import server.User;

/** Private messages between two users of the stand-in: sessions, chat, images, voice, blacklist. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private BackendServer server;
    private User ming;
    private User hong;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        ming = user("13800000001", "小明");
        hong = user("13800000002", "小红");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void whatOneUserSendsShowsInTheOthersSessionsAndChat() throws Exception {
        signIn(ming.mobile, "secret1");
        MessageActivity chat = openChat(hong);
        type(chat, R.id.editview, "早上好");
        click(chat, R.id.send);
        // with the input empty the same button opens the panel with the album
        click(chat, R.id.send);
        clickText(chat, "相册");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(albumImage())));
        idleUntil("both sent", () -> messages(chat).size() == 2 && messages(chat).get(1).sendStatus == 0
                && messages(chat).get(0).sendStatus == 0);

        MainTabActivity tabs = signIn(hong.mobile, "secret2");
        TextView badge = (TextView) tabs.findViewById(R.id.un_read);
        idleUntil("unread badge", () -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        click(tabs, R.id.secretBtn);
        SessionActivity sessions = next(SessionActivity.class);
        ListView list = list(sessions, R.id.listview);
        idleUntil("session list", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", text(row, R.id.name));
        assertEquals("[图片]", text(row, R.id.content));
        assertEquals("2", text(row, R.id.unreadcount));

        list.performItemClick(row, 0, 0);
        MessageActivity received = next(MessageActivity.class);
        idleUntil("chat", () -> messages(received).size() == 2);
        ListView chatList = list(received, R.id.chat_list);
        assertEquals("早上好", text(chatList.getAdapter().getView(0, null, chatList), R.id.chatting_content_itv));
        View image = chatList.getAdapter().getView(1, null, chatList);
        image.findViewById(R.id.chatting_photo).performClick();
        PhotoPreviewActivity preview = next(PhotoPreviewActivity.class);
        assertTrue(preview.getIntent().getStringExtra("imageUrl").startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
        assertEquals("0", server.accounts.users.get(hong.id).extra.get("msgCount"));
    }

    private User user(String mobile, String nick) {
        User user = server.accounts.newUser();
        user.userType = "mobile";
        user.mobile = mobile;
        user.password = "secret" + mobile.charAt(10);
        user.nick = nick;
        return user;
    }

    /** the chat as another user's wall opens it */
    private static MessageActivity openChat(User target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
        intent.putExtra("targetId", target.id);
        intent.putExtra("targetName", target.nick);
        intent.putExtra("targetIcon", target.avatar);
        return (MessageActivity) start(intent);
    }

    private static ListView list(Activity activity, int id) {
        View view = activity.findViewById(id);
        // SessionActivity gives the pull-refresh wrapper id -1, leaving the id to its inner list
        return view instanceof ListView ? (ListView) view : ((PullRefreshListView) view).getAbsListView();
    }

    @SuppressWarnings("unchecked")
    private static List<MsgModel> messages(MessageActivity chat) {
        return ((unnamed.ChatMessageAdapter) list(chat, R.id.chat_list).getAdapter()).getList();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickText(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    private static File albumImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
