package unnamed;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;

/**
 * 当前使用的服务器地址。默认取 R.array.servers 的第一项；
 * ServerSettingActivity 切换服务器或 KeyboardUtils2.initHttpHost 恢复保存的选择时会改写它。
 */
public class AppConfig {

    public static String serverAddress = defaultServer();

    /** 请求时使用的地址：尚未设置时取默认服务器 */
    static String server() {
        if (serverAddress == null) {
            serverAddress = defaultServer();
        }
        return serverAddress;
    }

    private static String defaultServer() {
        AppApplication app = AppApplication.getInstance();
        return app == null ? null : app.getResources().getStringArray(R.array.servers)[0];
    }
}
