/*
 * Builds a fixed JSON payload of three sample alarms under an operation type the caller supplies.
 * getData puts an alarmList array filled by three private builders. Each builder writes the same
 * scheduling fields and then one nested object from getRing, getPublisher or getRandom, and
 * getPublisher nests getUserProfile in turn. Nothing is kept between calls, so each call returns a
 * new object tree with the same literal values. Every value, numbers and flags included, is stored
 * as a JSON string.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmJsonBuilder {

    /**
     * The array order is fixed as ring alarm, publisher alarm, random alarm. Each entry is told
     * apart by its alarmType of "0", "1" or "2" and by which nested key it carries.
     */
    public JSONObject getData(String operation) {

        JSONObject retJo = new JSONObject();

        // A JSONException skips the remaining puts, but the partly filled object is still logged
        // and returned, never null.
        try {
            retJo.put("operationType", operation);
            JSONArray ja = new JSONArray();
            ja.put(buildRingAlarm());
            ja.put(buildPublisherAlarm());
            ja.put(buildRandomAlarm());
            retJo.put("alarmList", ja);
        } catch (JSONException e) {}

        // Serializes the whole nested tree on every call, before returning.
        Logger.d_sailor("AlarmListUnit data: " + retJo.toString());
        return retJo;
    }

    /**
     * The three builders share the time, repeat and delay literals, so changing one of those means
     * editing all three methods.
     */
    private JSONObject buildRingAlarm() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("alarmId", "111111");
            jo.put("alarmTime", "08:00");
            jo.put("alarmRepeat", "1111100");
            jo.put("alarmDelay", "10");
            jo.put("alarmType", "0");
            jo.put("alarmVolume", "0.6");
            // getRing builds a new object per call, so this alarm shares its nested object with no
            // other alarm.
            jo.put("ringComponent", getRing());
        } catch (JSONException e) {}

        return jo;
    }

    private JSONObject buildPublisherAlarm() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("alarmId", "222222");
            jo.put("alarmTime", "08:00");
            jo.put("alarmRepeat", "1111100");
            jo.put("alarmDelay", "10");
            jo.put("alarmType", "1");
            jo.put("alarmVolume", "0.8");
            // Publisher alarms are the only ones that reach two levels deep, through the
            // userProfile inside getPublisher.
            jo.put("publisher", getPublisher());
        } catch (JSONException e) {}

        return jo;
    }

    private JSONObject buildRandomAlarm() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("alarmId", "333333");
            jo.put("alarmTime", "08:00");
            jo.put("alarmRepeat", "1111100");
            jo.put("alarmDelay", "10");
            jo.put("alarmType", "2");
            jo.put("alarmVolume", "0.8");
            // The random entry carries no user profile, only the fields set in getRandom.
            jo.put("random", getRandom());
        } catch (JSONException e) {}

        return jo;
    }

    public JSONObject getPublisher() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("publisherInstance", "2222220000");
            // The ring keys are written as empty strings, so a reader finds them present rather
            // than missing.
            jo.put("ringType", "");
            jo.put("ringUrl", "");
            jo.put("userProfile", getUserProfile());

        } catch (JSONException e) {}

        return jo;
    }

    public JSONObject getRandom() {

        JSONObject jo = new JSONObject();
        try {
            // Holds the same instance text as publisherInstance in getPublisher.
            jo.put("randomInstance", "2222220000");
            jo.put("randomGender", "f");
            jo.put("ringUrl", "");
            jo.put("ringType", "");

        } catch (JSONException e) {}

        return jo;

    }

    /**
     * Counts, age, level and distance (with its unit) are text, and the time fields are unparsed
     * strings, so readers must convert them themselves.
     */
    public JSONObject getUserProfile() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("avatar", "http://images.example/0114112562dce77977cc4e24a089208d59f5bce5.png@1c_1e_250h_250w.png");
            jo.put("activeTime", "2014-05-04");
            jo.put("age", "23");
            jo.put("audioIntro", "");
            jo.put("beLikedNo", "23");
            jo.put("distance", "256km");
            jo.put("followersNo", "256");
            jo.put("gender", "f");
            jo.put("getupTime", "8:00");
            jo.put("level", "4");
            jo.put("nick", "我是谁");
            jo.put("signature", "这家伙太懒了，我是一个大懒虫");
            jo.put("starSign", "摩羯座");
            jo.put("videoIntro", "211");
            jo.put("wakeupNo", "1000");
            jo.put("nsId", "32323323");

        } catch (JSONException e) {}

        return jo;
    }

    public JSONObject getRing() {
        JSONObject jo = new JSONObject();
        try {
            // Unset ring fields are empty strings instead of absent keys, and the is* flags hold
            // the text "false" rather than JSON booleans.
            jo.put("alarms", "10");
            jo.put("content", "content");
            jo.put("days", "12");
            jo.put("isLike", "false");
            jo.put("pictureIdList", "");
            jo.put("price", "");
            jo.put("ringAmout", "");
            jo.put("ringBuyTime", "");
            jo.put("ringComment", "");
            jo.put("ringCommentCount", "");
            jo.put("ringCover", "http://images.example/01140508547365e152614dddaa8b32f09000acc9.jpg@1c_1e_250h_250w.jpg");
            jo.put("ringCoverHeight", "");
            jo.put("ringExpireTime", "");
            jo.put("ringExpired", "");
            jo.put("ringGeneratorGender", "m");
            jo.put("ringGeneratorIcon", "http://images.example/01140508547365e152614dddaa8b32f09000acc9.jpg@1c_1e_250h_250w.jpg");
            jo.put("ringGeneratorNick", "我是楼主");
            jo.put("ringGeneratorTime", "");
            jo.put("ringGeneratorLevel", "3");
            jo.put("ringGeneratorUserId", "37800");
            jo.put("ringId", "123");
            jo.put("ringInstance", "123");
            jo.put("ringOrderCount", "");
            jo.put("ringOrderWaitCount", "");
            jo.put("ringPraise", "");
            jo.put("ringType", "0");
            jo.put("ringUrl", "http://videos.example/20140508123MteunaO_T.mp4");
            jo.put("ringVersion", "");
            jo.put("ringVersionCode", "34");
            jo.put("status", "8:00");
            jo.put("isPlaying", "false");
            jo.put("isSelect", "false");
            jo.put("isExpired", "false");
            jo.put("isPraised", "false");
        } catch (JSONException e) {}

        return jo;
    }
}
