// Stand-in for the app's backend: the session and account operationTypes (device session,
// registration and login by mobile + SMS code, third-party registration, password recovery and
// change, mobile binding, the signed-in user's profile).
package server;

import java.util.LinkedHashMap;
import java.util.Map;

final class AccountOps {
    private static final String[] DEVICE_FIELDS = {"imei", "imsi", "mac", "model", "os", "ifa", "clientId"};

    static void register(BackendServer s) {
        s.on("fetchInstant", AccountOps::fetchInstant);
        s.on("mobileRegister", r -> sendTicket(r, SmsTicket.REGISTER));
        s.on("mobileRegisterAgain", r -> resend(r, SmsTicket.REGISTER));
        s.on("mobileGainPwd", r -> sendTicket(r, SmsTicket.FIND_PASSWORD));
        s.on("mobileGainPwdAgain", r -> resend(r, SmsTicket.FIND_PASSWORD));
        s.on("queryCheckCode", AccountOps::queryCheckCode);
        s.on("registerFinish", AccountOps::registerFinish);
        s.on("mobileLogin", AccountOps::mobileLogin);
        s.on("logout", AccountOps::logout);
        s.on("forgetPassword", AccountOps::forgetPassword);
        s.on("updatePassword", AccountOps::updatePassword);
        s.on("tulum_bindMobileStep1", AccountOps::bindStep1);
        s.on("tulum_bindMobileChecksum", AccountOps::bindResend);
        s.on("tulum_bindMobileStep2", AccountOps::bindStep2);
        s.on("xhh_homeland", AccountOps::homeland);
        s.on("recommend", AccountOps::recommend);
        s.on("queryThirdPartLogin", AccountOps::queryThirdPartLogin);
    }

    /** the device's session (a new one when the cookie is missing or unknown) and its badge counts */
    private static Map<String, Object> fetchInstant(ApiRequest r) {
        Session session = r.session();
        if (session == null) {
            session = r.server.accounts.newSession(null, device(r));
        }
        User user = session.userId == null ? null : r.server.accounts.users.get(session.userId);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("cookie", session.cookie());
        reply.put("user", user == null ? new LinkedHashMap<>() : instantUser(user));
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("inReview", "NO");
        reply.put("app", app);
        return reply;
    }

    /** mobileRegister / mobileGainPwd: starts an SMS check for the number */
    private static Map<String, Object> sendTicket(ApiRequest r, String purpose) throws ApiFailure {
        String mobile = r.decrypted("mobile");
        User owner = r.server.accounts.userByMobile(mobile);
        if (SmsTicket.REGISTER.equals(purpose) && owner != null) {
            throw new ApiFailure(ApiFailure.MOBILE_TAKEN, "该手机号已注册，请直接登录");
        }
        if (SmsTicket.FIND_PASSWORD.equals(purpose) && owner == null) {
            throw new ApiFailure(ApiFailure.MOBILE_UNKNOWN, "该手机号尚未注册");
        }
        SmsTicket ticket = r.server.accounts.newTicket(purpose, mobile, null);
        r.server.accounts.sendCode(ticket);
        return token(ticket);
    }

    private static Map<String, Object> resend(ApiRequest r, String purpose) throws ApiFailure {
        SmsTicket ticket = r.server.accounts.ticket(r.required("registerToken"), purpose);
        r.server.accounts.sendCode(ticket);
        return token(ticket);
    }

    private static Map<String, Object> queryCheckCode(ApiRequest r) throws ApiFailure {
        SmsTicket ticket = r.server.accounts.tickets.get(r.required("registerToken"));
        if (ticket == null || SmsTicket.BIND.equals(ticket.purpose)) {
            throw new ApiFailure(ApiFailure.TOKEN_EXPIRED, "验证已过期，请重新获取验证码");
        }
        r.server.accounts.checkCode(ticket, r.required("code"));
        return token(ticket);
    }

    /** mobile registration (verified registerToken + password) or third-party sign-up / sign-in */
    private static Map<String, Object> registerFinish(ApiRequest r) throws ApiFailure {
        Accounts accounts = r.server.accounts;
        String userType = r.required("userType");
        String nick = r.required("userNick");
        User user;
        if ("mobile".equals(userType)) {
            SmsTicket ticket = accounts.ticket(r.required("registerToken"), SmsTicket.REGISTER);
            if (!ticket.verified) {
                throw new ApiFailure(ApiFailure.WRONG_CODE, "请先验证手机号");
            }
            String password = r.decrypted("password");
            if (accounts.userByMobile(ticket.mobile) != null) {
                throw new ApiFailure(ApiFailure.MOBILE_TAKEN, "该手机号已注册，请直接登录");
            }
            accounts.tickets.remove(ticket.token);
            user = accounts.newUser();
            user.mobile = ticket.mobile;
            user.password = password;
        } else {
            String thirdUserId = r.required("thirdUserId");
            user = accounts.userByThirdId(userType, thirdUserId);
            if (user != null) {
                return signIn(r, user);
            }
            user = accounts.newUser();
            user.thirdUserId = thirdUserId;
            user.avatar = orEmpty(r.param("thirdUserIcon"));
        }
        user.userType = userType;
        user.nick = nick;
        user.gender = orEmpty(r.param("registerGender"));
        Map<String, Object> reply = signIn(r, user);
        User goddess = goddess(r, user);
        if (goddess != null) {
            reply.put("nsProfile", profile(r, goddess));
        }
        return reply;
    }

    /** the woman a new user's first alarm rings with: of those with a public ring, the most followed (null when none) */
    private static User goddess(ApiRequest r, User user) {
        User goddess = null;
        for (Map<String, Object> ring : r.server.store.where("rings", "type", "pt")) {
            User owner = r.server.accounts.users.get(String.valueOf(ring.get("ownerId")));
            if (owner != null && owner != user && "f".equals(owner.gender) && (goddess == null
                    || followers(r, owner) > followers(r, goddess))) {
                goddess = owner;
            }
        }
        return goddess;
    }

    private static int followers(ApiRequest r, User user) {
        return r.server.store.where("follows", "targetId", user.id).size();
    }

    private static Map<String, Object> mobileLogin(ApiRequest r) throws ApiFailure {
        User user = r.server.accounts.userByMobile(r.decrypted("mobile"));
        String password = r.decrypted("password");
        if (user == null || !password.equals(user.password)) {
            throw new ApiFailure(ApiFailure.WRONG_PASSWORD, "手机号或密码错误");
        }
        return signIn(r, user);
    }

    private static Map<String, Object> logout(ApiRequest r) throws ApiFailure {
        Session session = r.session();
        if (session == null) {
            throw new ApiFailure(ApiFailure.NOT_SIGNED_IN, "登录已失效，请重新登录");
        }
        r.server.accounts.sessions.remove(session.id);
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> forgetPassword(ApiRequest r) throws ApiFailure {
        Accounts accounts = r.server.accounts;
        SmsTicket ticket = accounts.ticket(r.required("registerToken"), SmsTicket.FIND_PASSWORD);
        if (!ticket.verified || !ticket.mobile.equals(r.decrypted("mobile"))) {
            throw new ApiFailure(ApiFailure.TOKEN_EXPIRED, "验证已过期，请重新获取验证码");
        }
        String password = r.decrypted("newPwd");
        accounts.tickets.remove(ticket.token);
        accounts.userByMobile(ticket.mobile).password = password;
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> updatePassword(ApiRequest r) throws ApiFailure {
        User user = r.user();
        if (!r.decrypted("lastPwd").equals(user.password)) {
            throw new ApiFailure(ApiFailure.WRONG_PASSWORD, "当前密码错误");
        }
        user.password = r.decrypted("newPwd");
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> bindStep1(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String mobile = r.decrypted("mobileNo");
        User owner = r.server.accounts.userByMobile(mobile);
        if (owner != null && owner != user) {
            throw new ApiFailure(ApiFailure.MOBILE_TAKEN, "该手机号已被其他账号绑定");
        }
        r.server.accounts.sendCode(r.server.accounts.newTicket(SmsTicket.BIND, mobile, user.id));
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> bindResend(ApiRequest r) throws ApiFailure {
        r.server.accounts.sendCode(bindTicket(r, r.user()));
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> bindStep2(ApiRequest r) throws ApiFailure {
        User user = r.user();
        SmsTicket ticket = bindTicket(r, user);
        r.server.accounts.checkCode(ticket, r.required("checksum"));
        r.server.accounts.tickets.remove("bind:" + user.id);
        user.mobile = ticket.mobile;
        return new LinkedHashMap<>();
    }

    /** the signed-in user's profile with balance, points and profile completeness */
    private static Map<String, Object> homeland(ApiRequest r) throws ApiFailure {
        User user = r.user();
        String[] profileItems = {user.avatar, user.nick, user.gender, user.birthday, user.signature,
                user.audioIntro + user.videoIntro, user.mobile};
        int filled = 0;
        for (String item : profileItems) {
            filled += item == null || item.isEmpty() ? 0 : 1;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("balance", String.valueOf(user.balance));
        reply.put("jfPoint", String.valueOf(user.jfPoint));
        reply.put("ringCustomSwitch", user.ringCustomSwitch);
        reply.put("filledOfProfile", String.valueOf(filled));
        reply.put("totalOfProfile", String.valueOf(profileItems.length));
        reply.put("shouldCompleteProfile", filled < profileItems.length ? "YES" : "NO");
        reply.put("userProfile", profile(r, user));
        return reply;
    }

    /** users to follow after registration: those with the most followers first (not the asker) */
    private static Map<String, Object> recommend(ApiRequest r) {
        Session session = r.session();
        String me = session == null ? null : session.userId;
        java.util.List<User> users = new java.util.ArrayList<>(r.server.accounts.users.values());
        users.removeIf(u -> u.id.equals(me) || u.nick == null);
        users.sort(java.util.Comparator.comparingInt((User u) -> -r.server.store.where("follows", "targetId", u.id).size())
                .thenComparing(u -> u.id));
        java.util.List<Map<String, Object>> focusList = new java.util.ArrayList<>();
        for (User u : users.subList(0, Math.min(9, users.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("userId", u.id);
            item.put("userNick", u.nick);
            item.put("userIcon", u.avatar);
            item.put("gender", u.gender);
            item.put("userLevel", String.valueOf(u.level()));
            item.put("userMood", u.signature);
            focusList.add(item);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("focusList", focusList);
        return reply;
    }

    /** the account bound to this third-party id as the JSON text "profile" ({} when none is) */
    private static Map<String, Object> queryThirdPartLogin(ApiRequest r) throws ApiFailure {
        User user = r.server.accounts.userByThirdId(r.required("thirdType"), r.required("thirdPartId"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("profile", "{}");
        if (user != null) {
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("userId", user.id);
            profile.put("userNick", user.nick);
            profile.put("userIcon", user.avatar);
            profile.put("gender", user.gender);
            reply.put("profile", new com.google.gson.Gson().toJson(profile));
        }
        return reply;
    }

    private static SmsTicket bindTicket(ApiRequest r, User user) throws ApiFailure {
        SmsTicket ticket = r.server.accounts.tickets.get("bind:" + user.id);
        if (ticket == null || !ticket.mobile.equals(r.decrypted("mobileNo"))) {
            throw new ApiFailure(ApiFailure.TOKEN_EXPIRED, "验证已过期，请重新获取验证码");
        }
        return ticket;
    }

    /** signs the device's session in as user (a new session when it has none) */
    private static Map<String, Object> signIn(ApiRequest r, User user) {
        Session session = r.session();
        if (session == null) {
            session = r.server.accounts.newSession(user.id, device(r));
        }
        session.userId = user.id;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("userId", user.id);
        reply.put("cookie", session.cookie());
        reply.put("userNick", user.nick);
        reply.put("icon", user.avatar);
        reply.put("hasAlarm", "NO");
        // YES: the user has no alarm yet and is guided to a first one; NO: the app fetches the user's alarms
        reply.put("canGuide", r.server.store.where("alarms", "userId", user.id).isEmpty() ? "YES" : "NO");
        reply.put("userProfile", profile(r, user));
        return reply;
    }

    /** the keys of CurrentUser(JSONObject) */
    static Map<String, Object> profile(User user) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("nsId", user.id);
        p.put("nick", user.nick);
        p.put("avatar", user.avatar);
        p.put("avatarHD", user.avatar);
        p.put("gender", user.gender);
        p.put("canModifyGender", user.genderChanged ? "NO" : "YES");
        p.put("signature", user.signature);
        p.put("birthday", user.birthday);
        p.put("age", "");
        p.put("starSign", "");
        p.put("cellphone", user.mobile);
        p.put("audioIntro", user.audioIntro);
        p.put("videoIntro", user.videoIntro);
        p.put("level", String.valueOf(user.level()));
        p.put("curExp", String.valueOf(user.exp));
        p.put("nextExp", String.valueOf(user.level() * 100));
        p.put("wakeupNo", "0");
        p.put("followersNo", "0");
        p.put("beLikedNo", "0");
        p.put("getupTime", "");
        p.put("activeTime", "");
        p.put("distance", "");
        p.put("orderIcon", "");
        return p;
    }

    /** profile(user) with what this server counts: her wake-ups, fans, praises, age and next get-up time */
    static Map<String, Object> profile(ApiRequest r, User user) {
        Map<String, Object> p = profile(user);
        int praised = 0;
        for (Map<String, Object> ring : r.server.store.where("rings", "ownerId", user.id)) {
            praised += ring.get("praisedBy") instanceof java.util.List ? ((java.util.List<?>) ring.get("praisedBy")).size() : 0;
        }
        p.put("wakeupNo", String.valueOf(AlarmOps.wakeups(r, user)));
        p.put("followersNo", String.valueOf(followers(r, user)));
        p.put("beLikedNo", String.valueOf(praised));
        p.put("age", user.birthday.isEmpty() ? "" : String.valueOf(java.time.Period.between(
                java.time.LocalDate.parse(user.birthday), java.time.LocalDate.now()).getYears()));
        p.put("getupTime", AlarmOps.nextGetupTime(r, user));
        return p;
    }

    /** the "user" section of fetchInstant (FetchModel) */
    private static Map<String, Object> instantUser(User user) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userNick", user.nick);
        u.put("userIcon", user.avatar);
        u.put("gender", user.gender);
        u.put("mobile", user.mobile);
        u.put("userLevel", String.valueOf(user.level()));
        u.put("curExp", String.valueOf(user.exp));
        u.put("nextExp", String.valueOf(user.level() * 100));
        u.put("nb", String.valueOf(user.balance));
        u.put("jfPoint", String.valueOf(user.jfPoint));
        u.put("ringCustomSwitch", user.ringCustomSwitch);
        // badge counts and icons are kept in User.extra by the operations that change them
        for (String count : new String[]{"alarms", "msgCount", "praise", "ringOrderCount", "wakeupRecord"}) {
            u.put(count, String.valueOf(user.extra.getOrDefault(count, "0")));
        }
        for (String icon : new String[]{"fansIcon", "feedGeneratorIcon", "orderIcon", "pubIcon"}) {
            u.put(icon, String.valueOf(user.extra.getOrDefault(icon, "")));
        }
        return u;
    }

    private static Map<String, String> device(ApiRequest r) {
        Map<String, String> device = new LinkedHashMap<>();
        for (String field : DEVICE_FIELDS) {
            if (r.param(field) != null) {
                device.put(field, r.param(field));
            }
        }
        return device;
    }

    private static Map<String, Object> token(SmsTicket ticket) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("registerToken", ticket.token);
        return reply;
    }

    static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
