/*
 * Builds a JSON object with an empty user object, an app object whose inReview is "YES", and the
 * given operationType. A JSONException leaves it partly filled but still returned.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupDataBuilder {

    public JSONObject getData(String operationType) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonChildObject = new JSONObject();
            jsonObject.put("user", jsonChildObject);
            jsonChildObject = new JSONObject();
            jsonChildObject.put("inReview", "YES");
            jsonObject.put("app", jsonChildObject);
            jsonObject.put("operationType", operationType);

        } catch (JSONException e) {
        }

        return jsonObject;
    }

}
