package unnamed;

import android.content.Context;

import com.belvara.nvshen.activity.MainTabActivity;

/**
 * 登录后的跳转目标。
 */
public class LoginRedirect {

    /** 登录完成后打开的页面，用后重置为MainTabActivity */
    public static Class<?> redirectTarget = MainTabActivity.class;
    public static Class<?> returnClass;
    public static Class<?> targetActivity;

    /** 写入应用的默认SharedPreferences（以包名命名） */
    public static void setPreferenceString(Context context, String key, String value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
