/*
 * Reads and writes string values in one private SharedPreferences file named by PREF_FILE_NAME.
 * Each call fetches the preferences from the given Context, so callers need only a Context and a
 * key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地 Shared Preference. 可以在这里增加需要保存的数据字段和调用方式
 */
public class SharedPrefs {

    private static final String PREF_FILE_NAME = "alipay_file";

    public static String getValue(Context context , String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        // A missing key returns an empty string, never null, so callers cannot tell an absent key
        // from a stored empty value.
        String value = sp.getString(key, "");
        return value;

    }
    
    /**
     * 为 key 赋值
     * @param value 要保存的值
     */
    public static void putValue(Context context , String key ,
            String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        sharedPref.edit().putString(key, value)
                .commit();
    }
}
