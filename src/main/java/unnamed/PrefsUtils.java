package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvara.nvshen.model.WeiboInfo;

/**
 * 发现页、附近和引导的本地设置，保存在 "prefs_utils" 文件中。
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefs_utils", Context.MODE_PRIVATE);
    }

    /** 发布求叫醒后的首次提示是否已显示 */
    public static boolean getAwakeFirstShow(Context context) {
        return prefs(context).getBoolean("awakeFirstShow", false);
    }

    public static void setAwakeFirstShow(Context context, boolean shown) {
        prefs(context).edit().putBoolean("awakeFirstShow", shown).commit();
    }

    public static long getDiscoverRefreshTime(Context context) {
        return prefs(context).getLong("discoverRefreshTime", 0);
    }

    public static void saveDiscoverRefreshTime(Context context, long time) {
        prefs(context).edit().putLong("discoverRefreshTime", time).commit();
    }

    /** 是否已做过求叫醒引导 */
    public static boolean hasDoAwakeGuide(Activity activity) {
        return prefs(activity).getBoolean("awakeGuide", false);
    }

    public static void saveAwakeState(Activity activity, boolean done) {
        prefs(activity).edit().putBoolean("awakeGuide", done).commit();
    }

    public static void saveClockAddState(Activity activity, boolean added) {
        prefs(activity).edit().putBoolean("clockAdded", added).commit();
    }

    /** 是否允许直接发附近闹钟广播（默认否，先弹权限说明） */
    public static boolean getNearbyAlarm(Context context) {
        return prefs(context).getBoolean("nearbyAlarm", false);
    }

    public static String getForNearby3Refersh(Context context) {
        return AppPreferences.getForNearby3Refersh(context);
    }

    public static void saveForNearby3Refersh(Context context, String id) {
        AppPreferences.saveForNearby3Refersh(context, id);
    }

    public static WeiboInfo getWeiboBindInfo(Activity activity) {
        return AppPreferences.getWeiboBindInfo(activity);
    }
}
