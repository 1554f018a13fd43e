// Stand-in for the app's backend: private messages (sessions, chat, unread counts) and blacklists.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table "messages", one row per message: id (msgId), sessionId ("smallerId-largerId", as
 * MessageActivity builds it), authorId, targetId, msgType ("0" text, "1" image, "2" voice), content,
 * url (the uploaded file), duration (seconds), time (ms, strictly increasing), read (by the target),
 * hiddenFor (ids of users who deleted the session). User.extra: "blacklist" (Set of user ids the user
 * blocked), "msgCount" (the user's unread messages, shown by fetchInstant).
 */
final class MessageOps {
    static final String BLOCKED = "330";
    private static final int PAGE = 20;

    private MessageOps() {
    }

    static void register(BackendServer s) {
        s.on("sendMsg", MessageOps::sendMsg);
        s.on("queryMsg", MessageOps::queryMsg);
        s.on("querySessionList", r -> sessions(r, null));
        s.on("updateSession", r -> sessions(r, r.param("sessionTime")));
        s.on("deleteSession", MessageOps::deleteSession);
        s.on("xhh_msgAllRead", MessageOps::allRead);
    }

    private static Map<String, Object> sendMsg(ApiRequest r) throws ApiFailure {
        User me = r.user();
        User target = r.server.accounts.users.get(r.required("targetId"));
        if (target == null || target == me) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "用户不存在");
        }
        if (blacklist(target).contains(me.id)) {
            throw new ApiFailure(BLOCKED, "对方已将你加入黑名单，无法发送消息");
        }
        String type = r.required("msgType");
        String url = r.saveUpload("file");
        if (!"0".equals(type) && url == null) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "缺少参数：file");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("sessionId", sessionId(me.id, target.id));
        row.put("authorId", me.id);
        row.put("targetId", target.id);
        row.put("msgType", type);
        row.put("content", "0".equals(type) ? r.required("content") : AccountOps.orEmpty(r.param("content")));
        row.put("url", url == null ? "" : url);
        row.put("duration", AccountOps.orEmpty(r.param("duration")));
        List<Map<String, Object>> all = r.server.store.table("messages");
        long last = all.isEmpty() ? 0 : time(all.get(all.size() - 1));
        row.put("time", String.valueOf(Math.max(System.currentTimeMillis(), last + 1)));
        row.put("read", false);
        row.put("hiddenFor", new LinkedHashSet<String>());
        row = r.server.store.insert("messages", row);
        recount(r.server, target);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("msg", msgJson(r.server, row));
        return reply;
    }

    /** a page of the session's messages, ascending: "old" before msgTime (the newest when empty), "new" after it */
    private static Map<String, Object> queryMsg(ApiRequest r) throws ApiFailure {
        User me = r.user();
        String sessionId = r.required("sessionId");
        if (!java.util.Arrays.asList(sessionId.split("-")).contains(me.id)) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "会话不存在");
        }
        String msgTime = r.param("msgTime");
        long at = msgTime == null || msgTime.isEmpty() ? -1 : Long.parseLong(msgTime);
        boolean old = !"new".equals(r.param("order"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : visible(r.server, me, sessionId)) {
            if (at < 0 || (old ? time(row) < at : time(row) > at)) {
                rows.add(row);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(Math.max(0, rows.size() - PAGE), rows.size())) {
            list.add(msgJson(r.server, row));
        }
        for (Map<String, Object> row : rows) {
            if (me.id.equals(row.get("targetId"))) {
                row.put("read", true);
            }
        }
        recount(r.server, me);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("msgList", list);
        return reply;
    }

    /** the user's sessions, newest first: one page of all (since == null), or those changed after since */
    private static Map<String, Object> sessions(ApiRequest r, String since) throws ApiFailure {
        User me = r.user();
        Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
        for (Map<String, Object> row : visible(r.server, me, null)) {
            latest.put((String) row.get("sessionId"), row);
        }
        List<Map<String, Object>> rows = new ArrayList<>(latest.values());
        java.util.Collections.reverse(rows);
        if (since != null) {
            long after = since.isEmpty() ? 0 : Long.parseLong(since);
            rows.removeIf(row -> time(row) <= after);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : since == null ? Store.page(rows, r.param("pageNo"), r.param("pageSize")) : rows) {
            list.add(sessionJson(r.server, me, row));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        int size = r.param("pageSize") == null || r.param("pageSize").isEmpty() ? 12 : Integer.parseInt(r.param("pageSize"));
        reply.put("totalPage", String.valueOf((rows.size() + size - 1) / size));
        reply.put("sessionList", list);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> deleteSession(ApiRequest r) throws ApiFailure {
        User me = r.user();
        List<Map<String, Object>> rows = visible(r.server, me, r.required("sessionId"));
        if (rows.isEmpty()) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "会话不存在");
        }
        for (Map<String, Object> row : rows) {
            ((Set<String>) row.get("hiddenFor")).add(me.id);
        }
        recount(r.server, me);
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> allRead(ApiRequest r) throws ApiFailure {
        User me = r.user();
        for (Map<String, Object> row : r.server.store.where("messages", "targetId", me.id)) {
            row.put("read", true);
        }
        recount(r.server, me);
        return new LinkedHashMap<>();
    }

    /** the ids of the users this user has blacklisted (kept by PeopleOps' xhh_addToBlackList) */
    @SuppressWarnings("unchecked")
    static Set<String> blacklist(User user) {
        return (Set<String>) user.extra.computeIfAbsent("blacklist", k -> new LinkedHashSet<String>());
    }

    static String sessionId(String a, String b) {
        return Long.parseLong(a) < Long.parseLong(b) ? a + "-" + b : b + "-" + a;
    }

    /** the user's messages (of one session, or of all when sessionId is null) not deleted by them, oldest first */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> visible(BackendServer server, User user, String sessionId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : server.store.table("messages")) {
            boolean mine = user.id.equals(row.get("authorId")) || user.id.equals(row.get("targetId"));
            if (mine && !((Set<String>) row.get("hiddenFor")).contains(user.id)
                    && (sessionId == null || sessionId.equals(row.get("sessionId")))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static int unread(BackendServer server, User user, String sessionId) {
        int n = 0;
        for (Map<String, Object> row : visible(server, user, sessionId)) {
            n += user.id.equals(row.get("targetId")) && !(Boolean) row.get("read") ? 1 : 0;
        }
        return n;
    }

    private static void recount(BackendServer server, User user) {
        user.extra.put("msgCount", String.valueOf(unread(server, user, null)));
    }

    private static long time(Map<String, Object> row) {
        return Long.parseLong((String) row.get("time"));
    }

    /** MsgModel's keys */
    private static Map<String, Object> msgJson(BackendServer server, Map<String, Object> row) {
        User author = server.accounts.users.get((String) row.get("authorId"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("content", row.get("content"));
        body.put("url", row.get("url"));
        body.put("urlThumb", "1".equals(row.get("msgType")) ? row.get("url") : "");
        body.put("duration", row.get("duration"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msgId", row.get("id"));
        m.put("sessionId", row.get("sessionId"));
        m.put("content", row.get("content"));
        m.put("authorId", author.id);
        m.put("authorName", author.nick);
        m.put("authorIcon", author.avatar);
        m.put("msgType", row.get("msgType"));
        m.put("msgBody", body);
        m.put("time", row.get("time"));
        m.put("duration", row.get("duration"));
        return m;
    }

    /** SessionModel's keys, from the user's side */
    private static Map<String, Object> sessionJson(BackendServer server, User me, Map<String, Object> last) {
        String sessionId = (String) last.get("sessionId");
        User target = server.accounts.users.get(me.id.equals(last.get("authorId"))
                ? (String) last.get("targetId") : (String) last.get("authorId"));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("updateTime", last.get("time"));
        s.put("unreadCount", String.valueOf(unread(server, me, sessionId)));
        s.put("pollInterval", "10");
        s.put("targetId", target.id);
        s.put("targetName", target.nick);
        s.put("targetIcon", target.avatar);
        s.put("type", "0");
        s.put("inBlackList", blacklist(me).contains(target.id) ? "YES" : "NO");
        s.put("msg", msgJson(server, last));
        return s;
    }
}
