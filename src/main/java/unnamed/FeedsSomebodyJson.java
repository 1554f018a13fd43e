/*
 * Builds a feed response that echoes the caller's operation type, pageNo and pageSize and attaches
 * a feedList array, with getFeed supplying one fixed feed object of string-valued fields.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class FeedsSomebodyJson {
	public JSONObject getData(String type, String pageNo, String pageSize){
		JSONObject data = new JSONObject();
		
		try {
			data.put("operationType", type);
			// Page values are stored unparsed, so the strings the router extracted come back out
			// unchanged.
			data.put("pageNo", pageNo);
			data.put("pageSize", pageSize);
			
			JSONArray feedList = new JSONArray();
			JSONObject item = null;
			for(int i = 0; i < 0; i ++){
				item = getFeed();
				feedList.put(item);
			}
			data.put("feedList", feedList);
		} catch (JSONException e) {}
		
		return data;
	}
	
	/**
	 * Every field is a constant string, counts included, so callers reading likes or comments get
	 * text rather than numbers.
	 */
	public JSONObject getFeed(){
		JSONObject data = new JSONObject();
		try {
			data.put("type", "0");
			data.put("timeLine", "2014-05-04");
			data.put("likes", "23");
			data.put("comments", "5");		
			data.put("feedId", "23");
			data.put("isLike", "YES");
			data.put("appear", "");
			data.put("distance", "125km");

		} catch (JSONException e) {}
		
		return data;
	}
	
	
	
}
