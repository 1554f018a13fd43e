/*
 * Parses a JSON response string and keeps the "sign" string and the "params" object found under
 * its top-level "data" object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回给调用方的签过名的支付信息。
 */
public class SignedPayResponse {
    private String sign;
    private JSONObject params;

    public SignedPayResponse(String data){
        try {
            JSONObject response = new JSONObject(data);
            // When "data" is absent, or the string is not valid JSON, both fields stay null; a
            // present "data" without "sign" gives an empty sign.
            JSONObject object = response.optJSONObject("data");
            if (object != null) {
                sign = object.optString("sign");
                params = object.optJSONObject("params");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public String  getSign(){
        return sign;
    }
    public JSONObject getParams(){
        return params;
    }
}
