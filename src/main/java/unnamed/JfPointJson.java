/*
 * Builds a points-page response. getData adds the operation type and a points balance, then fills
 * exchangeableList with nine goods summaries from getGoodsAbridged and jfPointMissionList with
 * three missions from getjfPointMission. Each helper builds a new object per call, so list entries
 * are distinct objects with identical contents.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JfPointJson {
	public JSONObject getData(String type){
		JSONObject data = new JSONObject();
		
		try {
			data.put("operationType", type);
			data.put("jfPoint", "20000");
			data.put("lotteryUrl", "");
			
			JSONArray exchangeableList = new JSONArray();
	    	JSONObject item = null;
			// Nine identical goods summaries form the exchangeable list.
			for(int i = 0; i < 9; i ++){
				item = getGoodsAbridged();
				exchangeableList.put(item);
			}
			data.put("exchangeableList", exchangeableList);
			
			JSONArray jfPointMissionList = new JSONArray();
	    	JSONObject item1;
			for(int i = 0; i < 3; i ++){
				item1 = getjfPointMission();
				jfPointMissionList.put(item1);
			}
			data.put("jfPointMissionList", jfPointMissionList);
		} catch (JSONException e) {}
		
		return data;
	}
	
	public JSONObject getGoodsAbridged(){
		JSONObject data = new JSONObject();
		try {			
			data.put("desc", "全饰爱发饰韩国发饰纯色大蝴蝶发卡");
			data.put("goodsId", "1111");
			data.put("imageUrl", "http://img04.taobaocdn.com/bao/uploaded/i4/TB13JJPGFXXXXbqaXXXXXXXXXXX_!!0-item_pic.jpg");
			data.put("jfPoint", "10000");
			data.put("name", "冬天帽盆帽女士帽子");
			data.put("price", "30");

		} catch (JSONException e) {
			// Unlike getData, the helpers print the stack trace on a JSONException and still
			// return the partly filled object.
			e.printStackTrace();
		}
		
		return data;
	}
	
	public JSONObject getjfPointMission(){
		JSONObject data = new JSONObject();
		try {			
			data.put("title", "发铃音，叫醒小伙伴");
			data.put("desc", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	
	
}
