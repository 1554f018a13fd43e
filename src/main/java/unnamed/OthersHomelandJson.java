/*
 * Builds another user's home page response. getData sets the operation type, a profile object from
 * getUserProfile, a published count and follow and blacklist flags, then attaches a
 * pubAbridgedList array; getRing defines the fixed ring object format. All values are constants,
 * so the response does not vary with the request.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class OthersHomelandJson {
	/**
	 * pageNo and pageSize are accepted but never read; the router passes empty strings for both.
	 */
	public JSONObject getData(String type, String pageNo, String pageSize){
		JSONObject data = new JSONObject();
		
		try {
			data.put("operationType", type);
			data.put("userProfile", getUserProfile());
			// pubAbridgedCount is a fixed "50" and is not derived from the length of
			// pubAbridgedList.
			data.put("pubAbridgedCount", "50");		
			// These flags use the strings "YES" and "NO", whereas getRing uses "false" for its
			// boolean-like fields.
			data.put("followed", "YES");
			data.put("inBlackList", "NO");
			
			JSONArray pubAbridgedList = new JSONArray();
			JSONObject item = null;
			for(int i = 0; i < 0; i ++){
				item = getRing();
				pubAbridgedList.put(item);
			}
			data.put("pubAbridgedList", pubAbridgedList);
		} catch (JSONException e) {}
		
		return data;
	}
	
	/**
	 * Every profile value, age, level and the counts included, is put as a string, so clients must
	 * parse numbers themselves.
	 */
	public JSONObject getUserProfile(){
		JSONObject data = new JSONObject();
		try {
			data.put("avatar", "http://images.example/0114112562dce77977cc4e24a089208d59f5bce5.png@1c_1e_250h_250w.png");
			data.put("activeTime", "2014-05-04");
			data.put("age", "23");
			data.put("audioIntro", "");		
			data.put("beLikedNo", "23");
			data.put("distance", "256km");
			data.put("followersNo", "256");
			data.put("gender", "f");
			data.put("getupTime", "");
			data.put("level", "4");
			data.put("nick", "我是谁");
			data.put("signature", "这家伙太懒了，我是一个大懒虫");
			data.put("starSign", "摩羯座");
			data.put("videoIntro", "211");
			data.put("wakeupNo", "1000");
			data.put("nsId", "32323323");

		} catch (JSONException e) {}
		
		return data;
	}
	
	
	
	
	
	/**
	 * Every ring field is a string, and unset ones are empty strings rather than absent keys, so a
	 * client parsing a ring sees all keys each time.
	 */
	public JSONObject getRing(){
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
			data.put("ringCover", "http://images.example/0114112562dce77977cc4e24a089208d59f5bce5.png@1c_1e_250h_250w.png");
			data.put("ringCoverHeight", "");
			data.put("ringExpireTime", "");
			data.put("ringExpired", "");
			data.put("ringGeneratorGender", "m");
			data.put("ringGeneratorIcon", "http://images.example/0114112562dce77977cc4e24a089208d59f5bce5.png@1c_1e_250h_250w.png");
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
