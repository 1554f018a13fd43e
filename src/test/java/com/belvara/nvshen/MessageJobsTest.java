package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.listView;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.start;
import static com.belvara.nvshen.AppHarness.text;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MessageActivity;
import com.belvara.nvshen.activity.PhotoPreviewActivity;
import com.belvara.nvshen.activity.SessionActivity;
import com.belvara.nvshen.model.MsgModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, null); // a picker that returns no image sends nothing
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(albumImage())));
        idleUntil("both sent", () -> messages(chat).size() == 2 && messages(chat).get(1).sendStatus == 0
                && messages(chat).get(0).sendStatus == 0);
        // a long press on the sent photo offers to save it
        ListView sent = (ListView) listView(chat, R.id.chat_list);
        sent.getAdapter().getView(1, null, sent).findViewById(R.id.chatting_photo).performLongClick();
        assertEquals(View.VISIBLE, org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.photo).getVisibility());

        MainTabActivity tabs = signIn(hong.mobile, "secret2");
        TextView badge = (TextView) tabs.findViewById(R.id.un_read);
        idleUntil("unread badge", () -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        click(tabs, R.id.secretBtn);
        SessionActivity sessions = next(SessionActivity.class);
        ListView list = (ListView) listView(sessions, R.id.listview);
        idleUntil("session list", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", text(row, R.id.name));
        assertEquals("[图片]", text(row, R.id.content));
        assertEquals("2", text(row, R.id.unreadcount));

        list.performItemClick(row, 0, 0);
        MessageActivity received = next(MessageActivity.class);
        idleUntil("chat", () -> messages(received).size() == 2);
        ListView chatList = (ListView) listView(received, R.id.chat_list);
        assertEquals("早上好", text(chatList.getAdapter().getView(0, null, chatList), R.id.chatting_content_itv));
        View image = chatList.getAdapter().getView(1, null, chatList);
        image.findViewById(R.id.chatting_photo).performClick();
        PhotoPreviewActivity preview = next(PhotoPreviewActivity.class);
        assertTrue(preview.getIntent().getStringExtra("imageUrl").startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
        assertEquals("0", server.accounts.users.get(hong.id).extra.get("msgCount"));
    }

    @Test
    public void sessionsArePolledMarkedReadAndDeleted() throws Exception {
        User gang = user("13800000003", "小刚");
        post(hong, "operationType", "sendMsg", "targetId", ming.id, "msgType", "0", "content", "在吗");
        post(gang, "operationType", "sendMsg", "targetId", ming.id, "msgType", "0", "content", "早");
        MainTabActivity tabs = signIn(ming.mobile, "secret1");
        idleUntil("unread badge", () -> "2".equals(((TextView) tabs.findViewById(R.id.un_read)).getText().toString()));
        click(tabs, R.id.secretBtn);
        SessionActivity sessions = next(SessionActivity.class);
        ListView list = (ListView) listView(sessions, R.id.listview);
        idleUntil("sessions", () -> list.getAdapter().getCount() == 2);
        assertEquals("小刚", session(list, 0).targetName);

        // the 10-second poll moves a session with a new message to the top, without a second row
        post(hong, "operationType", "sendMsg", "targetId", ming.id, "msgType", "0", "content", "醒了吗");
        AppHarness.advance(10000);
        idleUntil("poll", () -> "小红".equals(session(list, 0).targetName));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", session(list, 0).unreadCount);

        click(sessions, R.id.title_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.unread_session).performClick();
        idleUntil("all read", () -> "0".equals(session(list, 0).unreadCount) && "0".equals(session(list, 1).unreadCount));
        assertEquals("0", ming.extra.get("msgCount"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.del).performClick();
        idleUntil("deleted", () -> list.getAdapter().getCount() == 1);
        SessionActivity again = (SessionActivity) start(new Intent(tabs, SessionActivity.class));
        ListView reloaded = (ListView) listView(again, R.id.listview);
        idleUntil("reloaded", () -> reloaded.getAdapter().getCount() == 1);
        assertEquals("小刚", session(reloaded, 0).targetName);
    }

    @Test
    public void aMessageReceivedJustBeforeTheUserSendsIsStillPolled() throws Exception {
        signIn(ming.mobile, "secret1");
        MessageActivity chat = openChat(hong);
        AppHarness.settle();
        post(hong, "operationType", "sendMsg", "targetId", ming.id, "msgType", "0", "content", "在吗");
        AppHarness.advance(10000);
        idleUntil("polled", () -> messages(chat).size() == 1);
        post(hong, "operationType", "sendMsg", "targetId", ming.id, "msgType", "0", "content", "醒了吗");
        type(chat, R.id.editview, "刚醒");
        click(chat, R.id.send);
        idleUntil("sent", () -> messages(chat).size() == 2 && messages(chat).get(1).sendStatus == 0);
        AppHarness.advance(10000);
        idleUntil("the next poll", () -> messages(chat).size() == 3);
        assertEquals("醒了吗", messages(chat).get(2).content);
    }

    @Test
    public void aMessageToAUserWhoBlockedTheSenderIsRefused() throws Exception {
        post(hong, "operationType", "xhh_addToBlackList", "nsId", ming.id);
        signIn(ming.mobile, "secret1");
        MessageActivity chat = openChat(hong);
        type(chat, R.id.editview, "为什么不理我");
        click(chat, R.id.send);
        idleUntil("refused", () -> messages(chat).get(0).sendStatus == 2);
        // CustomToast shows the stand-in's memo in its own view
        assertEquals("对方已将你加入黑名单，无法发送消息", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(server.store.table("messages").isEmpty());

        // the sender blocks back from the chat's menu; the label follows the stand-in's state
        click(chat, R.id.title_more);
        TextView item = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.blacklist);
        item.performClick();
        idleUntil("blocked", () -> "移出黑名单".contentEquals(item.getText()));
        assertTrue(((java.util.Set<?>) ming.extra.get("blacklist")).contains(hong.id));
        MessageActivity reopened = openChat(hong);
        click(reopened, R.id.title_more);
        TextView label = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.blacklist);
        idleUntil("label from profile", () -> "移出黑名单".contentEquals(label.getText()));
    }

    @Test
    public void aVoiceRecordingIsSentAsItsFile() throws Exception {
        signIn(ming.mobile, "secret1");
        MessageActivity chat = openChat(hong);
        click(chat, R.id.ic_left);
        View press = chat.findViewById(R.id.panel_press);
        assertEquals(View.VISIBLE, press.getVisibility());
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // what the microphone records goes to the recorder's file
        String tempId = hong.id + "_" + ming.id + "_0";
        try (FileOutputStream out = new FileOutputStream(unnamed.CacheManager.createNewVoiceFile(hong.id, tempId))) {
            out.write("#!AMR\n voice".getBytes("UTF-8"));
        }
        idleUntil("a second recorded", () -> unnamed.VoiceRecorder.recordSeconds >= 1.1f);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idleUntil("voice sent", () -> messages(chat).size() == 1 && messages(chat).get(0).sendStatus == 0);
        MsgModel sent = messages(chat).get(0);
        Map<String, Object> row = server.store.table("messages").get(0);
        assertEquals("2", row.get("msgType"));
        assertEquals("1", row.get("duration"));
        assertTrue(((String) row.get("url")).contains("/files/"));
        // the recording is kept under the message's id for playing it back
        assertTrue(unnamed.CacheManager.getVoiceFile(hong.id, sent.msgId) != null);
        ListView chatList = (ListView) listView(chat, R.id.chat_list);
        assertEquals("1\"", text(chatList.getAdapter().getView(0, null, chatList), R.id.tv_duration));
    }

    private User user(String mobile, String nick) {
        User user = AppHarness.newUser(server, mobile, nick);
        user.password = "secret" + mobile.charAt(10);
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

    @SuppressWarnings("unchecked")
    private static List<MsgModel> messages(MessageActivity chat) {
        return ((unnamed.ChatMessageAdapter) listView(chat, R.id.chat_list).getAdapter()).getList();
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
    private static com.belvara.nvshen.model.SessionModel session(ListView list, int i) {
        return (com.belvara.nvshen.model.SessionModel) list.getAdapter().getItem(i);
    }

    /** what the user's own device would post to the stand-in */
    private String post(User from, String... fields) throws Exception {
        StringBuilder body = new StringBuilder("cookie=" + server.accounts.newSession(from.id, new HashMap<>()).cookie());
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        String reply = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("\"resultStatus\":\"100\""));
        return reply;
    }
}
