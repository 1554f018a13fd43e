/*
 * Builds a wake-up history page with fixed share text, a totalPage of 100, the echoed page fields
 * and ten wakeupRecordList entries. Each entry gets a month-based day from getWakeupRecordListJSON
 * and 30 identical profiles, so one page holds 300 profile objects.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WakeupRecordJsonBuilder {
    public JSONObject getData(String operationType, String pageNo, String pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operationType",operationType);

            jsonObject.put("shareUrl","shareUrl");
            jsonObject.put("shareContent","您已打败86%的懒床用户， 连续起床48天");
            jsonObject.put("shareTitle","起床困难户");

            jsonObject.put("totalPage","100");
            jsonObject.put("pageNo",pageNo);
            jsonObject.put("pageSize",pageSize);

            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<10 ;i++) {
                // Passing i + 1 makes the month numbers run from 01 through 10 instead of starting
                // at 00.
                JSONObject wakeupRecord = getWakeupRecordListJSON(i + 1);
                jsonArray.put(wakeupRecord);
            }
            jsonObject.put("wakeupRecordList",jsonArray);
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    public JSONObject getWakeupRecordListJSON(int i) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The index is used as the month, padded with a leading "0" when it has one digit.
            jsonObject.put("wakeupDate","2014-" + (i < 10 ? "0" : "") + i + "-12");
            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < 30; j++) {
                JSONObject profileJSON = getProfileJSON();
                jsonArray.put(profileJSON);
            }
            jsonObject.put("wakeupList",jsonArray);

        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * Same fixed profile as the one in WakeupDayJsonBuilder, rebuilt on every call so each list
     * entry is its own object.
     */
    public JSONObject getProfileJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("masterGender","g");
            jsonObject.put("masterIcon","http://images.example/01140508547365e152614dddaa8b32f09000acc9.jpg@1c_1e_250h_250w.jpg");
            jsonObject.put("masterId","12");
            jsonObject.put("masterLevel","1");
            jsonObject.put("masterNick","test");
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
