// Stand-in for the app's backend: the alarm clock (the user's alarm list and its sync, the rings
// buffered for publisher/random alarms, the publishers and rings to pick from, the reported
// wake-ups and the get-up / wake-up records built from them).
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: "alarms" (userId, alarmId = server id, alarmIdLocal, instanceId + the alarm's own keys),
 * "getups" (userId, getupId, date, time, alarmId, ringId, ringOwnerId, wakerRingIds: one per
 * reported ring of an alarm), "alarmInstances" (id, alarmType, publisherId, randomGender).
 */
public final class AlarmOps {
    private static final Gson GSON = new Gson();

    private AlarmOps() {
    }

    static void register(BackendServer s) {
        s.on("xhh_updateAlarm", AlarmOps::updateAlarm);
        s.on("xxh_queryAlarmList", AlarmOps::queryAlarmList);
        s.on("xhh_ringBuffer", AlarmOps::ringBuffer);
        s.on("xhh_topRate", AlarmOps::topRate);
        s.on("queryGoddessList", AlarmOps::goddessList);
        s.on("xhh_pubAbridged", AlarmOps::pubAbridged);
        s.on("alarmRecord", AlarmOps::alarmRecord);
        s.on("missionWakeUp", AlarmOps::missionWakeUp);
        s.on("othersWakeupMe", AlarmOps::othersWakeupMe);
        s.on("getupRecord", AlarmOps::getupRecord);
        s.on("getupRecordDetail", AlarmOps::getupRecordDetail);
        s.on("wakeupRecord", AlarmOps::wakeupRecord);
        s.on("wakeupRecordDetail", AlarmOps::wakeupRecordDetail);
    }

    /** a ring row as the app's upload would leave it: the file served at /files/<id> (for tests' data) */
    public static Map<String, Object> addRing(BackendServer s, User owner, String type, byte[] data, String ext) {
        String id = s.saveFile(new ApiRequest.Upload(data, ext));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ownerId", owner.id);
        row.put("type", type);
        row.put("ringUrl", "http://127.0.0.1:" + s.getPort() + "/files/" + id);
        row.put("coverUrl", "");
        row.put("text", "");
        row.put("buyerIds", new ArrayList<String>());
        return s.store.insert("rings", row);
    }

    /** adds, changes or (action "delete") removes the alarms sent; answers their server ids */
    private static Map<String, Object> updateAlarm(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Store store = r.server.store;
        List<Map<String, Object>> sent = GSON.fromJson(r.required("alarmList"),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        List<Object> abridged = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> alarm : sent) {
            String sentId = str(alarm.get("alarmId"));
            Map<String, Object> row = alarmRow(store, user, sentId);
            if ("delete".equals(r.param("action")) || "delete".equals(alarm.get("action"))) {
                store.table("alarms").remove(row);
            } else {
                if (row == null) {
                    row = store.insert("alarms", new LinkedHashMap<>());
                    row.put("userId", user.id);
                    row.put("alarmIdLocal", sentId);
                    row.put("instanceId", newInstance(store, alarm));
                }
                String serverId = str(row.get("id"));
                String instanceId = str(row.get("instanceId"));
                row.putAll(alarm);
                row.put("alarmId", serverId);
                row.put("instanceId", instanceId);
                if ("1".equals(alarm.get("alarmType"))) {
                    ((Map<String, Object>) row.computeIfAbsent("publisher", k -> new LinkedHashMap<>())).put("publisherInstance", instanceId);
                } else if ("2".equals(alarm.get("alarmType"))) {
                    ((Map<String, Object>) row.computeIfAbsent("random", k -> new LinkedHashMap<>())).put("randomInstance", instanceId);
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("alarmId", row == null ? sentId : row.get("id"));
            item.put("alarmIdLocal", sentId);
            item.put("alarmType", str(alarm.get("alarmType")));
            item.put("instnaceId", row == null ? "" : row.get("instanceId"));
            abridged.add(item);
            ids.add(item.get("alarmId"));
        }
        user.extra.put("alarmListDigest", AccountOps.orEmpty(r.param("alarmListDigest")));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("alarmListAbridged", abridged);
        reply.put("alarmIdList", ids);
        return reply;
    }

    private static Map<String, Object> alarmRow(Store store, User user, String id) {
        for (Map<String, Object> row : store.where("alarms", "userId", user.id)) {
            if (id.equals(str(row.get("id"))) || id.equals(row.get("alarmIdLocal"))) {
                return row;
            }
        }
        return null;
    }

    /** the instance a publisher (type 1) or random (type 2) alarm takes its buffered rings from */
    private static String newInstance(Store store, Map<String, Object> alarm) {
        Map<String, Object> instance = new LinkedHashMap<>();
        instance.put("alarmType", str(alarm.get("alarmType")));
        Map<?, ?> publisher = (Map<?, ?>) alarm.get("publisher");
        Map<?, ?> profile = publisher == null ? null : (Map<?, ?>) publisher.get("userProfile");
        instance.put("publisherId", profile == null ? "" : str(profile.get("nsId")));
        Map<?, ?> random = (Map<?, ?>) alarm.get("random");
        instance.put("randomGender", random == null ? "" : str(random.get("randomGender")));
        return str(store.insert("alarmInstances", instance).get("id"));
    }

    private static Map<String, Object> queryAlarmList(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : r.server.store.where("alarms", "userId", user.id)) {
            Map<String, Object> alarm = new LinkedHashMap<>(row);
            alarm.remove("id");
            alarm.remove("userId");
            list.add(alarm);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("alarmList", list);
        reply.put("alarmListDigest", AccountOps.orEmpty((String) user.extra.get("alarmListDigest")));
        return reply;
    }

    /** public rings of the instance's publisher, or of users of the random alarm's gender */
    private static Map<String, Object> ringBuffer(ApiRequest r) throws ApiFailure {
        r.user();
        Map<String, Object> instance = r.server.store.find("alarmInstances", "id", r.required("instanceId"));
        List<Object> buffer = new ArrayList<>();
        for (Map<String, Object> ring : r.server.store.where("rings", "type", "pt")) {
            User owner = r.server.accounts.users.get(str(ring.get("ownerId")));
            if (instance != null && owner != null && fits(instance, owner)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("ringId", ring.get("id"));
                item.put("ringUrl", ring.get("ringUrl"));
                item.put("ringType", ringType(ring));
                item.put("ringCover", AccountOps.orEmpty((String) ring.get("coverUrl")));
                item.put("genTime", str(ring.get("time")));
                buffer.add(item);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ringBufferList", buffer);
        return reply;
    }

    private static boolean fits(Map<String, Object> instance, User owner) {
        if ("1".equals(instance.get("alarmType"))) {
            return owner.id.equals(instance.get("publisherId"));
        }
        String gender = str(instance.get("randomGender"));
        return "2".equals(gender) ? "f".equals(owner.gender) : !"1".equals(gender) || "m".equals(owner.gender);
    }

    /** users of the gender with public rings, the most used (as alarms) first */
    private static Map<String, Object> topRate(ApiRequest r) throws ApiFailure {
        String gender = r.required("searchGender");
        List<User> publishers = new ArrayList<>();
        for (Map<String, Object> ring : r.server.store.where("rings", "type", "pt")) {
            User owner = r.server.accounts.users.get(str(ring.get("ownerId")));
            if (owner != null && gender.equals(owner.gender) && !publishers.contains(owner)) {
                publishers.add(owner);
            }
        }
        publishers.sort((a, b) -> wakeups(r, b) - wakeups(r, a));
        List<Object> list = new ArrayList<>();
        for (User publisher : publishers) {
            list.add(AccountOps.profile(r, publisher));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("userProfileList", list);
        return reply;
    }

    static int wakeups(ApiRequest r, User owner) {
        return r.server.store.where("getups", "ringOwnerId", owner.id).size();
    }

    /** "HH:mm" of the user's switched-on alarm that rings next (alarmRepeat from Monday, "0000000" every day), or "" */
    static String nextGetupTime(ApiRequest r, User user) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        int today = (now.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        String nowTime = new SimpleDateFormat("HH:mm").format(now.getTime());
        for (int day = 0; day < 8; day++) {
            String next = "";
            for (Map<String, Object> alarm : r.server.store.where("alarms", "userId", user.id)) {
                String time = str(alarm.get("alarmTime"));
                String repeat = str(alarm.get("alarmRepeat"));
                boolean rings = "yes".equalsIgnoreCase(str(alarm.get("alarmSwitch"))) && (day > 0 || time.compareTo(nowTime) > 0)
                        && (repeat.length() < 7 || "0000000".equals(repeat) || repeat.charAt((today + day) % 7) == '1');
                if (rings && !time.isEmpty() && (next.isEmpty() || time.compareTo(next) < 0)) {
                    next = time;
                }
            }
            if (!next.isEmpty()) {
                return next;
            }
        }
        return "";
    }

    /**
     * the exclusive rings: every public ring (of the searchGender's users when given), newest first,
     * a page at a time; moreGoddess: the avatars of up to four publishers of the rings after the page
     */
    private static Map<String, Object> goddessList(ApiRequest r) {
        String gender = AccountOps.orEmpty(r.param("searchGender"));
        List<Map<String, Object>> rings = new ArrayList<>();
        for (Map<String, Object> ring : r.server.store.where("rings", "type", "pt")) {
            User owner = r.server.accounts.users.get(str(ring.get("ownerId")));
            if (gender.isEmpty() || owner != null && gender.equals(owner.gender)) {
                rings.add(0, ring);
            }
        }
        List<Object> list = new ArrayList<>();
        List<Map<String, Object>> page = Store.page(rings, r.param("pageNo"), r.param("pageSize"));
        for (Map<String, Object> ring : page) {
            list.add(ringJson(r.server, ring));
        }
        List<String> images = new ArrayList<>();
        for (Map<String, Object> ring : rings) {
            User owner = r.server.accounts.users.get(str(ring.get("ownerId")));
            if (!page.contains(ring) && owner != null && !owner.avatar.isEmpty()
                    && !images.contains(owner.avatar) && images.size() < 4) {
                images.add(owner.avatar);
            }
        }
        Map<String, Object> more = new LinkedHashMap<>();
        more.put("imageList", images);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("moreGoddess", more);
        reply.put("pageNo", AccountOps.orEmpty(r.param("pageNo")).isEmpty() ? "1" : r.param("pageNo"));
        reply.put("pageSize", r.param("pageSize"));
        reply.put("ringList", list);
        return reply;
    }

    /** one user's released rings (HasReleasedRingActivity): public ones, and private ones locked unless bought */
    private static Map<String, Object> pubAbridged(ApiRequest r) throws ApiFailure {
        User me = r.user();
        User owner = r.server.accounts.users.get(r.required("nsId"));
        if (owner == null) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "用户不存在");
        }
        List<Object> rings = new ArrayList<>();
        int locked = 0;
        for (Map<String, Object> ring : r.server.store.where("rings", "ownerId", owner.id)) {
            if ("pt".equals(ring.get("type")) || "sm".equals(ring.get("type"))) {
                Map<String, Object> json = ringJson(r.server, ring);
                boolean lock = "sm".equals(ring.get("type")) && me != owner && !ids(ring.get("buyerIds")).contains(me.id);
                json.put("isLocked", lock ? "YES" : "NO");
                locked += lock ? 1 : 0;
                rings.add(json);
            }
        }
        Map<String, Object> reply = page(r, rings, "pubAbridgedList");
        reply.put("totalOfRings", String.valueOf(rings.size()));
        reply.put("totalOfLock", String.valueOf(locked));
        reply.put("totalOfUnlock", String.valueOf(rings.size() - locked));
        return reply;
    }

    /** the alarm rang: one get-up of the user, woken by the alarm's ring (if it has an owner) */
    private static Map<String, Object> alarmRecord(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String alarmId = AccountOps.orEmpty(r.param("alarmId"));
        Map<String, Object> alarm = alarmRow(r.server.store, user, alarmId);
        Map<?, ?> ring = alarm == null ? null : (Map<?, ?>) alarm.get("ringComponent");
        noteRing(r, getupOf(r, user, alarmId), ring == null ? "" : str(ring.get("ringId")));
        return new LinkedHashMap<>();
    }

    /** the ring that woke the user, and so its owner, when the get-up has none yet */
    private static void noteRing(ApiRequest r, Map<String, Object> getup, String ringId) {
        Map<String, Object> ring = r.server.store.find("rings", "id", ringId);
        if (ring != null && str(getup.get("ringId")).isEmpty()) {
            getup.put("ringId", ringId);
            getup.put("ringOwnerId", str(ring.get("ownerId")));
        }
    }

    private static Map<String, Object> missionWakeUp(ApiRequest r) throws ApiFailure {
        User user = r.user();
        r.required("alarmId");
        user.exp += 5;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("gain", "起床成功，经验+5");
        return reply;
    }

    /** the wake-up rings other users sent me (df rings naming me), kept on today's get-up */
    private static Map<String, Object> othersWakeupMe(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> getup = getupOf(r, user, AccountOps.orEmpty(r.param("alarmId")));
        noteRing(r, getup, AccountOps.orEmpty(r.param("ringId")));
        List<Object> list = new ArrayList<>();
        List<String> ringIds = new ArrayList<>();
        for (Map<String, Object> ring : r.server.store.where("rings", "type", "df")) {
            if (ids(ring.get("buyerIds")).contains(user.id) && !user.id.equals(str(ring.get("ownerId")))) {
                list.add(wakeMe(r.server, ring));
                ringIds.add(str(ring.get("id")));
            }
        }
        getup.put("wakerRingIds", ringIds);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("wakeupMeList", list);
        return reply;
    }

    /** today's get-up of this alarm (made when first reported) */
    private static Map<String, Object> getupOf(ApiRequest r, User user, String alarmId) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Map<String, Object> row : r.server.store.where("getups", "userId", user.id)) {
            if (today.equals(row.get("date")) && alarmId.equals(row.get("alarmId"))) {
                return row;
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", user.id);
        row.put("alarmId", alarmId);
        row.put("date", today);
        row.put("time", new SimpleDateFormat("HH:mm").format(new Date()));
        row.put("wakerRingIds", new ArrayList<String>());
        return r.server.store.insert("getups", row);
    }

    private static Map<String, Object> getupRecord(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> getups = new ArrayList<>(r.server.store.where("getups", "userId", user.id));
        java.util.Collections.reverse(getups);
        Map<String, List<Object>> byDate = new LinkedHashMap<>();
        for (Map<String, Object> getup : getups) {
            Map<String, Object> item = new LinkedHashMap<>();
            List<Object> wakers = wakers(r, getup);
            item.put("getupId", getup.get("id"));
            item.put("getupTime", getup.get("time"));
            item.put("wakeupMeCount", String.valueOf(wakers.size()));
            item.put("wakeupMeList", wakers);
            byDate.computeIfAbsent(str(getup.get("date")), k -> new ArrayList<>()).add(item);
        }
        List<Object> days = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byDate.entrySet()) {
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("getupDate", e.getKey());
            day.put("dateList", e.getValue());
            days.add(day);
        }
        Map<String, Object> reply = page(r, days, "getupRecordList");
        reply.put("appearContent", "你已早起" + getups.size() + "次，击败了" + Math.min(99, getups.size() * 10) + "%的用户");
        reply.put("appearTitle", user.nick);
        reply.put("shareContent", "我已经早起" + getups.size() + "次了");
        reply.put("shareUrl", "");
        return reply;
    }

    private static Map<String, Object> getupRecordDetail(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> getup = r.server.store.find("getups", "id", r.required("getupId"));
        if (getup == null || !user.id.equals(getup.get("userId"))) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "记录不存在");
        }
        List<Object> wakers = wakers(r, getup);
        Map<String, Object> reply = page(r, wakers, "getupList");
        reply.put("wakeupMeCount", String.valueOf(wakers.size()));
        reply.put("getupDate", getup.get("date") + " " + getup.get("time"));
        return reply;
    }

    private static List<Object> wakers(ApiRequest r, Map<String, Object> getup) {
        List<Object> list = new ArrayList<>();
        for (String ringId : ids(getup.get("wakerRingIds"))) {
            Map<String, Object> ring = r.server.store.find("rings", "id", ringId);
            if (ring != null) {
                list.add(wakeMe(r.server, ring));
            }
        }
        return list;
    }

    /** the users I woke: get-ups of others whose alarm rang with my ring or who had my wake-up ring */
    private static Map<String, Object> wakeupRecord(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, List<Object>> byDate = woken(r, user);
        List<Object> days = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byDate.entrySet()) {
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("wakeupDate", e.getKey());
            day.put("wakeupCount", String.valueOf(e.getValue().size()));
            day.put("wakeupList", e.getValue());
            days.add(day);
        }
        int total = 0;
        for (List<Object> masters : byDate.values()) {
            total += masters.size();
        }
        Map<String, Object> reply = page(r, days, "wakeupRecordList");
        reply.put("appearContent", "你已叫醒" + total + "人次");
        reply.put("appearTitle", user.nick);
        reply.put("shareContent", "我已经叫醒了" + total + "人次");
        reply.put("shareUrl", "");
        return reply;
    }

    private static Map<String, Object> wakeupRecordDetail(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String date = r.required("wakeupDate");
        List<Object> masters = woken(r, user).getOrDefault(date, new ArrayList<>());
        Map<String, Object> reply = page(r, masters, "wakeupList");
        reply.put("wakeupCount", String.valueOf(masters.size()));
        reply.put("wakeupDate", date);
        return reply;
    }

    private static Map<String, List<Object>> woken(ApiRequest r, User user) {
        List<Map<String, Object>> getups = new ArrayList<>(r.server.store.table("getups"));
        java.util.Collections.reverse(getups);
        Map<String, List<Object>> byDate = new LinkedHashMap<>();
        java.util.Set<String> seen = new java.util.HashSet<>();   // each person once a day
        for (Map<String, Object> getup : getups) {
            boolean mine = user.id.equals(getup.get("ringOwnerId"));
            for (String ringId : ids(getup.get("wakerRingIds"))) {
                Map<String, Object> ring = r.server.store.find("rings", "id", ringId);
                mine |= ring != null && user.id.equals(str(ring.get("ownerId")));
            }
            User master = r.server.accounts.users.get(str(getup.get("userId")));
            if (mine && master != null && master != user && seen.add(getup.get("date") + "/" + master.id)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("masterId", master.id);
                m.put("masterNick", master.nick);
                m.put("masterIcon", master.avatar);
                m.put("masterGender", master.gender);
                m.put("masterLevel", String.valueOf(master.level()));
                byDate.computeIfAbsent(str(getup.get("date")), k -> new ArrayList<>()).add(m);
            }
        }
        return byDate;
    }

    private static Map<String, Object> page(ApiRequest r, List<Object> rows, String key) {
        String pageNo = AccountOps.orEmpty(r.param("pageNo")).isEmpty() ? "1" : r.param("pageNo");
        int size = AccountOps.orEmpty(r.param("pageSize")).isEmpty() ? 12 : Integer.parseInt(r.param("pageSize"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("pageNo", pageNo);
        reply.put("pageSize", String.valueOf(size));
        reply.put("totalPage", String.valueOf(Math.max(1, (rows.size() + size - 1) / size)));
        reply.put(key, Store.page(rows, pageNo, String.valueOf(size)));
        return reply;
    }

    private static Map<String, Object> wakeMe(BackendServer s, Map<String, Object> ring) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("distance", "");
        item.put("ring", ringJson(s, ring));
        return item;
    }

    /** the keys of RingModel(JSONObject) */
    static Map<String, Object> ringJson(BackendServer s, Map<String, Object> ring) {
        User owner = s.accounts.users.get(str(ring.get("ownerId")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ringId", str(ring.get("id")));
        m.put("ringUrl", str(ring.get("ringUrl")));
        m.put("ringType", ringType(ring));
        m.put("ringCover", str(ring.get("coverUrl")));
        m.put("ringComment", str(ring.get("text")));
        m.put("price", str(ring.get("price")));
        m.put("ringGeneratorUserId", owner == null ? "" : owner.id);
        m.put("ringGeneratorNick", owner == null ? "" : owner.nick);
        m.put("ringGeneratorIcon", owner == null ? "" : owner.avatar);
        m.put("ringGeneratorGender", owner == null ? "" : owner.gender);
        m.put("ringGeneratorLevel", owner == null ? "1" : String.valueOf(owner.level()));
        m.put("ringGeneratorTime", str(ring.get("time")));
        m.put("likes", String.valueOf(ids(ring.get("likerIds")).size()));
        m.put("ringInstance", "");
        m.put("status", "40");
        m.put("isExpired", "NO");
        m.put("isLocked", "NO");
        return m;
    }

    /** "0" video, "1" audio (ProgressVideoView's codes), from the row or the file's extension */
    private static String ringType(Map<String, Object> ring) {
        Object type = ring.get("ringType");
        if (type != null) {
            return str(type);
        }
        return str(ring.get("ringUrl")).endsWith(".mp4") ? "0" : "1";
    }

    private static List<String> ids(Object value) {
        List<String> ids = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object id : (Collection<?>) value) {
                ids.add(str(id));
            }
        } else if (value != null && !str(value).isEmpty()) {
            for (String id : str(value).split(",")) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
