// Stand-in for the app's backend: a failure reply {"resultStatus":code,"memo":message}.
package server;

public class ApiFailure extends Exception {
    /** Codes of this stand-in (the app checks only per-op codes such as 318, 400, 401, 406). */
    public static final String NOT_SIGNED_IN = "300";
    public static final String MISSING_FIELD = "301";
    public static final String WRONG_PASSWORD = "302";
    public static final String WRONG_CODE = "303";
    public static final String UNKNOWN_OP = "304";
    public static final String MOBILE_TAKEN = "305";
    public static final String TOKEN_EXPIRED = "306";
    public static final String MOBILE_UNKNOWN = "307";

    public final String code;

    public ApiFailure(String code, String memo) {
        super(memo);
        this.code = code;
    }
}
