/*
 * Persists small settings, one-time flags and per-user social bind data in Android
 * SharedPreferences, using one named file per setting. Each save opens its file, writes one or a
 * few keys and commits. Each get reopens the same file and reads with a fixed default, so a value
 * never saved reads as that default. Saver and getter stay linked only through the file-name
 * constants at the end. QQ and Weibo bind data live in files named from a platform prefix and the
 * current user's nsId, giving each user separate entries. With no current user, their save writes
 * nothing and their load returns null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.QQInfo;
import com.belvara.nvshen.model.WeiboInfo;

public class AppPreferences {

    /**
     * Saves to the file "qzone_" plus the current user's nsId, and writes nothing when there is no
     * current user. String.valueOf leaves a String expiresIn unchanged but turns null into the
     * text "null".
     */
    public static void saveQQBindInfo(Context context, String openId, String access_token, String expiresIn) {
        CurrentUser user = AppApplication.getInstance().getCurrentUser();
        if(user != null) {
            String userId = user.nsId;
            SharedPreferences pref = context.getSharedPreferences(QZONE_TYPE+"_"+userId, Context.MODE_PRIVATE);
            pref.edit()
                    .putString("openid", openId)
                    .putString("access_token", access_token)
                    .putString("expires_in", String.valueOf(expiresIn))
                    .commit();
        }
    }

    /**
     * Returns null both when there is no current user and when the user's file lacks access_token
     * or openid. expiresIn is read with a null default.
     */
    public static QQInfo getQQBindInfo(Context context) {
        QQInfo qqInfo = null;
        CurrentUser user = AppApplication.getInstance().getCurrentUser();
        if(user == null) return null;

        String userId = user.nsId;
        SharedPreferences pref = context.getSharedPreferences(QZONE_TYPE+"_"+userId, Context.MODE_PRIVATE);
        if(pref!=null && pref.contains("access_token") && pref.contains("openid")) {
            qqInfo = new QQInfo();
            qqInfo.openId = pref.getString("openid", null);
            qqInfo.accessToken = pref.getString("access_token", null);
            qqInfo.expiresIn = pref.getString("expires_in", null);
        }
        return qqInfo;
    }

    /**
     * Uses the same per-user file scheme with the "sina" prefix, but unlike the QQ variant the
     * expiry is stored as a long.
     */
    public static void saveSinaBindInfo(Context context, String uid, String access_token, long expiresIn) {
        CurrentUser user = AppApplication.getInstance().getCurrentUser();
        if(user != null) {
            String userId = user.nsId;
            SharedPreferences pref = context.getSharedPreferences(SINA_TYPE+"_"+userId, Context.MODE_PRIVATE);
            pref.edit()
                    .putString("uid", uid)
                    .putString("access_token", access_token)
                    .putLong("expires_in", expiresIn)
                    .commit();
        }
    }

    public static WeiboInfo getWeiboBindInfo(Context context) {
        WeiboInfo weiboInfo = null;
        CurrentUser user = AppApplication.getInstance().getCurrentUser();
        if(user == null) return null;
        String userId = user.nsId;
        SharedPreferences pref = context.getSharedPreferences(SINA_TYPE+"_"+userId, Context.MODE_PRIVATE);
        // Both access_token and uid must be present; otherwise the method returns null, just as it
        // does without a current user.
        if(pref!=null && pref.contains("access_token") && pref.contains("uid")) {
            weiboInfo = new WeiboInfo();
            // The stored uid is what fills the nickname field.
            weiboInfo.nickname = pref.getString("uid", null);
            weiboInfo.accessToken = pref.getString("access_token", null);
            // Reads -1 when no expiry was saved.
            weiboInfo.expiresTime = pref.getLong("expires_in", -1);
        }
        return weiboInfo;
    }

    /**
     * AlarmToRemind and sendring_alarm both use the key isSave, and they stay independent only
     * because the file names differ.
     */
    public static void saveAlarmToRemind(Context context, boolean isSave) {

        SharedPreferences pre = context.getSharedPreferences(PREF_ALARM_TO_REMIND, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("isSave", isSave);
        editor.commit();
    }

    public static boolean getAlarmToRemind(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREF_ALARM_TO_REMIND, Activity.MODE_PRIVATE);
        // The null check guards getSharedPreferences; when it passes, a flag never saved reads
        // false.
        if(pref != null) {
            return pref.getBoolean("isSave", false);
        }
        return false;
    }

    public static void saveInstallPushState(Context context, boolean isPushed) {

        SharedPreferences pre = context.getSharedPreferences(PREF_INSTALL_PUSH, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("state", isPushed);
        editor.commit();
    }

    /**
     * Reads false until saveInstallPushState(true) has been committed.
     */
    public static boolean getInstallPushState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_INSTALL_PUSH, Activity.MODE_PRIVATE);
        if(pref != null) {
            return pref.getBoolean("state", false);
        }
        return false;
    }

    /**
     * Stores whatever text is given, and getAlarmSynchronization hands it back unchanged.
     */
    public static void saveAlarmSynchronization(Context context, String hasAlarm) {

        SharedPreferences pre = context.getSharedPreferences(PREF_SYNCHRONIZATION, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putString("hasAlarm", hasAlarm);
        editor.commit();
    }

    /**
     * Defaults to "Yes" when never saved, while getMsg_Push defaults to "YES", so callers that
     * compare case-sensitively see a difference.
     */
    public static String getAlarmSynchronization(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREF_SYNCHRONIZATION, Activity.MODE_PRIVATE);
        String flag = pref.getString("hasAlarm", "Yes");
        return flag;
    }

    public static void saveSendRingAlarm(Context context, boolean isSave) {

        SharedPreferences pre = context.getSharedPreferences(PREF_SENDRING_ALARM, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("isSave", isSave);
        editor.commit();
    }

    public static boolean getSendRingAlarm(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREF_SENDRING_ALARM, Activity.MODE_PRIVATE);
        if(pref != null) {
            return pref.getBoolean("isSave", false);
        }
        return false;
    }

    /**
     * Overwrites the previous record text in full; nothing is merged.
     */
    public static void saveAlarmRecord(Context context, String alarmRecordJson) {

        SharedPreferences pre = context.getSharedPreferences(PREF_ALARM_RECORD, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putString("alarmRecordJson", alarmRecordJson);
        editor.commit();
    }

    /**
     * Returns the stored JSON text without parsing it, or an empty string when none was saved.
     */
    public static String getAlarmRecord(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREF_ALARM_RECORD, Activity.MODE_PRIVATE);
        return pref.getString("alarmRecordJson", "");
    }

    public static void saveForNearby3Refersh(Context context, String refersh_id) {

        SharedPreferences pre = context.getSharedPreferences(PREF_REFERSH_ID, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putString("refersh_id", refersh_id);
        editor.commit();
    }

    /**
     * Returns an empty string when no refresh id was saved.
     */
    public static String getForNearby3Refersh(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREF_REFERSH_ID, Activity.MODE_PRIVATE);
        return pref.getString("refersh_id", "");
    }

    /**
     * False until saveWhiteListGuideState(true), so a fresh install reads as having no guide.
     */
    public static boolean hasWhiteListGuide(Context context) {
        SharedPreferences spf = context.getSharedPreferences(PREF_WHITELIST_GUIDE, Activity.MODE_PRIVATE);
        if(spf!=null) {
            return spf.getBoolean("hasGuide", false);
        }
        return false;
    }

    public static void saveWhiteListGuideState(Context context, boolean isGuideCompleted) {
        SharedPreferences spf = context.getSharedPreferences(PREF_WHITELIST_GUIDE, Activity.MODE_PRIVATE);
        Editor editor = spf.edit();
        editor.putBoolean("hasGuide", isGuideCompleted);
        editor.commit();
    }

    /**
     * The key is named on, but it holds the given text, not a boolean.
     */
    public static void saveMsg_Push(Context context, String msg_switch) {

        SharedPreferences pre = context.getSharedPreferences(PREF_MSG_PUSH, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putString("on", msg_switch);
        editor.commit();
    }

    /**
     * Returns "YES" until another value is saved.
     */
    public static String getMsg_Push(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREF_MSG_PUSH, Activity.MODE_PRIVATE);
        String flag = pref.getString("on", "YES");
        return flag;
    }

    /**
     * clear_cache_time and remind_time both use the key time, each in its own file.
     */
    public static void saveClearCacheTime(Context context, long time) {
        SharedPreferences pre = context.getSharedPreferences(PREF_CLEAR_CACHE_TIME, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putLong("time", time);
        editor.commit();
    }

    /**
     * Reads 0 when never saved.
     */
    public static long getClearCacheTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_CLEAR_CACHE_TIME, Activity.MODE_PRIVATE);
        return pref.getLong("time", 0);
    }

    public static void saveMsgPushCount(Context context, int count) {
        SharedPreferences pre = context.getSharedPreferences(PREF_MSG_PUSH_COUNT, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putInt("count", count);
        editor.commit();
    }

    /**
     * Reads 0 until a count has been saved. saveMsgPushCount replaces the stored count rather than
     * adding to it.
     */
    public static int getMsgPushCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_MSG_PUSH_COUNT, Activity.MODE_PRIVATE);
        return pref.getInt("count", 0);
    }

    public static void saveRootInfo(Context context, boolean root) {
        SharedPreferences pre = context.getSharedPreferences(PREF_ROOT_INFO, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("root", root);
        editor.commit();
    }

    /**
     * Defaults to false until saveRootInfo stores a value.
     */
    public static boolean getRootInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ROOT_INFO, Activity.MODE_PRIVATE);
        return pref.getBoolean("root", false);
    }

    public static void saveIsFirst(Context context, boolean isFirst) {
        SharedPreferences pre = context.getSharedPreferences(PREF_IS_FIRST, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("isfirst", isFirst);
        editor.commit();

    }

    /**
     * Unlike the other flags this defaults to true, so a fresh install reads as first until
     * saveIsFirst(false) is called. False comes back only if getSharedPreferences returns null.
     */
    public static boolean getIsFirst(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREF_IS_FIRST, Activity.MODE_PRIVATE);
        if(pref != null) {
            return pref.getBoolean("isfirst", true);
        }
        return false;
    }

    public static void saveSettingClockPrompt(Context context, boolean flag) {

        SharedPreferences pre = context.getSharedPreferences(PREF_HOMEWALL_SETTINGCLOCK, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("setting_finished", flag);
        editor.commit();
    }

    /**
     * False until saveSettingClockPrompt(true) has been committed.
     */
    public static boolean getSettingClockPrompt(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_HOMEWALL_SETTINGCLOCK, Activity.MODE_PRIVATE);
        if(pref != null) {
            return pref.getBoolean("setting_finished", false);
        }
        return false;
    }

    public static void saveRemindTime(Context context, long time) {
        SharedPreferences pre = context.getSharedPreferences(PREF_REMIND_TIME, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putLong("time", time);
        editor.commit();
    }

    /**
     * Reads 0 when no remind time was saved.
     */
    public static long getRemindTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_REMIND_TIME, Activity.MODE_PRIVATE);
        return pref.getLong("time", 0);
    }

    // Stored as three single digits: first count, second count, remind flag (1/0)
    public static void saveRemindSpot(Context context, int good, int late, String sholdRemind) {

        SharedPreferences pre = context.getSharedPreferences(PREF_REMIND_SPOT, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        // Concatenates decimal text with no separator, which keeps the three-place layout only
        // while good and late are 0 to 9. For example, good 3, late 1 and "yes" give "311", but
        // good 12, late 1 and "NO" give "1210", which getRemindSpot reads as 1, 2, 1. Any
        // sholdRemind other than a case-insensitive YES, null included, stores 0.
        editor.putString("spot", String.valueOf(good) + String.valueOf(late) + String.valueOf("YES".equalsIgnoreCase(sholdRemind) ? 1 : 0));
        editor.commit();
    }

    /**
     * Returns null, not a zeroed array, when nothing is stored or the text is shorter than three
     * characters. Characters past the third are ignored, so "311" and "3110" both give {3, 1, 1}.
     */
    public static int[] getRemindSpot(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_REMIND_SPOT, Activity.MODE_PRIVATE);
        String spot = pref.getString("spot", "");
        int[] spots = new int[3];
        if(!TextUtils.isEmpty(spot) && spot.length() >= 3) {
            // Each position is parsed as a single digit, so a non-digit there, such as "-" from a
            // negative count, makes parseInt throw NumberFormatException.
            spots[0] = Integer.parseInt(spot.substring(0, 1));
            spots[1] = Integer.parseInt(spot.substring(1, 2));
            spots[2] = Integer.parseInt(spot.substring(2, 3));
        } else {
            spots = null;
        }
        return spots;
    }

    public static void saveAvatarLead(Context context, boolean avatarlead) {

        SharedPreferences pre = context.getSharedPreferences(PREF_AVATAR_LEAD, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("avatarlead", avatarlead);
        editor.commit();

    }

    /**
     * False until saveAvatarLead(true) is called.
     */
    public static boolean getAvatarLead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_AVATAR_LEAD, Activity.MODE_PRIVATE);
        if(pref != null) {
            return pref.getBoolean("avatarlead", false);
        }

        return false;
    }

    /**
     * Only the int is stored; its meaning is left to callers.
     */
    public static void saveBufferNetwork(Context context, int type) {
        SharedPreferences pre = context.getSharedPreferences(PREF_BUFFER_SETTING, Activity.MODE_PRIVATE);
        Editor edit = pre.edit();
        edit.putInt("type", type);
        edit.commit();
    }

    /**
     * Reads 0 when no buffer network type was saved.
     */
    public static int getBufferNetwork(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_BUFFER_SETTING, Activity.MODE_PRIVATE);
        return pref.getInt("type", 0);
    }

    public static void saveGiftPrompt(Context context, boolean status) {
        SharedPreferences pre = context.getSharedPreferences(PREF_HOMEWALL_GIFT_PROMPT, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("status", status);
        editor.commit();
    }

    /**
     * Reads false when never saved.
     */
    public static boolean getGiftPrompt(Context context) {
        SharedPreferences pre = context.getSharedPreferences(PREF_HOMEWALL_GIFT_PROMPT, Activity.MODE_PRIVATE);
        return pre.getBoolean("status", false);
    }

    public static void saveRecordTipsFirst(Context context, boolean record_tips) {
        SharedPreferences pre = context.getSharedPreferences(PREF_MEDIARECORD_TIPS, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("record_tips", record_tips);
        editor.commit();
    }

    public static boolean getRecordTipsFirst(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_MEDIARECORD_TIPS, Activity.MODE_PRIVATE);
        if(pref != null) {
            return pref.getBoolean("record_tips", false);
        }
        return false;
    }

    public static void savePhoneNum(Context context, String phonenum) {
        SharedPreferences pre = context.getSharedPreferences(PREF_USER_PHONENUM, Activity.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putString("phonenum", phonenum);
        editor.commit();
    }

    /**
     * The number is kept as plain text with an empty default.
     */
    public static String getPhoneNum(Context context) {
        SharedPreferences pre = context.getSharedPreferences(PREF_USER_PHONENUM, Activity.MODE_PRIVATE);
        return pre.getString("phonenum", "");
    }

    /**
     * Each prefix is joined with "_" and the user's nsId to name a per-user file, so nsId 42 gives
     * "sina_42" and "qzone_42".
     */
    private static final String SINA_TYPE = "sina";
    private static final String QZONE_TYPE = "qzone";

    /**
     * Each constant names a separate preferences file, so renaming one leaves values saved under
     * the old name unread.
     */
    private static final String PREF_CLEAR_CACHE_TIME = "clear_cache_time";
    private static final String PREF_MSG_PUSH = "msg_push";
    private static final String PREF_INSTALL_PUSH = "app_install_push";
    private static final String PREF_IS_FIRST = "is_first";
    private static final String PREF_REMIND_TIME = "remind_time";
    private static final String PREF_REMIND_SPOT = "remind_spot";
    private static final String PREF_AVATAR_LEAD = "avatar_lead";
    private static final String PREF_BUFFER_SETTING = "buffer_setting";
    private static final String PREF_USER_PHONENUM = "user_phonenum";
    private static final String PREF_MEDIARECORD_TIPS = "mediarecord_tips";
    private static final String PREF_WHITELIST_GUIDE = "whitelist_guide";
    private static final String PREF_ROOT_INFO = "root_info";
    private static final String PREF_ALARM_TO_REMIND = "AlarmToRemind";
    private static final String PREF_SYNCHRONIZATION = "synchronization";
    private static final String PREF_SENDRING_ALARM = "sendring_alarm";
    private static final String PREF_ALARM_RECORD = "AlarmRecord";
    private static final String PREF_REFERSH_ID = "Refersh_Id";
    private static final String PREF_MSG_PUSH_COUNT = "msg_push_count";

    private static final String PREF_HOMEWALL_SETTINGCLOCK = "homewall_settingclock";
    private static final String PREF_HOMEWALL_GIFT_PROMPT = "homewall_gift_prompt";

}
