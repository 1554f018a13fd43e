// Stand-in for the app's backend: the onboarding guides (random rings, the first alarm, the first
// custom-ring order) and the fiji_* wake requests (discover strangers, ask to be woken, wake by a
// phone call), answered from the server's state.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tables: "awakes" (id, userId, wish, awakeDate "yyyy-MM-dd HH:mm:ss", bounty, timestamp, location),
 * "prices" (id, day, nb), and the shared "rings", "alarms" and "orders". Per user (User.extra):
 * "location" (the "lat,lng" public param), "telAwake" (YES/NO), "orderRingToken", "discoverSeenAt".
 */
final class DiscoverOps {
    static final String NOT_ENOUGH_COINS = "318";
    static final String AWAKE_PENDING = "406";
    /** the flowers a first wake request gets as its bounty */
    private static final int FIRST_BOUNTY = 100;
    private static final int PAGE = 12;
    private static final AtomicLong CLOCK = new AtomicLong();
    private static final Random RANDOM = new Random();

    private DiscoverOps() {
    }

    static void register(BackendServer s) {
        s.on("guideRandomPublicRing", r -> randomRings(r, "pt", false));
        s.on("guideRandomCustomRing", DiscoverOps::guideCustom);
        s.on("updateAlarm", DiscoverOps::updateAlarm);
        s.on("payOrder2", DiscoverOps::payOrder2);
        s.on("fiji_discoverStranger", DiscoverOps::discoverStranger);
        s.on("fiji_fetchNewStranger", DiscoverOps::fetchNewStranger);
        s.on("fiji_queryAwake", DiscoverOps::queryAwake);
        s.on("fiji_pubAwake", DiscoverOps::pubAwake);
        s.on("fiji_telAwakeSwitch", r -> reply("on", telAwake(r.user())));
        s.on("fiji_setTelAwakeSwitch", DiscoverOps::setTelAwake);
    }

    // ---------------------------------------------------------------- guides

    /** up to 9 rings of the type (or of owners taking custom orders) in random order, never the asker's own */
    private static Map<String, Object> randomRings(ApiRequest r, String type, boolean customOwners) throws ApiFailure {
        User me = currentOrNull(r);
        List<Map<String, Object>> rings = new ArrayList<>();
        for (Map<String, Object> row : r.server.store.table("rings")) {
            User owner = r.server.accounts.users.get(String.valueOf(row.get("ownerId")));
            boolean fits = customOwners ? owner != null && "YES".equalsIgnoreCase(owner.ringCustomSwitch)
                    : type.equals(row.get("type"));
            if (fits && (me == null || owner != me)) {
                rings.add(row);
            }
        }
        Collections.shuffle(rings, RANDOM);
        List<Object> list = new ArrayList<>();
        StringBuilder digest = new StringBuilder();
        for (Map<String, Object> row : rings.subList(0, Math.min(9, rings.size()))) {
            list.add(ringJson(r, row));
            digest.append(digest.length() == 0 ? "" : "-").append(row.get("id"));
        }
        Map<String, Object> reply = reply("ringList", list);
        reply.put("randomDigest", digest.toString());
        return reply;
    }

    /** random rings of goddesses who take custom orders, with the price of a first order and an order token */
    private static Map<String, Object> guideCustom(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> reply = randomRings(r, null, true);
        Map<String, Object> price = r.server.store.find("prices", "id", "guide");
        if (price == null) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", "guide");
            row.put("day", "7");
            row.put("nb", "10");
            price = r.server.store.insert("prices", row);
        }
        Map<String, Object> priceItem = new LinkedHashMap<>();
        priceItem.put("priceId", price.get("id"));
        priceItem.put("day", price.get("day"));
        priceItem.put("nb", price.get("nb"));
        priceItem.put("sale", "");
        String token = r.server.store.newId() + "-" + user.id;
        user.extra.put("orderRingToken", token);
        reply.put("priceItem", priceItem);
        reply.put("orderRingToken", token);
        reply.put("balance", String.valueOf(user.balance));
        reply.put("ringVersionCode", "3");
        reply.put("tips", "选一位女神，填上你的昵称，她会录一段专属铃声叫你起床");
        return reply;
    }

    /** saves the posted alarms (new ones get an id) and answers their ids in the order sent */
    private static Map<String, Object> updateAlarm(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> alarms = new Gson().fromJson(r.required("alarmList"),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> alarm : alarms) {
            Object id = alarm.get("alarmId");
            Map<String, Object> row = id == null ? null : r.server.store.find("alarms", "id", id);
            if (row == null || !user.id.equals(row.get("userId"))) {
                alarm.remove("alarmId");
                alarm.put("userId", user.id);
                row = r.server.store.insert("alarms", alarm);
            } else {
                row.putAll(alarm);
            }
            row.put("alarmId", row.get("id"));
            ids.add(row.get("id"));
        }
        Map<String, Object> reply = reply("alarmIdList", ids);
        reply.put("alarmListDigest", String.valueOf(r.server.store.where("alarms", "userId", user.id).hashCode()));
        return reply;
    }

    /**
     * pays a custom-ring order with coins to a seller taking custom orders (the ring's owner, or nsId): the price
     * (a guide price or the custom-ring catalogue's) must exist and the balance cover it (else 318). The order is a
     * ring sale in CoinOps' shape, type "dz", waiting ("10") for the seller to record it (RingOps).
     */
    private static Map<String, Object> payOrder2(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String ringId = first(r.param("ringId"), "");
        Map<String, Object> ring = ringId.isEmpty() ? null : r.server.store.find("rings", "id", ringId);
        String priceId = r.required("priceId");
        Map<String, Object> price = r.server.store.find("prices", "id", priceId);
        price = price != null ? price : RingOps.price(priceId);
        User seller = r.server.accounts.users.get(ring != null ? String.valueOf(ring.get("ownerId")) : first(r.param("nsId"), ""));
        if ((ring == null && !ringId.isEmpty()) || seller == null || price == null) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "铃声或价格不存在");
        }
        if (seller == user || !"YES".equalsIgnoreCase(seller.ringCustomSwitch)) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "TA暂未开通定制铃声");
        }
        String token = r.param("orderRingToken");
        Object issued = user.extra.get("orderRingToken");
        if (token != null && !token.isEmpty() && issued != null && !issued.equals(token)) {
            throw new ApiFailure(ApiFailure.TOKEN_EXPIRED, "订单已过期，请重新下单");
        }
        int cost = Integer.parseInt(String.valueOf(price.get("nb")));
        if (user.balance < cost) {
            throw new ApiFailure(NOT_ENOUGH_COINS, "女神币不足，请先充值");
        }
        user.balance -= cost;
        seller.balance += cost;
        user.extra.remove("orderRingToken");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("kind", "ring");
        order.put("type", "dz");
        order.put("userId", user.id);
        order.put("sellerId", seller.id);
        order.put("ringId", ring == null ? "" : ring.get("id"));
        order.put("priceId", priceId);
        order.put("days", String.valueOf(price.get("day")));
        order.put("nb", String.valueOf(cost));
        order.put("content", first(r.param("content"), r.param("nick")));
        order.put("status", "10");
        order.put("time", RingOps.now());
        order = r.server.store.insert("orders", order);
        Map<String, Object> reply = reply("orderNo", order.get("id"));
        reply.put("balance", String.valueOf(user.balance));
        return reply;
    }

    // ---------------------------------------------------------------- wake requests

    /** the open wake requests of others, newest first ("t") or nearest first ("d"), filtered by sex */
    private static Map<String, Object> discoverStranger(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String[] filter = first(r.param("filter"), "t,a").split(",");
        boolean byDistance = "d".equals(filter[0]);
        List<Map<String, Object>> rows = openAwakes(r, user, filter.length > 1 ? filter[1] : "a");
        String before = r.param("timestamp");
        List<Map<String, Object>> page;
        if (byDistance) {
            rows.sort((a, b) -> Double.compare(km(user, a), km(user, b)));
            page = Store.page(rows, first(r.param("pageNo"), "1"), String.valueOf(PAGE));
        } else {
            page = new ArrayList<>();
            boolean older = "old".equals(r.param("direction")) && before != null && !before.isEmpty();
            for (Map<String, Object> row : rows) {
                if (page.size() < PAGE && (!older || number(row.get("timestamp")) < number(before))) {
                    page.add(row);
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : page) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type", "0");
            item.put("stranger", stranger(r, user, row));
            list.add(item);
        }
        user.extra.put("discoverSeenAt", CLOCK.get());
        return reply("discoveryList", list);
    }

    /** the requests published since the asker last loaded the list (newer than latestTimestamp when given) */
    private static Map<String, Object> fetchNewStranger(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String[] filter = first(r.param("filter"), "t,a").split(",");
        long seen = Math.max(number(user.extra.get("discoverSeenAt")), number(r.param("latestTimestamp")));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : openAwakes(r, user, filter.length > 1 ? filter[1] : "a")) {
            if (number(row.get("timestamp")) > seen) {
                list.add(stranger(r, user, row));
            }
        }
        return reply("strangerList", list);
    }

    /** whether the user may publish a wake request now, with what the publish screen needs */
    private static Map<String, Object> queryAwake(ApiRequest r) throws ApiFailure {
        User user = r.user();
        boolean pending = ownOpenAwake(r, user) != null;
        boolean first = r.server.store.where("awakes", "userId", user.id).isEmpty();
        Map<String, Object> reply = reply("moveOn", pending ? "NO" : "YES");
        reply.put("isFirstPub", first ? "YES" : "NO");
        reply.put("tips", pending ? "你的求叫醒还在等待中，等小伙伴叫醒你吧" : "发布求叫醒，让小伙伴录一段铃声叫你起床");
        reply.put("firstBountyTips", "首次发布求叫醒，送你" + FIRST_BOUNTY + "朵花作为悬赏，小伙伴更愿意叫醒你");
        long seen = number(user.extra.get("discoverSeenAt"));
        boolean fresh = false;
        for (Map<String, Object> row : openAwakes(r, user, "a")) {
            fresh |= number(row.get("timestamp")) > seen;
        }
        reply.put("refresh", fresh ? "YES" : "NO");
        reply.put("wishPlaceHolder", "留下你想让别人叫醒你的理由");
        reply.put("bountyPlaceHolder", "悬赏发布，可以让小伙伴对你更有兴趣，获得铃音的几率大大增加！");
        List<Map<String, Object>> mine = r.server.store.where("awakes", "userId", user.id);
        reply.put("bounty", first ? String.valueOf(FIRST_BOUNTY) : String.valueOf(mine.get(mine.size() - 1).get("bounty")));
        reply.put("balance", String.valueOf(user.balance));
        reply.put("timeRange", timeRanges());
        return reply;
    }

    /** publishes a wake request; the bounty (5..10000 flowers) comes out of the balance, a first one is given */
    private static Map<String, Object> pubAwake(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String wish = r.required("wish");
        String awakeDate = r.required("awakeDate");
        try {
            if (dateFormat().parse(awakeDate).getTime() <= System.currentTimeMillis()) {
                throw new ApiFailure(ApiFailure.MISSING_FIELD, "叫醒时间已经过去了");
            }
        } catch (ParseException e) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "参数格式错误：awakeDate");
        }
        if (ownOpenAwake(r, user) != null) {
            throw new ApiFailure(AWAKE_PENDING, "你已经发布了求叫醒");
        }
        boolean first = r.server.store.where("awakes", "userId", user.id).isEmpty();
        int bounty = (int) number(r.param("bounty"));
        if (bounty != 0 && (bounty < 5 || bounty > 10000)) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "悬赏鲜花为5到10000朵");
        }
        int gift = first ? FIRST_BOUNTY : 0;
        if (user.balance + gift < bounty) {
            throw new ApiFailure(NOT_ENOUGH_COINS, "拥有鲜花不足喔，立刻充值吧");
        }
        user.balance += gift - bounty;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", user.id);
        row.put("alarmId", first(r.param("alarmId"), ""));
        row.put("wish", wish);
        row.put("awakeDate", awakeDate);
        row.put("bounty", String.valueOf(bounty));
        row.put("timestamp", tick());
        row.put("location", first(r.param("location"), String.valueOf(user.extra.getOrDefault("location", ""))));
        r.server.store.insert("awakes", row);
        Map<String, Object> reply = reply("tips", "求叫醒已发布");
        reply.put("bountyTips", bounty > 0 ? "悬赏" + bounty + "朵花，叫醒你的小伙伴将获得它们" : "");
        return reply;
    }

    /** turning the phone-call wake on needs a bound mobile: without one the answer asks to bind and it stays off */
    private static Map<String, Object> setTelAwake(ApiRequest r) throws ApiFailure {
        User user = r.user();
        boolean on = "YES".equalsIgnoreCase(r.required("on"));
        boolean unbound = user.mobile == null || user.mobile.isEmpty();
        if (!(on && unbound)) {
            user.extra.put("telAwake", on ? "YES" : "NO");
        }
        Map<String, Object> reply = reply("bindMobile", on && unbound ? "YES" : "NO");
        reply.put("on", telAwake(user));
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private static String telAwake(User user) {
        return String.valueOf(user.extra.getOrDefault("telAwake", "NO"));
    }

    /** others' requests whose wake time is still ahead, of the sex ("a" all), newest first */
    private static List<Map<String, Object>> openAwakes(ApiRequest r, User me, String sex) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : r.server.store.table("awakes")) {
            User owner = r.server.accounts.users.get(String.valueOf(row.get("userId")));
            if (owner != null && owner != me && isOpen(row) && ("a".equals(sex) || sex.equalsIgnoreCase(owner.gender))) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(number(b.get("timestamp")), number(a.get("timestamp"))));
        return rows;
    }

    private static Map<String, Object> ownOpenAwake(ApiRequest r, User user) {
        for (Map<String, Object> row : r.server.store.where("awakes", "userId", user.id)) {
            if (isOpen(row)) {
                return row;
            }
        }
        return null;
    }

    private static boolean isOpen(Map<String, Object> row) {
        try {
            return dateFormat().parse(String.valueOf(row.get("awakeDate"))).getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    private static Map<String, Object> stranger(ApiRequest r, User me, Map<String, Object> row) {
        User owner = r.server.accounts.users.get(String.valueOf(row.get("userId")));
        Map<String, Object> user = new LinkedHashMap<>(AccountOps.profile(r, owner));
        user.put("distance", distance(km(me, row)));
        user.put("activeTime", minutesAgo(number(row.get("timestamp"))));
        user.put("awakeId", row.get("id"));
        user.put("awakeDate", row.get("awakeDate"));
        user.put("bounty", row.get("bounty"));
        user.put("wish", row.get("wish"));
        Map<String, Object> stranger = new LinkedHashMap<>();
        stranger.put("timestamp", String.valueOf(row.get("timestamp")));
        stranger.put("user", user);
        return stranger;
    }

    /** the distance as the lists show it ("350米", "2.7km"), empty when unknown */
    static String distance(double km) {
        return km == Double.MAX_VALUE ? "" : km < 1 ? Math.round(km * 1000) + "米" : String.format(java.util.Locale.US, "%.1fkm", km);
    }

    /** great-circle distance in km between the asker's last location and the request's, MAX_VALUE when unknown */
    static double km(User me, Map<String, Object> row) {
        double[] a = latLng(me.extra.get("location"));
        double[] b = latLng(row.get("location"));
        if (a == null || b == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static double[] latLng(Object location) {
        String[] parts = location == null ? new String[0] : String.valueOf(location).split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** keeps the device's location (the "lat,lng" public param) as the user's last one */
    static void remember(ApiRequest r, User user) {
        if (r.param("location") != null && !r.param("location").isEmpty()) {
            user.extra.put("location", r.param("location"));
        }
    }

    /** the days a wake can be asked for: the rest of today, tomorrow and the day after, mornings 05–11 */
    private static List<Object> timeRanges() {
        List<Object> ranges = new ArrayList<>();
        int nextHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
        for (int day = 0; day < 3; day++) {
            int from = day == 0 ? Math.max(5, nextHour) : 5;
            if (from <= 11) {
                Map<String, Object> range = new LinkedHashMap<>();
                range.put("sinceToday", String.valueOf(day));
                range.put("from", String.format("%02d:00", from));
                range.put("to", "11:00");
                ranges.add(range);
            }
        }
        return ranges;
    }

    private static Map<String, Object> ringJson(ApiRequest r, Map<String, Object> row) {
        User owner = r.server.accounts.users.get(String.valueOf(row.get("ownerId")));
        String url = String.valueOf(row.getOrDefault("ringUrl", ""));
        Map<String, Object> ring = new LinkedHashMap<>();
        ring.put("ringId", row.get("id"));
        ring.put("ringUrl", url);
        ring.put("ringCover", row.getOrDefault("coverUrl", ""));
        ring.put("ringType", row.getOrDefault("ringType", url.endsWith(".mp4") ? "0" : "1"));
        ring.put("ringComment", row.getOrDefault("text", ""));
        ring.put("ringGeneratorUserId", row.get("ownerId"));
        ring.put("ringGeneratorNick", owner == null ? "" : owner.nick);
        ring.put("ringGeneratorIcon", owner == null ? "" : owner.avatar);
        ring.put("ringGeneratorGender", owner == null ? "" : owner.gender);
        ring.put("ringGeneratorLevel", owner == null ? "1" : String.valueOf(owner.level()));
        return ring;
    }

    private static User currentOrNull(ApiRequest r) {
        Session session = r.session();
        return session == null || session.userId == null ? null : r.server.accounts.users.get(session.userId);
    }

    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private static String minutesAgo(long timestamp) {
        long minutes = Math.max(0, (System.currentTimeMillis() - timestamp) / 60000);
        return minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
    }

    /** a strictly increasing clock in ms, so requests published in one ms still page apart */
    private static String tick() {
        return String.valueOf(CLOCK.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
    }

    private static long number(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String first(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static Map<String, Object> reply(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(key, value);
        return reply;
    }
}
