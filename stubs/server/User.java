// Stand-in for the app's backend: an account kept in memory.
package server;

public class User {
    public final String id;
    public String mobile = "";
    public String password = "";
    /** "mobile", or the third-party type (QQ, WEIXIN, WEIBO…) with thirdUserId */
    public String userType;
    public String thirdUserId = "";
    public String nick;
    /** "m" or "f" */
    public String gender = "";
    public boolean genderChanged;
    public String avatar = "";
    public String signature = "";
    /** yyyy-MM-dd, or empty */
    public String birthday = "";
    public String audioIntro = "";
    public String videoIntro = "";
    public String ringCustomSwitch = "NO";
    public int balance;
    public int jfPoint;
    public int exp;
    /** what other operations keep about the user (settings, counters …) */
    public final java.util.Map<String, Object> extra = new java.util.HashMap<>();

    public User(String id) {
        this.id = id;
    }

    public int level() {
        return 1 + exp / 100;
    }
}
