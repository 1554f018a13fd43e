// Stand-in for the app's backend: rings — upload and publish (public pt, private sm, custom dz, wake df),
// my released rings, rings I own and unlock with coins, custom-ring service and orders, wake permissions,
// a ring's detail with praises and comments.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Tables and row keys used here:
 * <ul>
 * <li>"rings": id (ringId), ownerId, digest (the client's ringDigest), type (ringVersionNeo: pt public,
 * sm private with price, dz custom order, df wake-up for given users), ringType ("0" video, "1" audio),
 * ringUrl, coverUrl (served back by URL), text (ringComment), price (coins, sm/dz), buyerIds
 * (List of user ids the ring is meant for: sm buyers, the df target, the dz buyer), orderNo (dz),
 * published (true once uploadRing2/uploadRing named its kind), time (ms), praisedBy (List of user ids).</li>
 * <li>"ringComments": id, ringId, userId, content, time, targetUserId, targetCommentId.</li>
 * <li>"belongs" (rings a user owns): id (the ringInstance), userId, ringId, locked ("YES" until paid), time.</li>
 * <li>"orders" (CoinOps' shape of a ring sale): id (orderNo), kind "ring" once paid (an unlock waiting for
 * payment has none yet), type ("unlock" or "dz"), userId (the buyer), sellerId, ringId, nb (coins), status
 * ("10" waiting, "100" done), token (orderRingToken of an unlock), content and days (dz),
 * time ("yyyy-MM-dd HH:mm:ss", when paid). A dz order is paid with payOrder2 (DiscoverOps).</li>
 * <li>"follows": userId follows targetId (the target's fans are its rows by targetId).</li>
 * <li>User.extra "customRingPriceId": the price chosen for the custom-ring service.</li>
 * </ul>
 */
final class RingOps {
    /** price catalogue of custom rings and private rings: priceId, coins, days */
    private static final String[][] PRICES = {{"1", "10", "7"}, {"2", "30", "30"}, {"3", "100", "365"}};
    /** coins to unlock a public ring that carries no price */
    private static final int UNLOCK_NB = 10;
    /** wake-up rings one user may receive per day */
    static final int WAKE_LIMIT = 3;
    /** public wake rings one user may broadcast per day */
    static final int BROADCAST_LIMIT = 3;

    private RingOps() {
    }

    static void register(BackendServer s) {
        s.on("uploadConverFile", RingOps::uploadCover);
        s.on("uploadRingFile", RingOps::uploadRingFile);
        s.on("uploadRing2", RingOps::uploadRing);
        s.on("uploadRing", RingOps::uploadRing);
        s.on("queryPriceList", r -> reply("priceList", priceList()));
        s.on("xhh_pub", RingOps::pub);
        s.on("delRing", RingOps::delRing);
        s.on("xhh_belongRings", RingOps::belongRings);
        s.on("xhh_belongToMe", RingOps::belongToMe);
        s.on("xhh_abandon", RingOps::abandon);
        s.on("xhh_unlock", RingOps::unlock);
        s.on("xhh_payOrder", RingOps::payOrder);
        s.on("queryChargeList", RingOps::chargeList);
        s.on("customRingSwitch", RingOps::customSwitch);
        s.on("setCustomRingSwitch", RingOps::setCustomSwitch);
        s.on("xhh_pending", RingOps::pending);
        s.on("requireCustomRing", RingOps::customRings);
        s.on("orderRing2", RingOps::orderRing);
        s.on("wakeupSomebodyPermission", RingOps::wakePermission);
        s.on("wakeupBoardcastPermission", RingOps::broadcastPermission);
        s.on("xhh_ringDetail", RingOps::detail);
        s.on("queryRingDetail", RingOps::detail);
        s.on("queryRateList", RingOps::rateList);
        s.on("praiseRing", RingOps::praise);
        s.on("updateRingComment", RingOps::comment);
        s.on("deleteRingComment", RingOps::deleteComment);
        s.on("searchFans", RingOps::searchFans);
    }

    // ---- upload and publish

    /** the ring the client names by its digest, created on the first of its uploads */
    private static Map<String, Object> ringByDigest(ApiRequest r, User user, String digest) {
        for (Map<String, Object> ring : r.server.store.where("rings", "digest", digest)) {
            if (user.id.equals(ring.get("ownerId"))) {
                return ring;
            }
        }
        Map<String, Object> ring = new LinkedHashMap<>();
        ring.put("ownerId", user.id);
        ring.put("digest", digest);
        ring.put("ringUrl", "");
        ring.put("coverUrl", "");
        ring.put("text", "");
        ring.put("price", "0");
        ring.put("buyerIds", new ArrayList<String>());
        ring.put("published", false);
        ring.put("time", System.currentTimeMillis());
        ring.put("praisedBy", new ArrayList<String>());
        return r.server.store.insert("rings", ring);
    }

    private static Map<String, Object> uploadCover(ApiRequest r) throws ApiFailure {
        return uploadPart(r, "img", "converDigest", "coverUrl", "封面上传失败");
    }

    private static Map<String, Object> uploadRingFile(ApiRequest r) throws ApiFailure {
        return uploadPart(r, "ring", "ringDigest", "ringUrl", "铃音文件上传失败");
    }

    /** keeps the file uploaded as field under key of the ring the digest names, and answers its URL under key */
    private static Map<String, Object> uploadPart(ApiRequest r, String field, String digest, String key, String memo)
            throws ApiFailure {
        User user = r.user();
        String url = r.saveUpload(field);
        if (url == null) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, memo);
        }
        ringByDigest(r, user, r.required(digest)).put(key, url);
        return reply(key, url);
    }

    /** uploadRing2 (and the older uploadRing): the ring's kind, text, price and who it is for */
    private static Map<String, Object> uploadRing(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String type = r.param("ringVersionNeo");
        int price = number(r.param("price"));
        if (type == null) { // uploadRing: a price makes it private
            type = price > 0 ? "sm" : "pt";
        }
        List<String> buyers = ids(r.param("buyerIds"));
        if (!Arrays.asList("pt", "sm", "dz", "df").contains(type)) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "铃音类型错误");
        }
        if ("sm".equals(type)) {
            if (price <= 0) {
                throw new ApiFailure(ApiFailure.MISSING_FIELD, "请设置价格");
            }
            if ("yes".equals(r.param("toAll"))) {
                buyers.clear();
                for (Map<String, Object> follow : r.server.store.where("follows", "targetId", user.id)) {
                    buyers.add(String.valueOf(follow.get("userId")));
                }
            }
            if (buyers.isEmpty() && !"uploadRing".equals(r.param("operationType"))) {
                throw new ApiFailure(ApiFailure.MISSING_FIELD, "请选择粉丝");
            }
        }
        if ("df".equals(type) && (buyers.isEmpty() || r.server.accounts.users.get(buyers.get(0)) == null)) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "请选择要叫醒的人");
        }
        Map<String, Object> order = null;
        if ("dz".equals(type)) {
            order = r.server.store.find("orders", "id", r.required("ringInstance"));
            if (order == null || !"dz".equals(order.get("type")) || !user.id.equals(order.get("sellerId"))
                    || !"10".equals(order.get("status"))) {
                throw new ApiFailure(ApiFailure.MISSING_FIELD, "订单不存在或已完成");
            }
            buyers = new ArrayList<>(Collections.singletonList(String.valueOf(order.get("userId"))));
            price = number(String.valueOf(order.get("nb")));
        }
        Map<String, Object> ring = ringByDigest(r, user, r.required("ringDigest"));
        ring.put("type", type);
        ring.put("ringType", "1".equals(r.param("ringType")) ? "1" : "0");
        ring.put("text", AccountOps.orEmpty(r.param("ringComment")));
        ring.put("price", String.valueOf(price));
        ring.put("buyerIds", buyers);
        ring.put("published", true);
        ring.put("time", System.currentTimeMillis());
        if (order != null) {
            ring.put("orderNo", order.get("id"));
            order.put("status", "100");
            order.put("ringId", ring.get("id"));
        }
        // private and custom rings go to their buyers: locked until paid (sm) or already paid (dz)
        if ("sm".equals(type) || "dz".equals(type)) {
            for (String buyer : buyers) {
                Map<String, Object> belong = new LinkedHashMap<>();
                belong.put("userId", buyer);
                belong.put("ringId", ring.get("id"));
                belong.put("locked", "sm".equals(type) ? "YES" : "NO");
                belong.put("time", System.currentTimeMillis());
                r.server.store.insert("belongs", belong);
            }
        }
        return reply("ringId", ring.get("id"));
    }

    // ---- my rings

    private static Map<String, Object> pub(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> ring : r.server.store.where("rings", "ownerId", user.id)) {
            if (Boolean.TRUE.equals(ring.get("published"))) {
                mine.add(0, ring);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> ring : Store.page(mine, r.param("pageNo"), r.param("pageSize"))) {
            list.add(pubItem(r, ring, null, user));
        }
        Map<String, Object> reply = reply("pubList", list);
        int pending = pendingOrders(r, user).size();
        reply.put("pendingNo", pending > 0 ? String.valueOf(pending) : "");
        return reply;
    }

    private static Map<String, Object> delRing(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> ring = ownRing(r, user);
        r.server.store.table("rings").remove(ring);
        r.server.store.table("belongs").removeIf(b -> ring.get("id").equals(b.get("ringId")));
        r.server.store.table("ringComments").removeIf(c -> ring.get("id").equals(c.get("ringId")));
        return reply("ringId", ring.get("id"));
    }

    private static Map<String, Object> belongRings(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> belongs = new ArrayList<>(r.server.store.where("belongs", "userId", user.id));
        Collections.reverse(belongs);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> belong : Store.page(belongs, r.param("pageNo"), r.param("pageSize"))) {
            Map<String, Object> ring = r.server.store.find("rings", "id", belong.get("ringId"));
            if (ring != null) {
                list.add(pubItem(r, ring, belong, user));
            }
        }
        return reply("ringList", list);
    }

    /** makes a public ring mine (a private ring only for its buyers, and locked until paid) */
    private static Map<String, Object> belongToMe(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> ring = ring(r, r.required("ringId"));
        Map<String, Object> belong = belong(r, user, ring);
        if (belong == null) {
            String type = String.valueOf(ring.get("type"));
            if (!"pt".equals(type) && !buyers(ring).contains(user.id)) {
                throw new ApiFailure(ApiFailure.MISSING_FIELD, "这是别人的专属铃声");
            }
            belong = new LinkedHashMap<>();
            belong.put("userId", user.id);
            belong.put("ringId", ring.get("id"));
            belong.put("locked", "sm".equals(type) ? "YES" : "NO");
            belong.put("time", System.currentTimeMillis());
            belong = r.server.store.insert("belongs", belong);
        }
        return reply("ringInstance", belong.get("id"));
    }

    private static Map<String, Object> abandon(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> belong = r.server.store.find("belongs", "id", r.required("ringInstance"));
        if (belong == null || !user.id.equals(belong.get("userId"))) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "你没有这个专属铃声");
        }
        r.server.store.table("belongs").remove(belong);
        return reply("ringInstance", belong.get("id"));
    }

    // ---- unlock with coins

    /** starts an unlock: an order waiting for payment, named by its token, at the ring's price */
    private static Map<String, Object> unlock(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> ring = ring(r, r.required("ringId"));
        Map<String, Object> belong = belong(r, user, ring);
        if (user.id.equals(ring.get("ownerId")) || belong != null && "NO".equals(belong.get("locked"))) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "该铃声已解锁");
        }
        int nb = number(String.valueOf(ring.get("price")));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("type", "unlock");
        order.put("userId", user.id);
        order.put("sellerId", ring.get("ownerId"));
        order.put("ringId", ring.get("id"));
        order.put("nb", String.valueOf(nb > 0 ? nb : UNLOCK_NB));
        order.put("status", "10");
        order.put("token", UUID.randomUUID().toString());
        order = r.server.store.insert("orders", order);
        Map<String, Object> price = new LinkedHashMap<>();
        price.put("priceId", order.get("id"));
        price.put("nb", order.get("nb"));
        price.put("day", "");
        price.put("sale", "");
        Map<String, Object> reply = reply("price", price);
        reply.put("orderRingToken", order.get("token"));
        return reply;
    }

    /** pays an unlock from the balance; too few coins answers 318 */
    private static Map<String, Object> payOrder(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> order = r.server.store.find("orders", "token", r.required("orderRingToken"));
        if (order == null || !user.id.equals(order.get("userId")) || !"10".equals(order.get("status"))
                || !String.valueOf(order.get("ringId")).equals(r.required("ringId"))) {
            throw new ApiFailure(ApiFailure.TOKEN_EXPIRED, "订单已失效，请重新解锁");
        }
        Map<String, Object> ring = ring(r, String.valueOf(order.get("ringId")));
        int nb = number(String.valueOf(order.get("nb")));
        if (user.balance < nb) {
            throw new ApiFailure("318", "神币不足，请先充值");
        }
        user.balance -= nb;
        User seller = r.server.accounts.users.get(String.valueOf(order.get("sellerId")));
        if (seller != null) {
            seller.balance += nb;
        }
        order.put("status", "100");
        order.put("kind", "ring");
        order.put("time", now());
        Map<String, Object> belong = belong(r, user, ring);
        if (belong == null) {
            belong = new LinkedHashMap<>();
            belong.put("userId", user.id);
            belong.put("ringId", ring.get("id"));
            belong.put("time", System.currentTimeMillis());
            belong = r.server.store.insert("belongs", belong);
        }
        belong.put("locked", "NO");
        return reply("balance", String.valueOf(user.balance));
    }

    /** the rings I paid for (ring sales to me), newest first */
    private static Map<String, Object> chargeList(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> order : r.server.store.where("orders", "userId", user.id)) {
            if ("ring".equals(order.get("kind")) && r.server.store.find("rings", "id", order.get("ringId")) != null) {
                mine.add(0, order);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> order : Store.page(mine, r.param("pageNo"), r.param("pageSize"))) {
            Map<String, Object> ring = r.server.store.find("rings", "id", order.get("ringId"));
            User seller = r.server.accounts.users.get(String.valueOf(ring.get("ownerId")));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("orderNo", order.get("id"));
            item.put("orderTime", order.get("time"));
            item.put("ringStatus", order.get("status"));
            item.put("orderMemo", "");
            item.put("forever", "1");
            item.put("userNick", seller == null ? "" : seller.nick);
            item.put("userLevel", seller == null ? "1" : String.valueOf(seller.level()));
            item.put("ring", ringJson(r, ring, belong(r, user, ring), user));
            list.add(item);
        }
        Map<String, Object> reply = reply("chargeList", list);
        reply.put("totalPage", String.valueOf(Math.max(1, (mine.size() + 11) / 12)));
        return reply;
    }

    // ---- custom rings

    private static Map<String, Object> customSwitch(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Object chosen = user.extra.get("customRingPriceId");
        Map<String, Object> reply = reply("on", user.ringCustomSwitch);
        reply.put("chosenPrice", price(chosen == null ? PRICES[0][0] : String.valueOf(chosen)));
        reply.put("priceList", priceList());
        return reply;
    }

    private static Map<String, Object> setCustomSwitch(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String on = "YES".equals(r.param("on")) ? "YES" : "NO";
        if ("YES".equals(on)) {
            String priceId = r.required("priceId");
            if (price(priceId) == null) {
                throw new ApiFailure(ApiFailure.MISSING_FIELD, "请选择价格");
            }
            user.extra.put("customRingPriceId", priceId);
        }
        user.ringCustomSwitch = on;
        return reply("on", on);
    }

    private static List<Map<String, Object>> pendingOrders(ApiRequest r, User user) {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : r.server.store.where("orders", "sellerId", user.id)) {
            if ("dz".equals(order.get("type")) && "10".equals(order.get("status"))) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** custom-ring orders waiting for me to record them */
    private static Map<String, Object> pending(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> order : Store.page(pendingOrders(r, user), r.param("pageNo"), r.param("pageSize"))) {
            User buyer = r.server.accounts.users.get(String.valueOf(order.get("userId")));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("buyerId", order.get("userId"));
            item.put("buyerNick", buyer == null ? "" : buyer.nick);
            item.put("buyerIcon", buyer == null ? "" : buyer.avatar);
            item.put("buyerLevel", buyer == null ? "1" : String.valueOf(buyer.level()));
            item.put("content", AccountOps.orEmpty((String) order.get("content")));
            item.put("orderNo", order.get("id"));
            item.put("tradeTime", order.get("time"));
            item.put("days", AccountOps.orEmpty((String) order.get("days")));
            item.put("price", order.get("nb"));
            item.put("status", order.get("status"));
            item.put("deadline", "");
            list.add(item);
        }
        return reply("pendingList", list);
    }

    /**
     * the offer of a custom ring from a seller (nsId, or the owner of ringId): the price the seller chose for the
     * service, open only while it is switched on; an order token for payOrder2 (DiscoverOps), which takes the order
     */
    private static Map<String, Object> orderRing(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String ringId = r.param("ringId");
        Map<String, Object> ring = ringId == null || ringId.isEmpty() ? null : ring(r, ringId);
        User seller = r.server.accounts.users.get(ring != null ? String.valueOf(ring.get("ownerId")) : String.valueOf(r.param("nsId")));
        if (seller == null) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "用户不存在");
        }
        boolean open = seller != user && "YES".equalsIgnoreCase(seller.ringCustomSwitch);
        Object chosen = seller.extra.get("customRingPriceId");
        Map<String, Object> info = reply("enableOrder", open ? "yes" : "no");
        info.put("orderMemo", open ? "" : "TA暂未开通定制铃声");
        info.put("priceList", Collections.singletonList(price(chosen == null ? PRICES[0][0] : String.valueOf(chosen))));
        String token = UUID.randomUUID().toString();
        user.extra.put("orderRingToken", token);
        Map<String, Object> reply = reply(ring == null ? "customOrderInfo" : "publicOrderInfo", info);
        reply.put("orderRingToken", token);
        reply.put("balance", String.valueOf(user.balance));
        if (ring != null) {
            reply.put("ring", ringJson(r, ring, belong(r, user, ring), user));
        }
        return reply;
    }

    /** custom rings recorded for me */
    private static Map<String, Object> customRings(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> ring : r.server.store.where("rings", "type", "dz")) {
            if (buyers(ring).contains(user.id)) {
                mine.add(0, ring);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> ring : Store.page(mine, r.param("pageNo"), r.param("pageSize"))) {
            list.add(ringJson(r, ring, belong(r, user, ring), user));
        }
        Map<String, Object> reply = reply("ringList", list);
        reply.put("totalPage", String.valueOf(Math.max(1, (mine.size() + 11) / 12)));
        reply.put("pageSize", "12");
        return reply;
    }

    // ---- wake-up permissions

    /** 406 not allowed (oneself, unknown user), 400 I already woke them today, 401 their day is full */
    private static Map<String, Object> wakePermission(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String target = r.required("masterId");
        if (target.equals(user.id) || r.server.accounts.users.get(target) == null) {
            throw new ApiFailure("406", "您暂时不能叫对方起床");
        }
        int received = 0;
        for (Map<String, Object> ring : r.server.store.where("rings", "type", "df")) {
            if (today(ring.get("time")) && buyers(ring).contains(target)) {
                if (user.id.equals(ring.get("ownerId"))) {
                    throw new ApiFailure("400", "你已经叫过TA了");
                }
                received++;
            }
        }
        if (received >= WAKE_LIMIT) {
            throw new ApiFailure("401", "TA今天的叫醒名额已满");
        }
        return reply("masterId", target);
    }

    private static Map<String, Object> broadcastPermission(ApiRequest r) throws ApiFailure {
        User user = r.user();
        int sent = 0;
        for (Map<String, Object> ring : r.server.store.where("rings", "ownerId", user.id)) {
            sent += "pt".equals(ring.get("type")) && today(ring.get("time")) ? 1 : 0;
        }
        return reply("remain", String.valueOf(Math.max(0, BROADCAST_LIMIT - sent)));
    }

    // ---- a ring's detail

    private static Map<String, Object> detail(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> ring = ring(r, r.required("ringId"));
        User owner = r.server.accounts.users.get(String.valueOf(ring.get("ownerId")));
        Map<String, Object> belong = belong(r, user, ring);
        Map<String, Object> reply = reply("ringComponent", ringJson(r, ring, belong, user));
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("nsId", owner.id);
        profile.put("nick", owner.nick);
        profile.put("avatar", owner.avatar);
        profile.put("gender", owner.gender);
        profile.put("level", String.valueOf(owner.level()));
        profile.put("wakeupNo", String.valueOf(r.server.store.where("belongs", "ringId", ring.get("id")).size()));
        profile.put("inBlackList", "NO");
        reply.put("userProfile", profile);
        boolean followed = false;
        for (Map<String, Object> follow : r.server.store.where("follows", "userId", user.id)) {
            followed |= owner.id.equals(String.valueOf(follow.get("targetId")));
        }
        reply.put("followed", followed ? "YES" : "NO");
        reply.put("isBelongToMe", belong != null ? "YES" : "NO");
        reply.put("beLikedNo", String.valueOf(((List<?>) ring.get("praisedBy")).size()));
        reply.put("orderStatus", "");
        reply.put("orderMemo", "");
        return reply;
    }

    private static Map<String, Object> rateList(ApiRequest r) throws ApiFailure {
        r.user();
        Map<String, Object> ring = ring(r, r.required("ringId"));
        List<Map<String, Object>> comments = new ArrayList<>(r.server.store.where("ringComments", "ringId", ring.get("id")));
        Collections.reverse(comments);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : Store.page(comments, r.param("pageNo"), r.param("pageSize"))) {
            User author = r.server.accounts.users.get(String.valueOf(c.get("userId")));
            User target = r.server.accounts.users.get(String.valueOf(c.get("targetUserId")));
            Map<String, Object> rate = new LinkedHashMap<>();
            rate.put("id", c.get("id"));
            rate.put("userId", author.id);
            rate.put("userNick", author.nick);
            rate.put("userIcon", author.avatar);
            rate.put("content", c.get("content"));
            rate.put("rateTime", time(c.get("time")));
            rate.put("time", time(c.get("time")));
            rate.put("targetUserId", target == null ? "" : target.id);
            rate.put("targetUserNick", target == null ? "" : target.nick);
            rate.put("targetCommentId", AccountOps.orEmpty((String) c.get("targetCommentId")));
            list.add(rate);
        }
        return reply("rateList", list);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> praise(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<String> praisedBy = (List<String>) ring(r, r.required("ringId")).get("praisedBy");
        if (praisedBy.contains(user.id)) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "你已经赞过了");
        }
        praisedBy.add(user.id);
        return reply("ringPraise", String.valueOf(praisedBy.size()));
    }

    private static Map<String, Object> comment(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> ring = ring(r, r.required("ringId"));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ringId", ring.get("id"));
        c.put("userId", user.id);
        c.put("content", r.required("comment"));
        c.put("time", System.currentTimeMillis());
        c.put("targetUserId", r.param("targetUserId"));
        c.put("targetCommentId", r.param("targetCommentId"));
        return reply("id", r.server.store.insert("ringComments", c).get("id"));
    }

    /** the comment's author or the ring's owner may delete it */
    private static Map<String, Object> deleteComment(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> ring = ring(r, r.required("ringId"));
        Map<String, Object> c = r.server.store.find("ringComments", "id", r.required("commentId"));
        if (c == null || !ring.get("id").equals(c.get("ringId"))) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "评论不存在");
        }
        if (!user.id.equals(c.get("userId")) && !user.id.equals(ring.get("ownerId"))) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "只能删除自己的评论");
        }
        r.server.store.table("ringComments").remove(c);
        return reply("id", c.get("id"));
    }

    /** my fans whose nick contains the words */
    private static Map<String, Object> searchFans(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String words = r.required("fansNick");
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> follow : r.server.store.where("follows", "targetId", user.id)) {
            User fan = r.server.accounts.users.get(String.valueOf(follow.get("userId")));
            if (fan != null && fan.nick != null && fan.nick.contains(words)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("userId", fan.id);
                item.put("userNick", fan.nick);
                item.put("userIcon", fan.avatar);
                item.put("userLevel", String.valueOf(fan.level()));
                item.put("gender", fan.gender);
                item.put("userGender", fan.gender);
                item.put("userMood", fan.signature);
                found.add(item);
            }
        }
        return reply("fansList", Store.page(found, r.param("pageNo"), r.param("pageSize")));
    }

    // ---- helpers

    private static Map<String, Object> ring(ApiRequest r, String id) throws ApiFailure {
        Map<String, Object> ring = r.server.store.find("rings", "id", id);
        if (ring == null || !Boolean.TRUE.equals(ring.get("published"))) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "铃声不存在或已删除");
        }
        return ring;
    }

    private static Map<String, Object> ownRing(ApiRequest r, User user) throws ApiFailure {
        Map<String, Object> ring = r.server.store.find("rings", "id", r.required("ringId"));
        if (ring == null || !user.id.equals(ring.get("ownerId"))) {
            throw new ApiFailure(ApiFailure.MISSING_FIELD, "只能删除自己的铃声");
        }
        return ring;
    }

    private static Map<String, Object> belong(ApiRequest r, User user, Map<String, Object> ring) {
        for (Map<String, Object> belong : r.server.store.where("belongs", "userId", user.id)) {
            if (ring.get("id").equals(belong.get("ringId"))) {
                return belong;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<String> buyers(Map<String, Object> ring) {
        return (List<String>) ring.get("buyerIds");
    }

    /** the keys of RingModel, as the viewer sees the ring (belong: the viewer's copy, or null) */
    @SuppressWarnings("unchecked")
    static Map<String, Object> ringJson(ApiRequest r, Map<String, Object> ring, Map<String, Object> belong, User viewer) {
        User owner = r.server.accounts.users.get(String.valueOf(ring.get("ownerId")));
        List<String> praisedBy = (List<String>) ring.get("praisedBy");
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("ringId", ring.get("id"));
        j.put("ringUrl", ring.get("ringUrl"));
        j.put("ringCover", ring.get("coverUrl"));
        j.put("ringComment", ring.get("text"));
        j.put("ringType", ring.get("ringType"));
        j.put("ringVersionNeo", ring.get("type"));
        j.put("price", ring.get("price"));
        j.put("ringGeneratorUserId", owner.id);
        j.put("ringGeneratorNick", owner.nick);
        j.put("ringGeneratorIcon", owner.avatar);
        j.put("ringGeneratorGender", owner.gender);
        j.put("ringGeneratorLevel", String.valueOf(owner.level()));
        j.put("ringGeneratorTime", time(ring.get("time")));
        j.put("ringPraise", String.valueOf(praisedBy.size()));
        j.put("isPraised", praisedBy.contains(viewer.id) ? "yes" : "no");
        j.put("ringCommentCount", String.valueOf(r.server.store.where("ringComments", "ringId", ring.get("id")).size()));
        j.put("ringInstance", belong == null ? "" : belong.get("id"));
        j.put("isLocked", belong == null ? "NO" : belong.get("locked"));
        j.put("status", "");
        return j;
    }

    /** one row of xhh_pub / xhh_belongRings: the ring and the part of its kind */
    private static Map<String, Object> pubItem(ApiRequest r, Map<String, Object> ring, Map<String, Object> belong, User viewer) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("uploadTime", time(ring.get("time")));
        item.put("ring", ringJson(r, ring, belong, viewer));
        String type = String.valueOf(ring.get("type"));
        List<String> buyers = buyers(ring);
        User first = buyers.isEmpty() ? null : r.server.accounts.users.get(buyers.get(0));
        String who = first == null ? "" : first.nick;
        Map<String, Object> part = new LinkedHashMap<>();
        if ("pt".equals(type)) {
            part.put("nb", "0");
            part.put("reviewStatus", "");
            part.put("wakeupNo", String.valueOf(r.server.store.where("belongs", "ringId", ring.get("id")).size()));
        } else if ("sm".equals(type)) {
            part.put("nb", ring.get("price"));
            part.put("who", who);
            part.put("howMany", String.valueOf(buyers.size()));
            part.put("isLocked", belong == null ? "NO" : belong.get("locked"));
        } else if ("dz".equals(type)) {
            part.put("nb", ring.get("price"));
            part.put("who", who);
            part.put("recordStatus", "100");
            part.put("recordTime", time(ring.get("time")));
        } else {
            part.put("who", who);
        }
        item.put(type, part);
        return item;
    }

    static Map<String, Object> price(String priceId) {
        for (String[] p : PRICES) {
            if (p[0].equals(priceId)) {
                Map<String, Object> price = new LinkedHashMap<>();
                price.put("priceId", p[0]);
                price.put("nb", p[1]);
                price.put("day", p[2] + "天");
                price.put("sale", "");
                // RingPriceModel (ReleasePriceActivity) reads these
                price.put("price", p[1]);
                price.put("time", p[2]);
                price.put("enable", "yes");
                return price;
            }
        }
        return null;
    }

    private static List<Object> priceList() {
        List<Object> list = new ArrayList<>();
        for (String[] p : PRICES) {
            list.add(price(p[0]));
        }
        return list;
    }

    private static List<String> ids(String csv) {
        List<String> ids = new ArrayList<>();
        if (csv != null) {
            for (String id : csv.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean today(Object millis) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return day.format(new Date((Long) millis)).equals(day.format(new Date()));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String time(Object millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date((Long) millis));
    }

    private static Map<String, Object> reply(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(key, value);
        return reply;
    }
}
