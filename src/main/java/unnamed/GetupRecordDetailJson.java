/*
 * Builds a paged get-up detail response. getData sets the header fields, then appends one
 * getWakeupMeListJSON entry per requested page slot, and each entry nests a ring object from
 * getRingJSON. The number of list entries follows pageSize, while pageNo is only echoed; pageSize
 * itself is not written into the response. Each call builds new objects, so no state is shared
 * between requests.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class GetupRecordDetailJson {
	public JSONObject getData(String type, String pageNo, String pageSize){
		JSONObject data = new JSONObject();
		
		try {
			data.put("operationType", type);
			data.put("pageNo", pageNo);
			// Unlike the other fields, wakeupMeCount is put as an int, so it serialises as a JSON
			// number rather than a string.
			data.put("wakeupMeCount", 30);
			data.put("getupDate", "2014-12-12 8:00");
			
			JSONArray getupList = new JSONArray();
			JSONObject item = null;
			// pageSize goes through StringUtils.toInt: a pageSize of "10" gives ten getupList
			// entries, and a result of zero or less leaves the array empty.
			for(int j = 0; j < StringUtils.toInt(pageSize); j ++){
				item = getWakeupMeListJSON();
				getupList.put(item);
			}
			data.put("getupList", getupList);
		} catch (JSONException e) {}
		
		return data;
	}
	
	
	
	
	public JSONObject getWakeupMeListJSON() {		
		JSONObject data = new JSONObject();
		
		try {
			data.put("distance", "1000");
			// getRingJSON is called for each entry, so every ring is a separate object even though
			// the contents match.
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
			// Unset ring fields are sent as empty strings rather than left out, so clients find
			// each key present.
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
