// Stand-in for the app's backend: users, sessions and SMS checks, kept in memory.
package server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Accounts {
    public final Map<String, User> users = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** pending SMS checks by registerToken (binding checks by "bind:" + userId) */
    public final Map<String, SmsTicket> tickets = new HashMap<>();
    /** the last code "sent" to each mobile number */
    final Map<String, String> smsLog = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;

    public User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    public User userByThirdId(String userType, String thirdUserId) {
        for (User user : users.values()) {
            if (userType.equals(user.userType) && thirdUserId.equals(user.thirdUserId)) {
                return user;
            }
        }
        return null;
    }

    public User newUser() {
        User user = new User(String.valueOf(nextUserId++));
        users.put(user.id, user);
        return user;
    }

    public Session newSession(String userId, Map<String, String> device) {
        Session session = new Session(randomHex(16), userId, device);
        sessions.put(session.id, session);
        return session;
    }

    public SmsTicket newTicket(String purpose, String mobile, String userId) {
        SmsTicket ticket = new SmsTicket(randomHex(12), purpose, mobile, userId);
        tickets.put(SmsTicket.BIND.equals(purpose) ? "bind:" + userId : ticket.token, ticket);
        return ticket;
    }

    /** the check for this token and purpose; an unknown one has expired */
    public SmsTicket ticket(String token, String purpose) throws ApiFailure {
        SmsTicket ticket = tickets.get(token);
        if (ticket == null || !ticket.purpose.equals(purpose)) {
            throw new ApiFailure(ApiFailure.TOKEN_EXPIRED, "验证已过期，请重新获取验证码");
        }
        return ticket;
    }

    /** "sends" a new 6-digit code: printed on the server log and kept for lastSmsCode */
    public void sendCode(SmsTicket ticket) {
        ticket.code = String.format("%06d", random.nextInt(1000000));
        ticket.verified = false;
        smsLog.put(ticket.mobile, ticket.code);
        System.out.println("[SMS] " + ticket.mobile + " 验证码 " + ticket.code);
    }

    public void checkCode(SmsTicket ticket, String code) throws ApiFailure {
        if (!code.equals(ticket.code)) {
            throw new ApiFailure(ApiFailure.WRONG_CODE, "验证码错误");
        }
        ticket.verified = true;
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }
}
