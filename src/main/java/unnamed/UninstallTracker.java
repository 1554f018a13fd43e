package unnamed;

import android.content.Context;

/**
 * 卸载统计：原先由本地进程监视卸载，本应用不带该进程，只记录启动时间。
 */
public class UninstallTracker {

    private static UninstallTracker instance;
    private long startTime;

    public static UninstallTracker get() {
        if (instance == null) {
            instance = new UninstallTracker();
        }
        return instance;
    }

    public void start(Context context) {
        startTime = System.currentTimeMillis();
        Logger.d("UninstallTracker", "start " + startTime);
    }
}
