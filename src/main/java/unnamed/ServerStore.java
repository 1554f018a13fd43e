package unnamed;

import android.content.Context;

/**
 * 保存在设置页选择的服务器地址；未选择过时 getServer 返回 null。
 */
public class ServerStore {
    private static final String PREFS = "server_setting";
    private static final String KEY = "server";

    public static String getServer(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void saveServer(Context context, String server) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, server).commit();
    }
}
