// Stand-in for the app's backend: the operationTypes of one group of the app's jobs, answered from state:
// editing my profile (icon, nick, gender, birthday, signature, intro, school), the message settings,
// feedback, the update check, share copy and share-for-reward missions, and usage events.
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tables of its own: "schools" (province, name, no), "feedbacks" (userId, content), "releases" (version,
 * title, url, force), "shareMissions" (ringId, nb), "shareRewards" (userId, ringId), "events" (userId,
 * event). Per-user settings live in User.extra: "msgFlag", "msgPush", "schoolNo".
 */
public final class ProfileOps {
    /** the channels the share copy is written for: 0 Weibo … 6 copy (SharePanelView) */
    private static final String[] CHANNELS = {"0", "1", "2", "3", "4", "5", "6"};

    private ProfileOps() {
    }

    static void register(BackendServer s) {
        s.on("updateIcon", ProfileOps::updateIcon);
        s.on("updateNick", ProfileOps::updateNick);
        s.on("updateGender", ProfileOps::updateGender);
        s.on("xhh_updateBirthday", ProfileOps::updateBirthday);
        s.on("xhh_updateSignature", r -> {
            r.user().signature = r.required("signature");
            return new LinkedHashMap<>();
        });
        s.on("uploadIntro", ProfileOps::uploadIntro);
        s.on("fiji_queryProvince", ProfileOps::queryProvince);
        s.on("fiji_querySchool", ProfileOps::querySchool);
        s.on("fiji_updateSchool", ProfileOps::updateSchool);
        s.on("msgSetting", r -> reply("flag", setting(r.user(), "msgFlag", "0")));
        s.on("updateMsgSetting", r -> {
            String flag = r.required("flag");
            if (!flag.matches("[012]")) {
                throw new ApiFailure(ApiFailure.MISSING_FIELD, "参数格式错误：flag");
            }
            r.user().extra.put("msgFlag", flag);
            return new LinkedHashMap<>();
        });
        s.on("msgPushSwitch", r -> reply("on", setting(r.user(), "msgPush", "YES")));
        s.on("setMsgPushSwitch", r -> {
            r.user().extra.put("msgPush", "NO".equalsIgnoreCase(r.required("on")) ? "NO" : "YES");
            return new LinkedHashMap<>();
        });
        s.on("feedBack", ProfileOps::feedBack);
        s.on("checkUpdate", ProfileOps::checkUpdate);
        s.on("querySocialShareList", ProfileOps::socialShareList);
        s.on("missionShare", ProfileOps::missionShare);
        s.on("missionShareComplete", ProfileOps::missionShareComplete);
        s.on("uploadUserEvent", r -> {
            Session session = r.session();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", session == null ? null : session.userId);
            row.put("event", r.required("event"));
            r.server.store.insert("events", row);
            return new LinkedHashMap<>();
        });
    }

    /** publishes a new version of the app: the APK is served under /files/; returns its URL */
    public static String publishRelease(BackendServer s, String version, String title, boolean force, byte[] apk) {
        String url = "http://127.0.0.1:" + s.getPort() + "/files/" + s.saveFile(new ApiRequest.Upload(apk, "apk"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("version", version);
        row.put("title", title);
        row.put("url", url);
        row.put("force", force);
        s.store.insert("releases", row);
        return url;
    }

    private static Map<String, Object> updateIcon(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String url = r.saveUpload("img");
        if (url == null) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "缺少参数：img");
        }
        user.avatar = url;
        return reply("iconUrl", url);
    }

    private static Map<String, Object> updateNick(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String nick = r.required("nick").trim();
        if (nick.isEmpty() || nick.length() > 15) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "昵称不能为空或者超过15个字");
        }
        user.nick = nick;
        return new LinkedHashMap<>();
    }

    /** the gender can be changed once */
    private static Map<String, Object> updateGender(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String gender = r.required("newGender").toLowerCase();
        if (!gender.equals("m") && !gender.equals("f")) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "参数格式错误：newGender");
        }
        if (user.genderChanged) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "性别只能修改一次");
        }
        user.gender = gender;
        user.genderChanged = true;
        return new LinkedHashMap<>();
    }

    /** y-M-d as the app sends it (not zero-padded), kept as yyyy-MM-dd; no day after today */
    private static Map<String, Object> updateBirthday(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String[] parts = r.required("birthday").split("-");
        LocalDate date;
        try {
            date = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "参数格式错误：birthday");
        }
        if (date.isAfter(LocalDate.now())) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "要填写正确的生日哦");
        }
        user.birthday = date.toString();
        return reply("birthday", user.birthday);
    }

    private static Map<String, Object> uploadIntro(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String type = r.required("introType");
        String url = r.saveUpload("file");
        if (url == null) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "缺少参数：file");
        }
        if ("audio".equals(type)) {
            user.audioIntro = url;
            return reply("audioIntro", url);
        }
        user.videoIntro = url;
        return reply("videoIntro", url);
    }

    private static Map<String, Object> queryProvince(ApiRequest r) throws ApiFailure {
        r.user();
        Set<Object> provinces = new LinkedHashSet<>();
        for (Map<String, Object> school : r.server.store.table("schools")) {
            provinces.add(school.get("province"));
        }
        return reply("provinceList", new ArrayList<>(provinces));
    }

    private static Map<String, Object> querySchool(ApiRequest r) throws ApiFailure {
        r.user();
        List<Map<String, Object>> schools = new ArrayList<>();
        for (Map<String, Object> school : r.server.store.where("schools", "province", r.required("province"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", school.get("name"));
            item.put("no", school.get("no"));
            schools.add(item);
        }
        return reply("schoolList", schools);
    }

    private static Map<String, Object> updateSchool(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String no = r.required("schoolNo");
        if (r.server.store.find("schools", "no", no) == null) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "没有这所学校");
        }
        user.extra.put("schoolNo", no);
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> feedBack(ApiRequest r) throws ApiFailure {
        Session session = r.session();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", session == null ? null : session.userId);
        row.put("content", r.required("content"));
        r.server.store.insert("feedbacks", row);
        return new LinkedHashMap<>();
    }

    /** the newest release when it is newer than the client's "version"; forced when any newer one is */
    private static Map<String, Object> checkUpdate(ApiRequest r) {
        String current = r.param("version") == null ? "" : r.param("version");
        Map<String, Object> newest = null;
        boolean force = false;
        for (Map<String, Object> release : r.server.store.table("releases")) {
            String version = (String) release.get("version");
            if (compareVersions(version, current) > 0) {
                force |= Boolean.TRUE.equals(release.get("force"));
                if (newest == null || compareVersions(version, (String) newest.get("version")) > 0) {
                    newest = release;
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("hasNewVersion", newest == null ? "NO" : "YES");
        reply.put("forceUpdate", force ? "YES" : "NO");
        if (newest != null) {
            reply.put("updateVersion", newest.get("version"));
            reply.put("updateTitle", newest.get("title"));
            reply.put("updateUrl", newest.get("url"));
        }
        return reply;
    }

    /** dotted numeric versions ("1.10" > "1.9"); missing parts count as 0 */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** the share copy of each channel; the app puts the ring or user id into the links */
    static Map<String, Object> socialShareList(ApiRequest r) {
        String site = "http://127.0.0.1:" + r.server.getPort() + "/share";
        List<Map<String, Object>> list = new ArrayList<>();
        for (String channel : CHANNELS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("channel", channel);
            item.put("content", "我在女神叫你起床发现了好听的起床铃声，快来听听吧！");
            item.put("shareRingUrl", site + "/ring?ringId=RINGID");
            item.put("shareUserUrl", site + "/user?userId=USERID");
            item.put("imgUrl", "");
            list.add(item);
        }
        return reply("shareList", list);
    }

    /** the share-for-reward missions, newest first, each ring with the copy of channels 0, 2 and 4 */
    private static Map<String, Object> missionShare(ApiRequest r) throws ApiFailure {
        r.user();
        List<Map<String, Object>> missions = new ArrayList<>(r.server.store.table("shareMissions"));
        java.util.Collections.reverse(missions);
        String site = "http://127.0.0.1:" + r.server.getPort() + "/share/ring?ringId=";
        List<Map<String, Object>> shareList = new ArrayList<>();
        for (Map<String, Object> mission : Store.page(missions, r.param("pageNo"), r.param("pageSize"))) {
            Map<String, Object> ring = r.server.store.find("rings", "id", mission.get("ringId"));
            if (ring == null) {
                continue;
            }
            List<Map<String, Object>> copy = new ArrayList<>();
            for (String channel : new String[]{"0", "2", "4"}) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("channel", channel);
                item.put("content", "分享铃声领" + mission.get("nb") + "神币：" + orEmpty(ring.get("text")));
                item.put("link", site + ring.get("id"));
                item.put("imgUrl", orEmpty(ring.get("coverUrl")));
                item.put("videoUrl", orEmpty(ring.get("ringUrl")));
                copy.add(item);
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("ring", ringJson(r, ring));
            entry.put("scocialShareList", copy);
            shareList.add(entry);
        }
        int size = r.param("pageSize") == null ? 12 : Integer.parseInt(r.param("pageSize"));
        Map<String, Object> reply = reply("shareList", shareList);
        reply.put("totalPage", String.valueOf((missions.size() + size - 1) / size));
        return reply;
    }

    /** the first share of a mission's ring earns its coins; later shares earn nothing */
    private static Map<String, Object> missionShareComplete(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String ringId = r.required("ringId");
        r.required("channel");
        Map<String, Object> mission = r.server.store.find("shareMissions", "ringId", ringId);
        if (mission == null) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "该铃声没有分享任务");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        for (Map<String, Object> reward : r.server.store.where("shareRewards", "userId", user.id)) {
            if (ringId.equals(String.valueOf(reward.get("ringId")))) {
                reply.put("balance", String.valueOf(user.balance));
                return reply;
            }
        }
        int nb = Integer.parseInt(String.valueOf(mission.get("nb")));
        user.balance += nb;
        Map<String, Object> reward = new LinkedHashMap<>();
        reward.put("userId", user.id);
        reward.put("ringId", ringId);
        r.server.store.insert("shareRewards", reward);
        Map<String, Object> done = new LinkedHashMap<>();
        done.put("name", "分享铃声");
        done.put("desc", "分享铃声到社交平台");
        done.put("nb", String.valueOf(nb));
        reply.put("mission", done);
        reply.put("balance", String.valueOf(user.balance));
        return reply;
    }

    /** the RingModel keys of a "rings" row */
    private static Map<String, Object> ringJson(ApiRequest r, Map<String, Object> ring) {
        User owner = r.server.accounts.users.get(String.valueOf(ring.get("ownerId")));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ringId", ring.get("id"));
        json.put("ringType", orEmpty(ring.get("type")));
        json.put("ringUrl", orEmpty(ring.get("ringUrl")));
        json.put("ringCover", orEmpty(ring.get("coverUrl")));
        json.put("ringComment", orEmpty(ring.get("text")));
        json.put("ringGeneratorUserId", orEmpty(ring.get("ownerId")));
        json.put("ringGeneratorNick", owner == null ? "" : owner.nick);
        json.put("ringGeneratorIcon", owner == null ? "" : owner.avatar);
        json.put("ringGeneratorGender", owner == null ? "" : owner.gender);
        return json;
    }

    private static String setting(User user, String key, String byDefault) {
        Object value = user.extra.get(key);
        return value == null ? byDefault : String.valueOf(value);
    }

    private static String orEmpty(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static Map<String, Object> reply(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(key, value);
        return reply;
    }
}
