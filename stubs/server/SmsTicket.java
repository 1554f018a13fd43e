// Stand-in for the app's backend: an SMS check in progress (registration, password recovery, binding).
package server;

public class SmsTicket {
    public static final String REGISTER = "register";
    public static final String FIND_PASSWORD = "findPwd";
    public static final String BIND = "bind";

    /** the registerToken the app passes back */
    public final String token;
    public final String purpose;
    public final String mobile;
    /** for BIND: the user binding the number */
    public final String userId;
    public String code;
    public boolean verified;

    public SmsTicket(String token, String purpose, String mobile, String userId) {
        this.token = token;
        this.purpose = purpose;
        this.mobile = mobile;
        this.userId = userId;
    }
}
