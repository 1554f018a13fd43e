/*
 * Builds a JSON body for an alarm list. getData reads the alarm list from the request parameters
 * and writes the operation type and an empty digest. It then puts one abridged item, made by
 * getAlarmItemAbridged from the list's first alarm, into a one-element array.
 */
package unnamed;

import com.belvara.nvshen.model.AlarmModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmListJsonBuilder {
    public JSONObject getData(RequestParams requestParams, String operationType) {
        List<AlarmModel> alarmList = (List<AlarmModel>)requestParams.get("alarmList");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operationType",operationType);
            jsonObject.put("alarmListDigest","");


            JSONArray jsonArray = new JSONArray();

            // The loop runs once and always reads index 0, so an empty list throws
            // IndexOutOfBoundsException, which the JSONException handler does not catch.
            for (int i=0; i<1; i++) {
                JSONObject alarmItem = getAlarmItemAbridged(alarmList.get(0));
                jsonArray.put(alarmItem);
            }

            jsonObject.put("alarmListAbridged",jsonArray);
        } catch (JSONException e) {

        }

        return jsonObject;
    }



    public JSONObject getAlarmItemAbridged(AlarmModel alarmModel) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Only alarmIdLocal and alarmType come from the model; alarmId and instnaceId are
            // fixed strings.
            jsonObject.put("alarmId","21312");
            jsonObject.put("alarmIdLocal",alarmModel.alarmLocalId);
            jsonObject.put("alarmType",alarmModel.alarmType);
            jsonObject.put("instnaceId","33232323323");

        } catch (JSONException e) {
        }


        return jsonObject;
    }
}
