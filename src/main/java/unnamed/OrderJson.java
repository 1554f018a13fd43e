/*
 * Supplies fixed responses for three order operations: getData for an order status query,
 * getOrderRing2JSON for a ring order screen with public and custom order sections, and
 * getPayOrder2JSON, which echoes only the operation type. Each method takes the operation type
 * from its caller and builds a new object per call.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class OrderJson {
	public JSONObject getData(String type){
		JSONObject data = new JSONObject();
		
		try {
			data.put("operationType", type);
			data.put("orderStatus", "0");
			data.put("orderMemo", "您已购买永久版");
		} catch (JSONException e) {}
		
		return data;
	}
	
	
	
	public JSONObject getOrderRing2JSON(String type){
		JSONObject data = new JSONObject();
		
		try {
			data.put("operationType", type);
			data.put("balance", "3500");
			data.put("orderRingToken", "111111");
			data.put("focus", "no");
			data.put("isPublic", "yes");
			
			JSONObject ring = new JSONObject();
			ring.put("content", "content");
			ring.put("ringGeneratorGender", "m");
			ring.put("ringId", "ringId");
			ring.put("ringInstance", "ringInstance");
			ring.put("ringVersionCode", "1");
			data.put("ring", ring);
					
			// The array built here is put into both publicOrderInfo and customOrderInfo, so both
			// sections list the same two price entries.
			JSONArray pirceList = new JSONArray();
			JSONObject item = null;
			for(int i = 0; i < 2; i ++){
				// Each iteration creates a new item with the same day, nb and priceId values, so
				// the two entries are equal but separate objects.
				item = new JSONObject();
				item.put("day", "15");
				item.put("nb", "50");
				item.put("priceId", "1");
				
				pirceList.put(item);
			}
			
			JSONObject publicOrderInfo = new JSONObject();
			publicOrderInfo.put("pirceList", pirceList);
			publicOrderInfo.put("enableOrder", "yes");
			publicOrderInfo.put("flag", "order");
			publicOrderInfo.put("freeCountdown", "3");
			publicOrderInfo.put("instanceId", "3");		
			publicOrderInfo.put("isFree", "no");
			publicOrderInfo.put("ringVersionCode", "1");		
			data.put("publicOrderInfo", publicOrderInfo);
			
			
			JSONObject customOrderInfo = new JSONObject();
			customOrderInfo.put("content", "content");
			customOrderInfo.put("enableOrder", "yes");
			customOrderInfo.put("orderMemo", "此闹铃暂时不可定制");
			customOrderInfo.put("ringVersionCode", "3");		
			customOrderInfo.put("tips", "tips");
			customOrderInfo.put("pirceList", pirceList);
			data.put("customOrderInfo", customOrderInfo);
			
		
		} catch (JSONException e) {}
		
		return data;
	}
	

	
	/**
	 * Only operationType is set; no order fields are added.
	 */
	public JSONObject getPayOrder2JSON(String type){
		JSONObject data = new JSONObject();
		
		try {
			data.put("operationType", type);
			
		} catch (JSONException e) {}
		
		return data;
	}
}
