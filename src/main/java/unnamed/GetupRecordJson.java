/*
 * Builds a three-level get-up record response. getData adds four records from
 * getGetUpRecordListJSON; each record holds five date items from getGetupDateItemJSON, and each
 * date item holds thirty wakeup entries from getWakeupMeListJSON, each wrapping a ring from
 * getRingJSON. That nesting yields 4 × 5 × 30 = 600 ring objects per call regardless of paging.
 * pageNo and pageSize are echoed as strings but do not change the record count.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class GetupRecordJson {
	public JSONObject getData(String type, String pageNo, String pageSize){
		JSONObject data = new JSONObject();
		
		try {
			data.put("operationType", type);
			data.put("shareUrl", "shareUrl");
			data.put("content", "您已打败86%的懒床用户， 连续起床48天");
			data.put("shareTitle", "起床困难户");
			// totalPage is a fixed "2" and does not depend on pageNo or pageSize.
			data.put("totalPage", "2");
			data.put("pageNo", pageNo);
			data.put("pageSize", pageSize);
			
			JSONArray getupRecordList = new JSONArray();
			JSONObject item = null;
			// The loop index is passed down so each record gets a distinct month in its getupDate.
			for(int i = 0; i < 4; i ++){
				item = getGetUpRecordListJSON(i);
				getupRecordList.put(item);
			}
			data.put("getupRecordList", getupRecordList);
		} catch (JSONException e) {}
		
		return data;
	}
	

	public JSONObject getGetUpRecordListJSON(int i) {	
		JSONObject data = new JSONObject();
		try {
			// The month is 9 + i, so indexes 0 to 3 give months 9 to 12; a zero is prefixed only
			// below 10, giving "09" for i = 0 and "12" for i = 3.
			int date = 9 + i;
			data.put("getupDate", "2014-" + (date < 10 ? "0" : "") + date+"-26");
			
			JSONArray dateList = new JSONArray();
			JSONObject item = null;
			for(int j = 0; j < 5; j ++){
				item = getGetupDateItemJSON();
				dateList.put(item);
			}
			data.put("dateList", dateList);
		} catch (JSONException e) {}

		return data;
	}
	
	
	
	public JSONObject getGetupDateItemJSON() {		
		JSONObject data = new JSONObject();
		try {
			data.put("getupTime", "8:00");
			
			JSONArray wakeupMeList = new JSONArray();
			JSONObject item = null;
			// Thirty entries are built per date item, and this count multiplies with the two outer
			// loops, so it dominates the response size.
			for(int j = 0; j < 30; j ++){
				item = getWakeupMeListJSON();
				wakeupMeList.put(item);
			}
			data.put("wakeupMeList", wakeupMeList);
			
		} catch (JSONException e) {}

		
		return data;
	}
	
	public JSONObject getWakeupMeListJSON() {		
		JSONObject data = new JSONObject();
		
		try {
			data.put("distance", "1000");
			// Each wakeup entry gets its own newly built ring object.
			data.put("ring", getRingJSON());
		} catch (JSONException e) {}
		
		return data;
	}
	
	public JSONObject getRingJSON() {	
		JSONObject data = new JSONObject();
		try {
			data.put("alarms", "10");
			data.put("content", "content");
			data.put("days", "12");
			data.put("isLike", "false");
			data.put("pictureIdList", "");
			data.put("price", "");
			data.put("ringAmout", "");
			data.put("ringBuyTime", "");
			data.put("ringComment", "");
			data.put("ringCommentCount", "");
			data.put("ringCover", "http://images.example/01140508547365e152614dddaa8b32f09000acc9.jpg@1c_1e_250h_250w.jpg");
			data.put("ringCoverHeight", "");
			data.put("ringExpireTime", "");
			data.put("ringExpired", "");
			data.put("ringGeneratorGender", "m");
			data.put("ringGeneratorIcon", "http://images.example/01140508547365e152614dddaa8b32f09000acc9.jpg@1c_1e_250h_250w.jpg");
			data.put("ringGeneratorNick", "我是楼主");
			data.put("ringGeneratorTime", "");
			data.put("ringGeneratorLevel", "3");
			data.put("ringGeneratorUserId", "37800");
			data.put("ringId", "123");
			data.put("ringInstance", "123");
			data.put("ringOrderCount", "");
			data.put("ringOrderWaitCount", "");
			data.put("ringPraise", "");
			data.put("ringType", "0");
			data.put("ringUrl", "http://video.example/20140508123MteunaO_T.mp4");
			data.put("ringVersion", "");
			data.put("ringVersionCode", "34");
			data.put("status", "8:00");
			
			data.put("isPlaying", "false");
			data.put("isSelect", "false");
			data.put("isExpired", "false");
			data.put("isPraised", "false");
		} catch (JSONException e) {}
		
		return data;
	}
}
