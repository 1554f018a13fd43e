// Stand-in for the app's backend: the people operationTypes (the square, search, nearby, feeds and
// their comments, another user's wall, follows and blacklist, finding and inviting friends).
//
// Rows this class keeps in the Store:
//   "feeds":        id, userId (author), content, pics (List<String> of URLs), time (epoch ms, the
//                   feed's timestamp), likerIds (List<String>), likedAt (Map userId -> epoch ms, optional)
//   "feedComments": id, feedId, userId (author), content, targetUserId, targetCommentId, time
//   "follows":      id, userId (the follower), targetId (the user followed)
//   "banners":      id, type (personal/detail/wDetail/bDetail/missionShare), argument, title,
//                   imageUrl, imageWidth, imageHeight — the square's banners, as an operator adds them
// It reads "rings" (id or ringId, ownerId, ringUrl, coverUrl, type, text, catId: the category an operator
// filed the ring under, optional) and, on users, keeps in
// User.extra: "inviterId" (who invited the user), "inviteReward" (coins earned by inviting),
// "thirdFriends:qq"/"thirdFriends:weibo" (the openIds of the user's friends there, set by the
// QQ/Weibo stand-ins or a test), "openId:qq"/"openId:weibo" (from uploadAuthInfo), "blacklist" (MessageOps.blacklist) and
// "randomFans" (Map of randomSwitch/count/focusType), "mentionsSeenAt" (epoch ms).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class PeopleOps {
    /** coins a user earns when someone names them as their inviter */
    static final int INVITE_REWARD = 100;

    private PeopleOps() {
    }

    static void register(BackendServer s) {
        s.on("xhh_discovery", PeopleOps::discovery);
        s.on("xhh_search", r -> page(r, "resultList", users(r, nameMatches(r.param("input")))
                .stream().map(u -> abridged(r, u)).collect(java.util.stream.Collectors.toList()), 30));
        s.on("searchUser", r -> page(r, "popularItem", popular(r, users(r, nameMatches(r.param("keyword")))), 12));
        s.on("popularGoddess", r -> page(r, "popularList", popular(r, users(r, u -> "f".equals(u.gender))), 12));
        s.on("searchRing", r -> page(r, "ringList", ringsMatching(r, r.param("keyword")), 12));
        s.on("searchGoddess", PeopleOps::searchGoddess);
        s.on("nearby2", PeopleOps::nearby);
        s.on("nearbyRings", PeopleOps::nearbyRings);
        s.on("nearbyUsers", r -> {
            User me = r.user();
            List<User> list = users(r, genderType(r.param("searchGender"), "1", "2").and(u -> u != me));
            list.sort(Comparator.comparingDouble((User u) -> km(r, u)));
            return page(r, "nearbyList", popular(r, list), 12);
        });
        s.on("pubFeed", PeopleOps::pubFeed);
        s.on("queryFeeds", PeopleOps::queryFeeds);
        s.on("queryFeedsSomebody", PeopleOps::queryFeedsSomebody);
        s.on("queryFeedDetail", PeopleOps::feedDetail);
        s.on("queryFeedComments", PeopleOps::feedComments);
        s.on("commentFeed", PeopleOps::commentFeed);
        s.on("deleteFeedComment", PeopleOps::deleteFeedComment);
        s.on("likeFeed", PeopleOps::likeFeed);
        s.on("deleteFeed", PeopleOps::deleteFeed);
        s.on("queryFeedsMentioned", PeopleOps::mentioned);
        s.on("xhh_othersHomeland", PeopleOps::othersHomeland);
        s.on("xhh_queryUserProfile", PeopleOps::queryUserProfile);
        s.on("addFocus", PeopleOps::addFocus);
        s.on("cancelFocus", PeopleOps::cancelFocus);
        s.on("xhh_addToBlackList", r -> blackList(r, true));
        s.on("xhh_removeFromBlackList", r -> blackList(r, false));
        s.on("queryPrivateHome", PeopleOps::privateHome);
        s.on("queryPrivateRingList", r -> page(r, "ringList", ringsOf(r, other(r, "masterId")), 12));
        s.on("queryMyFansList", PeopleOps::fansList);
        s.on("queryMyFocusList", PeopleOps::focusList);
        s.on("queryRandomFans", PeopleOps::queryRandomFans);
        s.on("randomFans", PeopleOps::randomFans);
        s.on("uploadAuthInfo", PeopleOps::uploadAuthInfo);
        s.on("qqFriends", r -> thirdFriends(r, "qq"));
        s.on("weiboFriends", r -> thirdFriends(r, "weibo"));
        s.on("addressBookFriends", PeopleOps::addressBookFriends);
        s.on("invite", PeopleOps::invite);
        s.on("queryInvitedList", PeopleOps::invitedList);
    }

    // ---- the square, search, nearby ----

    /** type "0": the most followed users first; "1": the newest users first; of searchGender */
    private static Map<String, Object> discovery(ApiRequest r) throws ApiFailure {
        User me = r.user();
        String gender = r.param("searchGender");
        List<User> list = users(r, u -> u != me && (gender == null || gender.isEmpty() || gender.equalsIgnoreCase(u.gender)));
        list.sort("1".equals(r.param("type")) ? Comparator.comparing((User u) -> Integer.parseInt(u.id)).reversed()
                : Comparator.comparing((User u) -> fans(r, u.id).size()).reversed());
        List<Object> items = new ArrayList<>();
        for (User u : list) {
            items.add(AccountOps.profile(r, u));
        }
        Map<String, Object> reply = page(r, "discoveryList", items, 12);
        reply.put("bannerList", r.server.store.table("banners"));
        return reply;
    }

    /** users (type "0") whose nick or id has the keyword, as the ring-shaped rows the lists show, or rings
     *  (of the keyword, else of the category tag) */
    private static Map<String, Object> searchGoddess(ApiRequest r) throws ApiFailure {
        r.user();
        String keyword = r.param("keyword");
        if (!"0".equals(r.param("type"))) {
            if (keyword == null || keyword.isEmpty()) {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> ring : r.server.store.table("rings")) {
                    if (r.required("tag").equals(ring.get("catId")) && (ring.get("type") == null || "pt".equals(ring.get("type")))) {
                        rows.add(ringJson(r, ring));
                    }
                }
                return page(r, "ringList", rows, 12);
            }
            return page(r, "ringList", ringsMatching(r, keyword), 12);
        }
        List<Object> rows = new ArrayList<>();
        for (User u : users(r, nameMatches(keyword))) {
            rows.add(generator(r, u, new LinkedHashMap<>()));
        }
        return page(r, "ringList", rows, 12);
    }

    /** feeds of everyone, the nearest authors first (newest first among equals), of focusType 0 all / 1 women / 2 men */
    private static Map<String, Object> nearby(ApiRequest r) throws ApiFailure {
        User me = r.user();
        Predicate<User> gender = genderType(r.param("focusType"), "1", "2");
        List<Object> rows = new ArrayList<>();
        List<Map<String, Object>> feeds = newest(r.server.store.table("feeds"));
        feeds.sort(Comparator.comparingDouble(f -> km(r, r.server.accounts.users.get(f.get("userId")))));
        for (Map<String, Object> feed : feeds) {
            User author = r.server.accounts.users.get(feed.get("userId"));
            if (author != null && gender.test(author) && !blocked(r, me.id, author.id)) {
                rows.add(feedJson(r, feed, me));
            }
        }
        return page(r, "nearbyList", rows, 12);
    }

    /** rings of the searchGender's users, the nearest owners first */
    private static Map<String, Object> nearbyRings(ApiRequest r) throws ApiFailure {
        Predicate<User> gender = genderType(r.param("searchGender"), "1", "2");
        List<Object> rows = new ArrayList<>();
        List<Map<String, Object>> rings = new ArrayList<>(r.server.store.table("rings"));
        rings.sort(Comparator.comparingDouble(ring -> km(r, r.server.accounts.users.get(String.valueOf(ring.get("ownerId"))))));
        for (Map<String, Object> ring : rings) {
            User owner = r.server.accounts.users.get(String.valueOf(ring.get("ownerId")));
            if (owner != null && gender.test(owner)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("nearbyRingId", ringId(ring));
                row.put("distance", DiscoverOps.distance(km(r, owner)));
                row.put("ring", ringJson(r, ring));
                rows.add(row);
            }
        }
        return page(r, "ringList", rows, 12);
    }

    // ---- feeds ----

    private static Map<String, Object> pubFeed(ApiRequest r) throws ApiFailure {
        User me = r.user();
        String content = r.param("content") == null ? "" : r.param("content").trim();
        String pic = r.saveUpload("pic");
        if (content.isEmpty() && pic == null) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "说点什么吧");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", me.id);
        row.put("content", content);
        List<String> pics = new ArrayList<>();
        if (pic != null) {
            pics.add(pic);
        }
        row.put("pics", pics);
        row.put("time", nextTime(r));
        row.put("likerIds", new ArrayList<String>());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("feedId", r.server.store.insert("feeds", row).get("id"));
        return reply;
    }

    /** my timeline: my feeds and those of the users I follow, 12 at a time before feedTimestamp */
    private static Map<String, Object> queryFeeds(ApiRequest r) throws ApiFailure {
        User me = r.user();
        List<String> authors = new ArrayList<>(following(r, me.id));
        authors.add(me.id);
        Map<String, Object> reply = timeline(r, me, f -> authors.contains(String.valueOf(f.get("userId"))));
        reply.put("metionedCount", String.valueOf(mentions(r, me, true).size()));
        return reply;
    }

    private static Map<String, Object> queryFeedsSomebody(ApiRequest r) throws ApiFailure {
        User me = r.user();
        User master = other(r, "masterId");
        return timeline(r, me, f -> master.id.equals(f.get("userId")));
    }

    /** feeds (newest first) older than feedTimestamp when direction is "old" */
    private static Map<String, Object> timeline(ApiRequest r, User me, Predicate<Map<String, Object>> which) {
        String before = "old".equals(r.param("direction")) ? r.param("feedTimestamp") : null;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> feed : newest(r.server.store.table("feeds"))) {
            boolean older = before == null || before.isEmpty() || (Long) feed.get("time") < Long.parseLong(before);
            if (which.test(feed) && older && rows.size() < 12) {
                rows.add(feedJson(r, feed, me));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("feedList", rows);
        return reply;
    }

    private static Map<String, Object> feedDetail(ApiRequest r) throws ApiFailure {
        User me = r.user();
        Map<String, Object> reply = feedComments(r);
        reply.put("feedComponent", feedJson(r, feed(r), me));
        return reply;
    }

    private static Map<String, Object> feedComments(ApiRequest r) throws ApiFailure {
        r.user();
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> c : newest(r.server.store.where("feedComments", "feedId", feed(r).get("id")))) {
            User author = r.server.accounts.users.get(c.get("userId"));
            User target = r.server.accounts.users.get(c.get("targetUserId"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", c.get("id"));
            row.put("userId", author.id);
            row.put("userNick", author.nick);
            row.put("userIcon", author.avatar);
            row.put("content", c.get("content"));
            row.put("rateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date((Long) c.get("time"))));
            row.put("time", String.valueOf(c.get("time")));
            row.put("targetUserId", target == null ? "" : target.id);
            row.put("targetUserNick", target == null ? "" : target.nick);
            row.put("targetCommentId", c.get("targetCommentId"));
            rows.add(row);
        }
        return page(r, "commentList", rows, 12);
    }

    private static Map<String, Object> commentFeed(ApiRequest r) throws ApiFailure {
        User me = r.user();
        Map<String, Object> feed = feed(r);
        if (blocked(r, String.valueOf(feed.get("userId")), me.id)) {
            throw new ApiFailure(BLOCKED, "对方已将你拉黑，无法评论");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("feedId", feed.get("id"));
        row.put("userId", me.id);
        row.put("content", r.required("content"));
        row.put("targetUserId", orEmpty(r.param("targetUserId")));
        row.put("targetCommentId", orEmpty(r.param("targetCommentId")));
        row.put("time", nextTime(r));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", r.server.store.insert("feedComments", row).get("id"));
        return reply;
    }

    /** the feed's owner or the comment's author may delete it */
    private static Map<String, Object> deleteFeedComment(ApiRequest r) throws ApiFailure {
        User me = r.user();
        Map<String, Object> feed = feed(r);
        Map<String, Object> comment = r.server.store.find("feedComments", "id", r.required("commentId"));
        if (comment == null || !comment.get("feedId").equals(feed.get("id"))) {
            throw new ApiFailure(NOT_FOUND, "该评论不存在");
        }
        if (!me.id.equals(comment.get("userId")) && !me.id.equals(feed.get("userId"))) {
            throw new ApiFailure(NOT_ALLOWED, "只能删除自己的评论");
        }
        r.server.store.table("feedComments").remove(comment);
        return new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> likeFeed(ApiRequest r) throws ApiFailure {
        User me = r.user();
        List<String> likers = (List<String>) feed(r).get("likerIds");
        if (likers.contains(me.id)) {
            throw new ApiFailure(ALREADY, "已经赞过了");
        }
        likers.add(me.id);
        ((Map<String, Long>) feed(r).computeIfAbsent("likedAt", k -> new LinkedHashMap<String, Long>())).put(me.id, nextTime(r));
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> deleteFeed(ApiRequest r) throws ApiFailure {
        User me = r.user();
        Map<String, Object> feed = feed(r);
        if (!me.id.equals(feed.get("userId"))) {
            throw new ApiFailure(NOT_ALLOWED, "只能删除自己的动态");
        }
        r.server.store.table("feeds").remove(feed);
        r.server.store.table("feedComments").removeIf(c -> feed.get("id").equals(c.get("feedId")));
        return new LinkedHashMap<>();
    }

    /** flag "new": the mentions since the user last looked (which are then seen); else all of them */
    private static Map<String, Object> mentioned(ApiRequest r) throws ApiFailure {
        User me = r.user();
        boolean onlyNew = "new".equals(r.param("flag"));
        Map<String, Object> reply = page(r, "mentionedList", mentions(r, me, onlyNew), 12);
        if (onlyNew) {
            me.extra.put("mentionsSeenAt", nextTime(r));
        }
        return reply;
    }

    /** others' likes (type 1) and comments (type 2) on my feeds, and replies to me (type 3), newest first */
    @SuppressWarnings("unchecked")
    private static List<Object> mentions(ApiRequest r, User me, boolean onlyNew) {
        long seenAt = (Long) me.extra.getOrDefault("mentionsSeenAt", 0L);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> feed : newest(r.server.store.table("feeds"))) {
            boolean mine = me.id.equals(feed.get("userId"));
            for (Map<String, Object> c : newest(r.server.store.where("feedComments", "feedId", feed.get("id")))) {
                boolean toMe = me.id.equals(c.get("targetUserId"));
                if (!me.id.equals(c.get("userId")) && (mine || toMe) && (!onlyNew || (Long) c.get("time") > seenAt)) {
                    rows.add(mention(r, toMe ? "3" : "2", feed, r.server.accounts.users.get(c.get("userId")),
                            (String) c.get("content"), (Long) c.get("time")));
                }
            }
            if (mine) {
                for (String liker : (List<String>) feed.get("likerIds")) {
                    long at = ((Map<String, Long>) feed.getOrDefault("likedAt", new LinkedHashMap<>())).getOrDefault(liker, (Long) feed.get("time"));
                    if (!liker.equals(me.id) && (!onlyNew || at > seenAt)) {
                        rows.add(mention(r, "1", feed, r.server.accounts.users.get(liker), "赞了你的动态", at));
                    }
                }
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mention(ApiRequest r, String type, Map<String, Object> feed, User who, String text, long time) {
        Map<String, Object> mood = new LinkedHashMap<>();
        mood.put("masterId", who.id);
        mood.put("masterNick", who.nick);
        mood.put("masterIcon", who.avatar);
        mood.put("masterLevel", String.valueOf(who.level()));
        mood.put("content", text);
        mood.put("picList", feed.get("pics"));
        mood.put("picHDList", feed.get("pics"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("type", type);
        row.put("feedId", feed.get("id"));
        row.put("timeLine", timeLine(time));
        row.put("mood", mood);
        return row;
    }

    // ---- a user's wall ----

    private static Map<String, Object> othersHomeland(ApiRequest r) throws ApiFailure {
        User me = r.user();
        User master = other(r, "nsId");
        List<Object> rings = ringsOf(r, master);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("userProfile", AccountOps.profile(r, master));
        reply.put("followed", yesNo(following(r, me.id).contains(master.id)));
        reply.put("inBlackList", yesNo(blocked(r, me.id, master.id)));
        reply.put("pubAbridgedCount", String.valueOf(rings.size()));
        reply.put("pubAbridgedList", rings.subList(0, Math.min(3, rings.size())));
        List<Map<String, Object>> gifts = CoinOps.giftList(r, master.id, true);
        reply.put("giftReceivedList", gifts.subList(0, Math.min(4, gifts.size())));   // the wall shows four
        return reply;
    }

    /** the abridged profiles of nvshenIds (comma-separated); inBlackList is about me blocking them */
    private static Map<String, Object> queryUserProfile(ApiRequest r) throws ApiFailure {
        r.user();
        List<Object> rows = new ArrayList<>();
        for (String id : r.required("nvshenIds").split(",")) {
            User u = r.server.accounts.users.get(id.trim());
            if (u != null) {
                rows.add(abridged(r, u));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("userProfileList", rows);
        return reply;
    }

    /** follows masterId; with reward "yes" (a new user naming who invited them) the inviter earns coins once */
    /** follows each user of the comma list masterId */
    private static Map<String, Object> addFocus(ApiRequest r) throws ApiFailure {
        User me = r.user();
        for (String masterId : r.required("masterId").split(",")) {
            User master = r.server.accounts.users.get(masterId.trim());
            if (master == null) {
                throw new ApiFailure(NOT_FOUND, "该用户不存在");
            }
            if (master == me) {
                throw new ApiFailure(NOT_ALLOWED, "不能关注自己");
            }
            if (blocked(r, master.id, me.id)) {
                throw new ApiFailure(BLOCKED, "对方已将你拉黑，无法关注");
            }
            if (!following(r, me.id).contains(master.id)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", me.id);
                row.put("targetId", master.id);
                r.server.store.insert("follows", row);
                master.extra.put("fansIcon", me.avatar);
            }
            if ("yes".equalsIgnoreCase(r.param("reward")) && !me.extra.containsKey("inviterId")) {
                me.extra.put("inviterId", master.id);
                master.balance += INVITE_REWARD;
                master.extra.put("inviteReward", (Integer) master.extra.getOrDefault("inviteReward", 0) + INVITE_REWARD);
            }
        }
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> cancelFocus(ApiRequest r) throws ApiFailure {
        User me = r.user();
        User master = other(r, "masterId");
        r.server.store.table("follows").removeIf(f -> me.id.equals(f.get("userId")) && master.id.equals(f.get("targetId")));
        return new LinkedHashMap<>();
    }

    /** blocking also ends the follows between the two */
    private static Map<String, Object> blackList(ApiRequest r, boolean add) throws ApiFailure {
        User me = r.user();
        User target = other(r, "nsId");
        if (target == me) {
            throw new ApiFailure(NOT_ALLOWED, "不能拉黑自己");
        }
        MessageOps.blacklist(me).remove(target.id);
        if (add) {
            MessageOps.blacklist(me).add(target.id);
            r.server.store.table("follows").removeIf(f -> me.id.equals(f.get("userId")) && target.id.equals(f.get("targetId"))
                    || target.id.equals(f.get("userId")) && me.id.equals(f.get("targetId")));
        }
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> privateHome(ApiRequest r) throws ApiFailure {
        User me = r.user();
        User master = other(r, "masterId");
        Map<String, Object> reply = page(r, "ringList", ringsOf(r, master), 12);
        reply.put("userId", master.id);
        reply.put("userNick", master.nick);
        reply.put("userIcon", master.avatar);
        reply.put("userLevel", String.valueOf(master.level()));
        reply.put("gender", master.gender);
        reply.put("alarms", "0");
        reply.put("likes", String.valueOf(fans(r, master.id).size()));
        reply.put("isLike", yesNo(following(r, me.id).contains(master.id)));
        reply.put("forbidWakeUp", "NO");
        reply.put("socialShareList", ProfileOps.socialShareList(r).get("shareList"));
        return reply;
    }

    // ---- follows ----

    private static Map<String, Object> fansList(ApiRequest r) throws ApiFailure {
        User me = r.user();
        List<String> mine = following(r, me.id);
        List<Object> rows = new ArrayList<>();
        for (String id : fans(r, me.id)) {
            Map<String, Object> row = follower(r.server.accounts.users.get(id));
            row.put("isLike", yesNo(mine.contains(id)));
            rows.add(row);
        }
        Map<String, Object> reply = page(r, "fansList", rows, 12);
        reply.put("fansCount", String.valueOf(rows.size()));
        return reply;
    }

    private static Map<String, Object> focusList(ApiRequest r) throws ApiFailure {
        List<Object> rows = new ArrayList<>();
        for (String id : following(r, r.user().id)) {
            rows.add(follower(r.server.accounts.users.get(id)));
        }
        return page(r, "focusList", rows, 12);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> queryRandomFans(ApiRequest r) throws ApiFailure {
        Map<String, Object> settings = (Map<String, Object>) r.user().extra.get("randomFans");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("randomSwitch", settings == null ? "0" : settings.get("randomSwitch"));
        reply.put("count", settings == null ? "10" : settings.get("count"));
        reply.put("focusType", settings == null ? "0" : settings.get("focusType"));
        return reply;
    }

    private static Map<String, Object> randomFans(ApiRequest r) throws ApiFailure {
        User me = r.user();
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("randomSwitch", "1".equals(r.required("randomSwitch")) ? "1" : "0");
        settings.put("count", String.valueOf(Integer.parseInt(r.required("count"))));
        settings.put("focusType", r.required("focusType"));
        me.extra.put("randomFans", settings);
        return new LinkedHashMap<>();
    }

    // ---- finding and inviting friends ----

    /** keeps the QQ/Weibo openId of the signed-in user (their friends are then found by it) */
    private static Map<String, Object> uploadAuthInfo(ApiRequest r) throws ApiFailure {
        User me = r.user();
        r.required("accessToken");
        me.extra.put("openId:" + r.required("type").toLowerCase(Locale.ROOT), r.required("openId"));
        return new LinkedHashMap<>();
    }

    /** the user's QQ/Weibo friends: those with an account here to follow, the others to invite */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> thirdFriends(ApiRequest r, String site) throws ApiFailure {
        User me = r.user();
        if (!r.required("openId").equals(me.extra.get("openId:" + site))) {
            throw new ApiFailure(NOT_ALLOWED, "请先授权");
        }
        List<String> mine = following(r, me.id);
        List<Object> follow = new ArrayList<>();
        List<Object> invite = new ArrayList<>();
        for (Map<String, Object> friend : (Collection<Map<String, Object>>) me.extra.getOrDefault("thirdFriends:" + site, new ArrayList<>())) {
            String openId = String.valueOf(friend.get("openId"));
            User u = null;
            for (User candidate : r.server.accounts.users.values()) {
                if (openId.equals(candidate.extra.get("openId:" + site)) || openId.equals(candidate.thirdUserId)) {
                    u = candidate;
                }
            }
            if (u != null) {
                Map<String, Object> row = follower(u);
                row.put("thirdNick", friend.get("nick"));
                row.put("isLike", yesNo(mine.contains(u.id)));
                follow.add(row);
            } else {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("thirdId", openId);
                row.put("thirdNick", friend.get("nick"));
                row.put("thirdIcon", orEmpty((String) friend.get("icon")));
                invite.add(row);
            }
        }
        return friends(r, me, follow, invite);
    }

    /** nums: the phone's contact numbers joined by "," — who has an account to follow, who to invite */
    private static Map<String, Object> addressBookFriends(ApiRequest r) throws ApiFailure {
        User me = r.user();
        List<String> mine = following(r, me.id);
        List<Object> follow = new ArrayList<>();
        List<Object> invite = new ArrayList<>();
        for (String entry : r.required("nums").split(",")) {
            String number = entry.replaceAll("[^0-9]", "");
            number = number.length() > 11 ? number.substring(number.length() - 11) : number;
            User u = number.isEmpty() ? null : r.server.accounts.userByMobile(number);
            if (number.isEmpty() || u == me) {
                continue;
            }
            Map<String, Object> row = u == null ? new LinkedHashMap<>() : follower(u);
            row.put("mobileNo", number);
            if (u != null) {
                row.put("isLike", yesNo(mine.contains(u.id)));
            }
            (u == null ? invite : follow).add(row);
        }
        return friends(r, me, follow, invite);
    }

    private static Map<String, Object> friends(ApiRequest r, User me, List<Object> follow, List<Object> invite) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("followableList", follow);
        reply.put("inviteList", invite);
        reply.put("inviteUrl", inviteLink(r, me));
        reply.put("inviteContent", "我在用女神闹钟，来这里让女神叫你起床：" + inviteLink(r, me));
        return reply;
    }

    private static Map<String, Object> invite(ApiRequest r) throws ApiFailure {
        User me = r.user();
        User inviter = r.server.accounts.users.get(me.extra.get("inviterId"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("nb", String.valueOf(me.extra.getOrDefault("inviteReward", 0)));
        reply.put("count", String.valueOf(invited(r, me).size()));
        reply.put("inviteMe", inviter == null ? "" : inviter.nick);
        reply.put("link", inviteLink(r, me));
        reply.put("shareTitle", "来女神闹钟，让女神叫你起床，我的邀请码 " + me.id + " ");
        return reply;
    }

    private static Map<String, Object> invitedList(ApiRequest r) throws ApiFailure {
        List<Object> rows = new ArrayList<>();
        for (User u : invited(r, r.user())) {
            rows.add(follower(u));
        }
        return page(r, "invitedList", rows, 12);
    }

    // ---- helpers ----

    static final String NOT_FOUND = "310";
    static final String NOT_ALLOWED = "311";
    static final String BLOCKED = "312";
    static final String ALREADY = "313";

    private static List<User> invited(ApiRequest r, User me) {
        return users(r, u -> me.id.equals(u.extra.get("inviterId")));
    }

    private static String inviteLink(ApiRequest r, User me) {
        return "https://nvshen.example/invite?code=" + me.id;
    }

    /** every user the predicate accepts, in id order */
    private static List<User> users(ApiRequest r, Predicate<User> which) {
        List<User> list = new ArrayList<>();
        for (User u : r.server.accounts.users.values()) {
            if (u.nick != null && which.test(u)) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparing(u -> Integer.parseInt(u.id)));
        return list;
    }

    private static Predicate<User> nameMatches(String keyword) throws ApiFailure {
        if (keyword == null || keyword.trim().isEmpty()) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "请输入搜索内容");
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        return u -> u.nick.toLowerCase(Locale.ROOT).contains(k) || u.id.equals(k);
    }

    /** a gender filter by code: empty or "0" any, womenCode "f", menCode "m" */
    private static Predicate<User> genderType(String code, String womenCode, String menCode) {
        if (womenCode.equals(code)) {
            return u -> "f".equalsIgnoreCase(u.gender);
        }
        return menCode.equals(code) ? u -> "m".equalsIgnoreCase(u.gender) : u -> true;
    }

    private static User other(ApiRequest r, String field) throws ApiFailure {
        User u = r.server.accounts.users.get(r.required(field));
        if (u == null) {
            throw new ApiFailure(NOT_FOUND, "该用户不存在");
        }
        return u;
    }

    private static Map<String, Object> feed(ApiRequest r) throws ApiFailure {
        Map<String, Object> feed = r.server.store.find("feeds", "id", r.required("feedId"));
        if (feed == null) {
            throw new ApiFailure(NOT_FOUND, "该动态不存在");
        }
        return feed;
    }

    /** ids of the users that userId follows */
    private static List<String> following(ApiRequest r, String userId) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> f : r.server.store.where("follows", "userId", userId)) {
            ids.add(String.valueOf(f.get("targetId")));
        }
        return ids;
    }

    /** ids of the users following userId */
    private static List<String> fans(ApiRequest r, String userId) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> f : r.server.store.where("follows", "targetId", userId)) {
            ids.add(String.valueOf(f.get("userId")));
        }
        return ids;
    }

    /** how far u's last location is from the signed-in asker's, MAX_VALUE when either is unknown */
    private static double km(ApiRequest r, User u) {
        Session session = r.session();
        User me = session == null || session.userId == null ? null : r.server.accounts.users.get(session.userId);
        return me == null || u == null ? Double.MAX_VALUE : DiscoverOps.km(me, u.extra);
    }

    private static boolean blocked(ApiRequest r, String userId, String targetId) {
        User user = r.server.accounts.users.get(userId);
        return user != null && MessageOps.blacklist(user).contains(targetId);
    }

    /** a strictly increasing clock, so feeds and comments posted in one millisecond keep their order */
    private static long nextTime(ApiRequest r) {
        long now = System.currentTimeMillis();
        long last = 0;
        for (Map<String, Object> f : r.server.store.table("feeds")) {
            last = Math.max(last, (Long) f.get("time"));
        }
        for (Map<String, Object> c : r.server.store.table("feedComments")) {
            last = Math.max(last, (Long) c.get("time"));
        }
        return Math.max(now, last + 1);
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing((Map<String, Object> f) -> (Long) f.get("time")).reversed());
        return sorted;
    }

    private static String timeLine(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        return minutes < 60 ? minutes + "分钟前" : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> feedJson(ApiRequest r, Map<String, Object> feed, User me) {
        User author = r.server.accounts.users.get(feed.get("userId"));
        List<String> likers = (List<String>) feed.get("likerIds");
        Map<String, Object> mood = new LinkedHashMap<>();
        mood.put("content", feed.get("content"));
        mood.put("picList", feed.get("pics"));
        mood.put("picHDList", feed.get("pics"));
        mood.put("masterId", author.id);
        mood.put("masterNick", author.nick);
        mood.put("masterIcon", author.avatar);
        mood.put("masterLevel", String.valueOf(author.level()));
        Map<String, Object> appear = new LinkedHashMap<>(mood);
        appear.keySet().removeAll(java.util.Arrays.asList("content", "picList", "picHDList"));
        appear.put("masterGender", author.gender);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("type", "0");
        row.put("feedId", feed.get("id"));
        row.put("timestamp", String.valueOf(feed.get("time")));
        row.put("timeLine", timeLine((Long) feed.get("time")));
        row.put("likes", String.valueOf(likers.size()));
        row.put("comments", String.valueOf(r.server.store.where("feedComments", "feedId", feed.get("id")).size()));
        row.put("isLike", yesNo(likers.contains(me.id)));
        row.put("forbidWakeUp", "NO");
        row.put("distance", DiscoverOps.distance(km(r, author)));
        row.put("mood", mood);
        row.put("appearItem", appear);
        return row;
    }

    private static String ringId(Map<String, Object> ring) {
        return String.valueOf(ring.containsKey("ringId") ? ring.get("ringId") : ring.get("id"));
    }

    private static Map<String, Object> ringJson(ApiRequest r, Map<String, Object> ring) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ringId", ringId(ring));
        row.put("ringUrl", ring.get("ringUrl"));
        row.put("ringCover", ring.get("coverUrl"));
        row.put("ringComment", orEmpty((String) ring.get("text")));
        row.put("ringVersionNeo", ring.get("type"));
        row.put("price", String.valueOf(ring.getOrDefault("price", "0")));
        User owner = r.server.accounts.users.get(String.valueOf(ring.get("ownerId")));
        return owner == null ? row : generator(r, owner, row);
    }

    private static Map<String, Object> generator(ApiRequest r, User u, Map<String, Object> row) {
        row.put("ringGeneratorUserId", u.id);
        row.put("ringGeneratorNick", u.nick);
        row.put("ringGeneratorIcon", u.avatar);
        row.put("ringGeneratorGender", u.gender);
        row.put("ringGeneratorLevel", String.valueOf(u.level()));
        return row;
    }

    /** the user's public rings ("pt"; also rings with no type), newest first */
    private static List<Object> ringsOf(ApiRequest r, User u) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> ring : r.server.store.where("rings", "ownerId", u.id)) {
            if (ring.get("type") == null || "pt".equals(ring.get("type"))) {
                rows.add(0, ringJson(r, ring));
            }
        }
        return rows;
    }

    /** public rings whose text or publisher's nick has the keyword */
    private static List<Object> ringsMatching(ApiRequest r, String keyword) throws ApiFailure {
        Predicate<User> owners = nameMatches(keyword);
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> ring : r.server.store.table("rings")) {
            User owner = r.server.accounts.users.get(String.valueOf(ring.get("ownerId")));
            boolean textHit = orEmpty((String) ring.get("text")).toLowerCase(Locale.ROOT).contains(k);
            if ((ring.get("type") == null || "pt".equals(ring.get("type"))) && (textHit || owner != null && owners.test(owner))) {
                rows.add(ringJson(r, ring));
            }
        }
        return rows;
    }

    private static Map<String, Object> abridged(ApiRequest r, User u) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("nsId", u.id);
        p.put("nick", u.nick);
        p.put("avatar", u.avatar);
        p.put("gender", u.gender);
        p.put("level", String.valueOf(u.level()));
        p.put("wakeupNo", String.valueOf(AlarmOps.wakeups(r, u)));
        try {
            p.put("inBlackList", yesNo(blocked(r, r.user().id, u.id)));
        } catch (ApiFailure signedOut) {
            p.put("inBlackList", "NO");
        }
        return p;
    }

    /** the rows of PopularItemModel / NearByUserItemModel */
    private static List<Object> popular(ApiRequest r, List<User> list) {
        List<Object> rows = new ArrayList<>();
        for (User u : list) {
            Map<String, Object> row = follower(u);
            row.put("userGender", u.gender);
            row.put("followers", String.valueOf(fans(r, u.id).size()));
            row.put("praise", "0");
            row.put("alarms", "0");
            row.put("distance", DiscoverOps.distance(km(r, u)));
            rows.add(row);
        }
        return rows;
    }

    /** the rows of FansModel / FollowModel */
    private static Map<String, Object> follower(User u) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", u.id);
        row.put("userNick", u.nick);
        row.put("userIcon", u.avatar);
        row.put("userLevel", String.valueOf(u.level()));
        row.put("userMood", u.signature);
        row.put("mood", u.signature);
        row.put("gender", u.gender);
        return row;
    }

    /** one page of rows under key, with pageNo, pageSize and totalPage */
    private static Map<String, Object> page(ApiRequest r, String key, List<?> rows, int defaultSize) {
        String size = r.param("pageSize") == null || r.param("pageSize").isEmpty() ? String.valueOf(defaultSize) : r.param("pageSize");
        String no = r.param("pageNo") == null || r.param("pageNo").isEmpty() ? "1" : r.param("pageNo");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("pageNo", no);
        reply.put("pageSize", size);
        reply.put("totalPage", String.valueOf((rows.size() + Integer.parseInt(size) - 1) / Integer.parseInt(size)));
        reply.put(key, Store.page(rows, no, size));
        return reply;
    }

    private static String yesNo(boolean value) {
        return value ? "YES" : "NO";
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
