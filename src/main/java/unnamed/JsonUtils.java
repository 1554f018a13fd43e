package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    
    
    public static String getString(JSONObject json, String key) {
        String result = null;
        try {
            result = json.getString(key);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public static int getInt(JSONObject json, String key) {
        int result = 0;
        try {
            result = json.getInt(key);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public static int getInt(JSONArray json, int index) {
        int result = 0;
        try {
            result = json.getInt(index);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public static long getLong(JSONArray json, int index) {
        long result = 0;
        try {
            result = json.getLong(index);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public static String getString(JSONArray json, int index) {
        String result = "";
        try {
            result = json.getString(index);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public static boolean getBoolean(JSONObject json, String key) {
        boolean result = false;
        try {
            result = json.getBoolean(key);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public static JSONArray getJSONArray(JSONObject json, String key) {
        JSONArray result = null;
        try {
            result = json.getJSONArray(key);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public static String getJSONString(JSONObject json, String key) {
        String result = null;
        try {
            result = json.getString(key);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public static JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject result = null;
        try {
            result = json.getJSONObject(key);
        } catch (JSONException e) {
        }
        return result;
    }

    public static JSONObject getJSONObject(JSONArray json, int index) {
        JSONObject result = null;
        try {
            result = json.getJSONObject(index);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public static long getLong(JSONObject json, String key) {
        long result = 0;
        try {
            result = json.getLong(key);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public static Double getDouble(JSONObject json, String key) {
        Double result = 0.0;
        try {
            result = json.getDouble(key);
        } catch (JSONException e) {
        }
        return result;
    }

    public static JSONObject toJSONObject(String content) {
        JSONObject result = null;
        try {
            result = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
