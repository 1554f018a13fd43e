/*
 * Static wrappers over android.util.Log for the verbose, debug, warning, info and error levels.
 * Each one-argument variant forwards to its two-argument form with the fixed tag "sdk", and every
 * two-argument form logs only when enabled is true.
 */
package unnamed;

import android.util.Log;

public class SdkLog {
    /**
     * As a false compile-time constant this flag turns every logging call into a no-op; output
     * appears only after changing it here and rebuilding.
     */
    private final static boolean enabled = false;
    private static final String logTag = "sdk" ;

    public static void v(final String log){
        v(logTag,log);
    }
    public static void v(final String tag,final String log){
        if(enabled){
            Log.v(tag, log);
        }
    }
    public static void d(final String log){
        d(logTag,log);
    }
    public static void d(final String tag,final String log){
         if(enabled){
            Log.d(tag, log);
        }
    }
    public static void w(final String log){
        w(logTag,log);
    }
    public static void w(final String tag,final String log){
         if(enabled){
            Log.w(tag,log);
        }
    }
    public static void i(final String log){
        i(logTag,log);
    }
    public static void i(final String tag,final String log){
         if(enabled){
            Log.i(tag,log);
        }
    }
    public static void e(final String log){
        e(logTag,log);
    }
    public static void e(final String tag,final String log){
         if(enabled){
            Log.e(tag,log);
        }
    }

    public static void printExceptionStackTrace(Object e) {
        if (e instanceof Exception) {
        }
    }

}
