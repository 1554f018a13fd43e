/*
 * Builds a wake-up-day page. It holds a fixed day and count, the echoed operation type and page
 * number, and a wakeupList of 30 identical profiles from getProfileJSON. pageSize is accepted but
 * never written.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WakeupDayJsonBuilder {
    public JSONObject getData(String operationType, String pageNo, String pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operationType",operationType);
            jsonObject.put("wakeupDate","2014-12-12");
            jsonObject.put("wakeupCount","50");
            jsonObject.put("pageNo",pageNo);


            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<30;i++) {
                JSONObject profileJSON = getProfileJSON();
                jsonArray.put(profileJSON);
            }
            jsonObject.put("wakeupList",jsonArray);

        } catch (JSONException e) {
        }


        return jsonObject;
    }


    /**
     * Profile values are fixed strings; masterId and masterLevel are numbers stored as text.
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
