/*
 * Stores one string under the key "content" in a private preferences file. Saving overwrites the
 * previous string, and getRings returns an empty string when nothing has been saved.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class RingsPrefs {
    
    private static final String PREF_NAME = "buffer_rings";
    
    
    public static void saveRings(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("content", content);
        e.commit();
    }
    
    public static String getRings(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString("content", "");
    }

}
