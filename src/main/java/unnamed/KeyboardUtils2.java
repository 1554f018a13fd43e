package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.ShareManager;
import com.belvara.nvshen.activity.MainTabActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局状态：页面栈、前后台判断、厂商判断、待处理的闹钟/推送、分享状态和服务器地址。
 */
public class KeyboardUtils2 {

    /** 已创建的页面，按类名登记（BaseActivity.onCreate放入，onDestroy移除）；最后放入的在末尾 */
    public static Map<String, Activity> activityMap = new LinkedHashMap<String, Activity>(16, 0.75f, true);

    /** 登录/注册完成后要打开的页面 */
    public static Class<?> registerTargetClass = MainTabActivity.class;
    public static Class<?> loginTargetClass;
    public static Class<?> currentActivityClass;

    /** the address book is read again on the next visit of the contacts page (first visit of a run included) */
    public static boolean needReloadContacts = true;
    public static boolean pendingAlarm;
    public static boolean pendingPush;

    public static ShareManager.ShareListener shareListener;
    public static String shareChannel;
    public static String shareRingId;

    /** 最后登记的页面，没有时为null */
    public static Activity getStackTopActivity() {
        Activity top = null;
        for (Iterator<Activity> it = activityMap.values().iterator(); it.hasNext(); ) {
            top = it.next();
        }
        return top;
    }

    /** 本进程是否在前台 */
    public static boolean isMyAppForeground() {
        ActivityManager am = (ActivityManager) AppApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isAppForeground() {
        return isMyAppForeground();
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean existPackageInSystem(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 应用的启动页类名，找不到时为null */
    public static String searchMainActivity(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** 运营商："0"移动、"1"联通、"2"电信，无法判断时为"" */
    public static String getProvidersType() {
        String imsi = AppApplication.getInstance().getIMSI();
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
            return "0";
        } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
            return "1";
        } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
            return "2";
        }
        return "";
    }

    /** 使用设置页保存的服务器地址（如有） */
    public static void initHttpHost(Activity activity) {
        String server = ServerStore.getServer(activity);
        if (server != null) {
            AppConfig.serverAddress = server;
        }
    }

    // ---------------- 厂商 ----------------

    private static boolean isVendor(String... names) {
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String name : names) {
            if (m.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMIUI() {
        return isVendor("xiaomi");
    }

    public static boolean isHuawei() {
        return isVendor("huawei");
    }

    public static boolean isVIVO() {
        return isVendor("vivo");
    }

    public static boolean isOPPO() {
        return isVendor("oppo");
    }

    public static boolean isMeizu() {
        return isVendor("meizu");
    }

    public static boolean isGionee() {
        return isVendor("gionee");
    }

    public static boolean isCoolpad() {
        return isVendor("coolpad", "yulong");
    }

    /** 需要引导用户加入自启动白名单的机型（WhiteListActivity支持的厂商） */
    public static boolean isWhitelistDevices() {
        return isMIUI() || isHuawei() || isVIVO() || isMeizu();
    }
}
