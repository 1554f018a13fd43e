// Stand-in for the app's backend: a session named by the cookie the app sends back.
package server;

import java.util.Map;

public class Session {
    public static final String COOKIE_NAME = "NSSESSIONID";

    public final String id;
    /** the signed-in user, or null for a device that has not signed in */
    public String userId;
    /** imei, imsi, model, os… as sent by fetchInstant or registerFinish */
    public final Map<String, String> device;

    public Session(String id, String userId, Map<String, String> device) {
        this.id = id;
        this.userId = userId;
        this.device = device;
    }

    public String cookie() {
        return COOKIE_NAME + "=" + id;
    }
}
