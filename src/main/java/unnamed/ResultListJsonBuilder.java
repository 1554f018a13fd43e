/*
 * Builds a fixed-content result page. getData echoes operationType, pageNo and pageSize, and fills
 * resultList with ten copies of the user summary from getItemJSON whatever pageSize says.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultListJsonBuilder {

    public JSONObject getData(String operationType, String pageNo, String pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operationType",operationType);
            jsonObject.put("pageNo",pageNo);
            jsonObject.put("pageSize",pageSize);

            JSONArray resultListJsonArray = new JSONArray();
            for (int i=0;i<10;i++) {
                JSONObject resultItemJSON = getItemJSON();
                resultListJsonArray.put(resultItemJSON);
            }

            jsonObject.put("resultList",resultListJsonArray);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * Each call returns a new object with the same string values, with level and wakeupNo also
     * stored as text.
     */
    public JSONObject getItemJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("avatar","http://images.example/01140508547365e152614dddaa8b32f09000acc9.jpg@1c_1e_250h_250w.jpg");
            jsonObject.put("gender","f");
            jsonObject.put("level","3");
            jsonObject.put("nick","你说我是谁");
            jsonObject.put("nsId","234343434");
            jsonObject.put("wakeupNo","256");

        } catch (JSONException e) {
        }
        return jsonObject;
    }

}
