/*
 * Builds a ring list: getData writes the operation type and a ringBufferList of two entries from
 * getRingBufferItem, each with a fixed ring id, type and media URL.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingBufferJsonBuilder {
    public JSONObject getData(String operationType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operationType",operationType);
            JSONArray array = new JSONArray();
            for (int i=0; i<2; i++) {
                JSONObject ringBufferItem = getRingBufferItem();
                array.put(ringBufferItem);
            }

            jsonObject.put("ringBufferList",array);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public JSONObject getRingBufferItem () {
        JSONObject jsonObject = new JSONObject();
        try {
            // genTime is the current epoch milliseconds as a string, read once per item, so the
            // two entries can differ by a millisecond or more.
            jsonObject.put("genTime",String.valueOf(System.currentTimeMillis()));
            jsonObject.put("ringId","21212");
            jsonObject.put("ringType","0");
            jsonObject.put("ringUrl","http://video.example/20140508123MteunaO_T.mp4");
        } catch (JSONException e) {
        }
        return jsonObject;
    }

}
