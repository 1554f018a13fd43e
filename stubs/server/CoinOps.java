// Stand-in for the app's backend: coins (recharge, offer walls, history), gifts, credit points and
// their goods, delivery addresses and ring income bills, answered from state.
package server;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables and row keys:
 * "goods" — the catalogue, created at start: id, kind ("gift" paid in yuan / "credit" paid in points), name,
 *   desc, price (yuan), jfPoint (points), storage, exp (experience a gift gives), postMethod ("1" by post to an
 *   address, "2" by mobile), onSale ("YES"/"NO"), imageUrl.
 * "rechargeOptions" — created at start: id (the rechargeId), rmb, nb (coins), extra.
 * "orders" — id (the orderNo), kind ("recharge" channel 2/3, "offerwall" channel 4/5, "gift", "ring"), userId
 *   (who pays), channel, rechargeId, nb (coins credited or spent), paid ("YES" once the billing service
 *   confirms: see markPaid), credited ("YES" once the coins reached the balance), goodsId, toId (gift
 *   receiver), time ("yyyy-MM-dd HH:mm:ss").
 *   A ring sale is kind "ring": userId the buyer, sellerId, ringId, nb, time.
 * "gifts" — one delivered gift: id, orderNo, goodsId, fromId, toId, time, express ("未发货"/"已发货").
 * "exchanges" — goods redeemed with points: id, userId, goodsId, time, express.
 * "jfLog" — point movements: userId, title, value, direction ("in"/"out"), time.
 * "addresses" — delivery addresses: id, userId + the DeliveryAddressItem keys (isTheMain "YES"/"NO").
 */
public final class CoinOps {
    /** a reward of one yuan per this many coins of ring sales */
    static final int COINS_PER_YUAN = 10;
    static final String UNPAID = "310";
    static final String NOT_ENOUGH = "311";
    static final String NOT_FOUND = "312";
    private static final Gson GSON = new Gson();

    private CoinOps() {
    }

    /** The billing service's word that an order was paid (tests call this; nothing in the app can). */
    public static void markPaid(BackendServer s, String orderNo) {
        markPaid(s, orderNo, 0);
    }

    /** as markPaid; an offer-wall order (whose amount the wall decides) earns these coins */
    public static void markPaid(BackendServer s, String orderNo, int coins) {
        synchronized (s) {
            Map<String, Object> order = s.store.find("orders", "id", orderNo);
            if (order != null) {
                order.put("paid", "YES");
                if ("offerwall".equals(order.get("kind"))) {
                    order.put("nb", coins);
                }
            }
        }
    }

    static void register(BackendServer s) {
        goods(s, "gift", "玫瑰花束", "十一朵红玫瑰，附手写贺卡", "99", "0", 20, 30, "1");
        goods(s, "gift", "毛绒小熊", "软软的抱抱熊，高 40 厘米", "59", "0", 10, 20, "1");
        goods(s, "gift", "定制闹钟", "刻字木质闹钟", "129", "0", 0, 40, "1");
        goods(s, "credit", "手机话费 10 元", "充值到绑定的手机号", "0", "500", 50, 0, "2");
        goods(s, "credit", "女神抱枕", "印有女神头像的抱枕", "0", "1200", 5, 0, "1");
        option(s, "6", "60", "");
        option(s, "30", "300", "");
        option(s, "98", "980", "赠 20 神币");

        s.on("queryRechargeList", CoinOps::queryRechargeList);
        s.on("recharge", CoinOps::recharge);
        s.on("queryRechargeResult", CoinOps::queryRechargeResult);
        s.on("exchangeDetail", CoinOps::exchangeDetail);
        s.on("tulum_gifts", CoinOps::gifts);
        s.on("tulum_giftDetail", CoinOps::giftDetail);
        s.on("tulum_orderGift", CoinOps::orderGift);
        s.on("tulum_payGift", CoinOps::payGift);
        s.on("tulum_myGifts", r -> giftPage(r, r.user().id, !"1".equals(r.param("giftType"))));
        s.on("tulum_giftsReceived", r -> giftPage(r, r.required("nsId"), true));
        s.on("tulum_myJfPoint", CoinOps::myJfPoint);
        s.on("tulum_jfPointDetail", CoinOps::jfPointDetail);
        s.on("tulum_goodsDetail", CoinOps::goodsDetail);
        s.on("tulum_exchange", CoinOps::exchange);
        s.on("tulum_convertDetail", CoinOps::convertDetail);
        s.on("tulum_myDeliveryAddresses", CoinOps::addresses);
        s.on("tulum_addDeliveryAddress", r -> saveAddress(r, true));
        s.on("tulum_modifyDeliveryAddress", r -> saveAddress(r, false));
        s.on("tulum_delDeliveryAddress", CoinOps::deleteAddress);
        s.on("queryBillList", CoinOps::billList);
        s.on("queryMonthList", CoinOps::monthList);
        s.on("queryBillDetailList", CoinOps::billDetailList);
    }

    private static void goods(BackendServer s, String kind, String name, String desc, String price, String jfPoint,
                              int storage, int exp, String postMethod) {
        Map<String, Object> g = row("kind", kind, "name", name, "desc", desc, "price", price, "jfPoint", jfPoint,
                "storage", storage, "exp", exp, "postMethod", postMethod, "onSale", "YES");
        g.put("imageUrl", "");
        s.store.insert("goods", g);
    }

    private static void option(BackendServer s, String rmb, String nb, String extra) {
        s.store.insert("rechargeOptions", row("rmb", rmb, "nb", nb, "extra", extra));
    }

    // ---------------------------------------------------------------- coins

    /** a new order for the channel; channels 2/3 also get the amounts to choose from */
    private static Map<String, Object> queryRechargeList(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String channel = r.required("rechargeChannel");
        boolean wall = "4".equals(channel) || "5".equals(channel);
        Map<String, Object> order = r.server.store.insert("orders", row("kind", wall ? "offerwall" : "recharge",
                "userId", user.id, "channel", channel, "paid", "NO", "credited", "NO", "time", now()));
        order.put("id", "R" + order.get("id"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : wall ? new ArrayList<Map<String, Object>>() : r.server.store.table("rechargeOptions")) {
            list.add(row("rechargeId", o.get("id"), "rmb", o.get("rmb"), "nb", o.get("nb"), "extra", o.get("extra"),
                    "idf", "nb_" + o.get("nb")));
        }
        return row("orderNo", order.get("id"), "rechargeList", list, "balance", String.valueOf(user.balance));
    }

    /** confirms a channel 1/2/3 recharge: credited once paid, refused while the billing service has no payment */
    private static Map<String, Object> recharge(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> order = order(r, user, r.required("orderNo"));
        if (order.get("rechargeId") == null) {
            Map<String, Object> option = r.server.store.find("rechargeOptions", "id", r.required("rechargeId"));
            if (option == null) {
                throw new ApiFailure(NOT_FOUND, "充值金额不存在");
            }
            order.put("rechargeId", option.get("id"));
            order.put("nb", Integer.parseInt((String) option.get("nb")));
        }
        if (!"YES".equals(order.get("paid"))) {
            throw new ApiFailure(UNPAID, "订单尚未支付，充值未成功");
        }
        credit(user, order);
        return row("balance", String.valueOf(user.balance));
    }

    /** offer-wall orders among orderNo (comma separated) that were paid, credited now and reported once */
    private static Map<String, Object> queryRechargeResult(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> results = new ArrayList<>();
        for (String orderNo : r.required("orderNo").split(",")) {
            Map<String, Object> order = r.server.store.find("orders", "id", orderNo);
            if (order != null && user.id.equals(order.get("userId")) && "YES".equals(order.get("paid"))
                    && !"YES".equals(order.get("credited")) && order.get("nb") != null) {
                credit(user, order);
                results.add(row("orderNo", orderNo, "job", "YES", "nb", String.valueOf(user.balance),
                        "rechargeAmount", order.get("nb") + "神币"));
            }
        }
        return row("rechargeResultList", results, "balance", String.valueOf(user.balance));
    }

    /** the user's recharges that reached the balance, newest first */
    private static Map<String, Object> exchangeDetail(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : r.server.store.where("orders", "userId", user.id)) {
            if (("recharge".equals(o.get("kind")) || "offerwall".equals(o.get("kind"))) && "YES".equals(o.get("credited"))) {
                list.add(0, row("title", "offerwall".equals(o.get("kind")) ? "做任务得神币" : "充值" + o.get("nb") + "神币",
                        "time", o.get("time"), "status", "已到账",
                        "nb", String.valueOf(o.get("nb"))));
            }
        }
        return page(r, "exchangeList", list);
    }

    private static void credit(User user, Map<String, Object> order) {
        if (!"YES".equals(order.get("credited"))) {
            order.put("credited", "YES");
            user.balance += (Integer) order.get("nb");
        }
    }

    private static Map<String, Object> order(ApiRequest r, User user, String orderNo) throws ApiFailure {
        Map<String, Object> order = r.server.store.find("orders", "id", orderNo);
        if (order == null || !user.id.equals(order.get("userId"))) {
            throw new ApiFailure(NOT_FOUND, "订单不存在");
        }
        return order;
    }

    // ---------------------------------------------------------------- gifts

    private static Map<String, Object> gifts(ApiRequest r) throws ApiFailure {
        r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : r.server.store.where("goods", "kind", "gift")) {
            if ("YES".equals(g.get("onSale"))) {
                list.add(row("goods", goodsJson(g, false)));
            }
        }
        return row("giftList", list, "giftIntro", "");
    }

    /** "40" may be given, "70" out of stock, "80" off sale */
    private static Map<String, Object> giftDetail(ApiRequest r) throws ApiFailure {
        Map<String, Object> g = goods(r, "gift");
        String status = !"YES".equals(g.get("onSale")) ? "80" : (Integer) g.get("storage") <= 0 ? "70" : "40";
        String memo = "80".equals(status) ? "商品已下架" : "70".equals(status) ? "库存不足" : "";
        return row("gift", row("goods", goodsJson(g, true)), "giftStatus", status, "giftMemo", memo,
                "tips", "送出可获得 " + g.get("exp") + " 经验");
    }

    /** an unpaid order for the gift to nsId */
    private static Map<String, Object> orderGift(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> g = goods(r, "gift");
        User to = r.server.accounts.users.get(r.required("nsId"));
        if (to == null) {
            throw new ApiFailure(NOT_FOUND, "用户不存在");
        }
        if (!"YES".equals(g.get("onSale")) || (Integer) g.get("storage") <= 0) {
            throw new ApiFailure(NOT_ENOUGH, "库存不足");
        }
        Map<String, Object> order = r.server.store.insert("orders", row("kind", "gift", "userId", user.id,
                "goodsId", g.get("id"), "toId", to.id, "paid", "NO", "time", now()));
        order.put("id", "G" + order.get("id"));
        return row("orderNo", order.get("id"), "tips", "支付 " + g.get("price") + " 元后礼物将送到" + to.nick + "手中",
                "alipayNotifyUrl", "", "wechatNotifyUrl", "",
                "gift", row("goods", goodsJson(g, true), "user", abridged(r, to)));
    }

    /** delivers a paid gift order once; an unpaid one is refused */
    private static Map<String, Object> payGift(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> order = order(r, user, r.required("orderNo"));
        if (!"YES".equals(order.get("paid"))) {
            throw new ApiFailure(UNPAID, "订单尚未支付");
        }
        Map<String, Object> g = r.server.store.find("goods", "id", order.get("goodsId"));
        if (r.server.store.find("gifts", "orderNo", order.get("id")) == null) {
            r.server.store.insert("gifts", row("orderNo", order.get("id"), "goodsId", g.get("id"), "fromId", user.id,
                    "toId", order.get("toId"), "time", now(), "express", "未发货"));
            g.put("storage", (Integer) g.get("storage") - 1);
            user.exp += (Integer) g.get("exp");
        }
        return row("msgContent", "我送了你一份礼物：" + g.get("name"));
    }

    private static Map<String, Object> giftPage(ApiRequest r, String userId, boolean received) throws ApiFailure {
        r.user();
        return page(r, "giftList", giftList(r, userId, received));
    }

    /** gifts received by (or, received false, sent by) userId, newest first; user is the other side */
    static List<Map<String, Object>> giftList(ApiRequest r, String userId, boolean received) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> gift : r.server.store.where("gifts", received ? "toId" : "fromId", userId)) {
            User other = r.server.accounts.users.get((String) gift.get(received ? "fromId" : "toId"));
            list.add(0, row("goods", goodsJson(r.server.store.find("goods", "id", gift.get("goodsId")), false),
                    "user", abridged(r, other), "express", row("status", gift.get("express"), "expressNo", "", "company", ""),
                    "date", gift.get("time")));
        }
        return list;
    }

    // ---------------------------------------------------------------- credit points

    private static Map<String, Object> myJfPoint(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : r.server.store.where("goods", "kind", "credit")) {
            if ("YES".equals(g.get("onSale"))) {
                list.add(goodsJson(g, false));
            }
        }
        return row("jfPoint", String.valueOf(user.jfPoint), "lotteryEntry", "", "lotteryUrl", "",
                "exchangeableList", list, "jfPointMissionList", new ArrayList<>());
    }

    private static Map<String, Object> jfPointDetail(ApiRequest r) throws ApiFailure {
        User user = r.user();
        int income = 0;
        int paid = 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> log : r.server.store.where("jfLog", "userId", user.id)) {
            int value = (Integer) log.get("value");
            if ("in".equals(log.get("direction"))) {
                income += value;
            } else {
                paid += value;
            }
            list.add(0, row("date", log.get("time"), "title", log.get("title"), "value", String.valueOf(value),
                    "direction", log.get("direction")));
        }
        Map<String, Object> reply = page(r, "jfPointList", list);
        reply.put("income", String.valueOf(income));
        reply.put("paid", String.valueOf(paid));
        reply.put("tips", "当前积分 " + user.jfPoint);
        return reply;
    }

    /** exchangeStatus "60" too few points, "80" off sale (or none left), "40" may be redeemed */
    private static Map<String, Object> goodsDetail(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> g = goods(r, "credit");
        int cost = Integer.parseInt((String) g.get("jfPoint"));
        String status = !"YES".equals(g.get("onSale")) || (Integer) g.get("storage") <= 0 ? "80"
                : user.jfPoint < cost ? "60" : "40";
        String memo = "80".equals(status) ? "商品已下架" : "60".equals(status) ? "积分不足，还差 " + (cost - user.jfPoint) + " 积分" : "";
        return row("goods", goodsJson(g, true), "tips", "剩余 " + g.get("storage") + " 件",
                "exchangeStatus", status, "exchangeMemo", memo);
    }

    /** redeems the goods with points; filled "yes" asks for the address or mobile the delivery needs */
    private static Map<String, Object> exchange(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> g = goods(r, "credit");
        int cost = Integer.parseInt((String) g.get("jfPoint"));
        if (!"YES".equals(g.get("onSale")) || (Integer) g.get("storage") <= 0) {
            throw new ApiFailure(NOT_ENOUGH, "商品已下架");
        }
        if (user.jfPoint < cost) {
            throw new ApiFailure(NOT_ENOUGH, "积分不足，还差 " + (cost - user.jfPoint) + " 积分");
        }
        boolean missing = "1".equals(g.get("postMethod")) ? r.server.store.where("addresses", "userId", user.id).isEmpty()
                : user.mobile == null || user.mobile.isEmpty();
        if (missing) {
            return row("filled", "yes", "jfPoint", String.valueOf(user.jfPoint), "exchangeMemo", "");
        }
        user.jfPoint -= cost;
        g.put("storage", (Integer) g.get("storage") - 1);
        r.server.store.insert("exchanges", row("userId", user.id, "goodsId", g.get("id"), "time", now(), "express", "未发货"));
        r.server.store.insert("jfLog", row("userId", user.id, "title", "兑换" + g.get("name"), "value", cost,
                "direction", "out", "time", now()));
        return row("filled", "no", "jfPoint", String.valueOf(user.jfPoint),
                "exchangeMemo", "兑换成功，剩余 " + user.jfPoint + " 积分，我们会尽快为你发货");
    }

    private static Map<String, Object> convertDetail(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : r.server.store.where("exchanges", "userId", user.id)) {
            list.add(0, row("goods", goodsJson(r.server.store.find("goods", "id", e.get("goodsId")), false),
                    "user", abridged(r, user), "express", row("status", e.get("express"), "expressNo", "", "company", ""),
                    "date", e.get("time")));
        }
        return page(r, "convertList", list);
    }

    private static Map<String, Object> goods(ApiRequest r, String kind) throws ApiFailure {
        Map<String, Object> g = r.server.store.find("goods", "id", r.required("goodsId"));
        if (g == null || !kind.equals(g.get("kind"))) {
            throw new ApiFailure(NOT_FOUND, "商品不存在");
        }
        return g;
    }

    /** the GoodsAbridgedItem keys, plus the GoodsItem ones when full */
    private static Map<String, Object> goodsJson(Map<String, Object> g, boolean full) {
        Map<String, Object> j = row("goodsId", g.get("id"), "name", g.get("name"), "desc", g.get("desc"),
                "price", g.get("price"), "jfPoint", g.get("jfPoint"), "imageUrl", g.get("imageUrl"),
                "storage", String.valueOf(g.get("storage")));
        if (full) {
            j.put("imageList", "".equals(g.get("imageUrl")) ? new ArrayList<>() : Arrays.asList(g.get("imageUrl")));
            j.put("postMethod", g.get("postMethod"));
            j.put("isPostFree", "YES");
            j.put("postFee", "0");
        }
        return j;
    }

    private static Map<String, Object> abridged(ApiRequest r, User u) {
        return u == null ? row() : row("nsId", u.id, "nick", u.nick, "avatar", u.avatar, "gender", u.gender,
                "level", String.valueOf(u.level()), "wakeupNo", String.valueOf(AlarmOps.wakeups(r, u)), "inBlackList", "NO");
    }

    // ---------------------------------------------------------------- delivery addresses

    private static Map<String, Object> addresses(ApiRequest r) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : r.server.store.where("addresses", "userId", user.id)) {
            Map<String, Object> item = new LinkedHashMap<>(a);
            item.put("deliveryAddressId", item.remove("id"));
            item.remove("userId");
            list.add("YES".equals(a.get("isTheMain")) ? 0 : list.size(), item);
        }
        return row("deliveryAddressList", list);
    }

    private static final String[] ADDRESS_KEYS = {"name", "mobile", "zip", "state", "city", "district", "address"};

    /** adds or updates the deliveryAddress (a JSON object); the first address and one marked isTheMain become the default */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> saveAddress(ApiRequest r, boolean add) throws ApiFailure {
        User user = r.user();
        Map<String, Object> sent = GSON.fromJson(r.required("deliveryAddress"), Map.class);
        for (String key : new String[]{"name", "mobile"}) {
            if (sent.get(key) == null || sent.get(key).toString().trim().isEmpty()) {
                throw new ApiFailure(ApiFailure.MISSING_FIELD, "name".equals(key) ? "请填写收件人" : "请填写手机号");
            }
        }
        List<Map<String, Object>> mine = r.server.store.where("addresses", "userId", user.id);
        Map<String, Object> a;
        if (add) {
            a = r.server.store.insert("addresses", row("userId", user.id, "isTheMain", mine.isEmpty() ? "YES" : "NO"));
        } else {
            a = r.server.store.find("addresses", "id", sent.get("deliveryAddressId"));
            if (a == null || !user.id.equals(a.get("userId"))) {
                throw new ApiFailure(NOT_FOUND, "地址不存在");
            }
        }
        for (String key : ADDRESS_KEYS) {
            a.put(key, sent.get(key) == null ? "" : sent.get(key).toString());
        }
        if ("YES".equals(sent.get("isTheMain"))) {
            for (Map<String, Object> other : mine) {
                other.put("isTheMain", "NO");
            }
            a.put("isTheMain", "YES");
        }
        return row("deliveryAddressId", a.get("id"));
    }

    private static Map<String, Object> deleteAddress(ApiRequest r) throws ApiFailure {
        User user = r.user();
        Map<String, Object> a = r.server.store.find("addresses", "id", r.required("deliveryAddressId"));
        if (a == null || !user.id.equals(a.get("userId"))) {
            throw new ApiFailure(NOT_FOUND, "地址不存在");
        }
        r.server.store.table("addresses").remove(a);
        List<Map<String, Object>> rest = r.server.store.where("addresses", "userId", user.id);
        if ("YES".equals(a.get("isTheMain")) && !rest.isEmpty()) {
            rest.get(0).put("isTheMain", "YES");
        }
        return row();
    }

    // ---------------------------------------------------------------- ring income bills

    /** the signed-in user's ring sales ("orders" of kind ring with sellerId), oldest first */
    private static List<Map<String, Object>> sales(ApiRequest r, String month, String ringId) throws ApiFailure {
        User user = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : r.server.store.where("orders", "sellerId", user.id)) {
            if ("ring".equals(o.get("kind")) && (month == null || month.equals(month(o)))
                    && (ringId == null || ringId.equals(String.valueOf(o.get("ringId"))))) {
                list.add(o);
            }
        }
        return list;
    }

    private static String month(Map<String, Object> sale) {
        String time = (String) sale.get("time");
        return time.substring(0, 4) + time.substring(5, 7);
    }

    /** one bill per month (yyyyMM), newest first; "41" to be settled (this month), "42" settled */
    private static Map<String, Object> billList(ApiRequest r) throws ApiFailure {
        Map<String, List<Map<String, Object>>> byMonth = new LinkedHashMap<>();
        for (Map<String, Object> sale : sales(r, null, null)) {
            byMonth.computeIfAbsent(month(sale), k -> new ArrayList<>()).add(sale);
        }
        String thisMonth = new SimpleDateFormat("yyyyMM").format(new Date());
        List<Map<String, Object>> bills = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byMonth.entrySet()) {
            Map<String, Object> bill = sum(e.getValue());
            bill.put("date", e.getKey());
            bill.put("billStatus", e.getKey().equals(thisMonth) ? "41" : "42");
            bills.add(bill);
        }
        bills.sort((x, y) -> ((String) y.get("date")).compareTo((String) x.get("date")));
        return page(r, "billComponentList", bills);
    }

    /** the month's income per ring */
    private static Map<String, Object> monthList(ApiRequest r) throws ApiFailure {
        String date = r.required("date");
        Map<String, List<Map<String, Object>>> byRing = new LinkedHashMap<>();
        for (Map<String, Object> sale : sales(r, date, null)) {
            byRing.computeIfAbsent(String.valueOf(sale.get("ringId")), k -> new ArrayList<>()).add(sale);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byRing.entrySet()) {
            Map<String, Object> ring = r.server.store.find("rings", "id", e.getKey());
            Map<String, Object> bill = sum(e.getValue());
            bill.put("date", date);
            bill.put("ringComponent", row("ringId", e.getKey(), "ringCover", ring == null ? "" : ring.get("coverUrl"),
                    "content", ring == null ? "" : ring.get("text"),
                    "ringGeneratorTime", ((String) e.getValue().get(0).get("time")).substring(0, 10)));
            rows.add(bill);
        }
        return page(r, "billComponentList", rows);
    }

    /** each buyer of the ring in the month */
    private static Map<String, Object> billDetailList(ApiRequest r) throws ApiFailure {
        String date = r.required("date");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> sale : sales(r, date, r.required("ringId"))) {
            User buyer = r.server.accounts.users.get(String.valueOf(sale.get("userId")));
            rows.add(0, row("date", date, "day", ((String) sale.get("time")).substring(5, 10), "nb", String.valueOf(sale.get("nb")),
                    "userId", sale.get("userId"), "userNick", buyer == null ? "" : buyer.nick,
                    "userIcon", buyer == null ? "" : buyer.avatar, "userLevel", buyer == null ? "1" : String.valueOf(buyer.level())));
        }
        return page(r, "billComponentList", rows);
    }

    private static Map<String, Object> sum(List<Map<String, Object>> sales) {
        int nb = 0;
        List<Object> buyers = new ArrayList<>();
        List<Object> rings = new ArrayList<>();
        for (Map<String, Object> sale : sales) {
            nb += Integer.parseInt(String.valueOf(sale.get("nb")));
            if (!buyers.contains(sale.get("userId"))) {
                buyers.add(sale.get("userId"));
            }
            if (!rings.contains(sale.get("ringId"))) {
                rings.add(sale.get("ringId"));
            }
        }
        return row("nb", String.valueOf(nb), "rmb", String.format("%.1f", nb / (double) COINS_PER_YUAN),
                "buyerCount", String.valueOf(buyers.size()), "ringCount", String.valueOf(rings.size()));
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> page(ApiRequest r, String key, List<Map<String, Object>> all) {
        String size = r.param("pageSize") == null || r.param("pageSize").isEmpty() ? "12" : r.param("pageSize");
        String pageNo = r.param("pageNo") == null || r.param("pageNo").isEmpty() ? "1" : r.param("pageNo");
        int total = (all.size() + Integer.parseInt(size) - 1) / Integer.parseInt(size);
        return row(key, Store.page(all, pageNo, size), "pageNo", pageNo, "totalPage", String.valueOf(Math.max(total, 1)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
