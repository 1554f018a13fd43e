package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计打点。统计服务不在本应用内：事件只记在本地（内存列表和日志），不发送。
 */
public class Analytics {

    /** 已记录的事件，如 "ns_e_register_c|channel:qq" */
    public static final List<String> events = new ArrayList<String>();

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + "|" + label);
    }

    public static void onResume(Activity activity) {
        record("resume|" + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        record("pause|" + activity.getClass().getSimpleName());
    }

    /** 在线参数由统计服务下发，本地没有可更新的内容 */
    public static void updateOnlineConfig(Activity activity) {
    }

    private static void record(String event) {
        synchronized (events) {
            events.add(event);
        }
        Logger.d("Analytics", event);
    }
}
