/*
 * Builds a fixed delivery-address response. getData records the operation type and fills
 * deliveryAddressList with five entries from getDeliveryAddressJSON; the entries have identical
 * fields apart from isTheMain.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressesJson {
	public JSONObject getData(String type){
		JSONObject data = new JSONObject();
		
		try {
			data.put("operationType", type);
			
			JSONArray deliveryAddressList = new JSONArray();
	    	JSONObject item = null;
			// The loop index is passed on so that only the first entry is marked as main.
			for(int i = 0; i < 5; i ++){
				item = getDeliveryAddressJSON(i);
				deliveryAddressList.put(item);
			}
			data.put("deliveryAddressList", deliveryAddressList);
		} catch (JSONException e) {}
		
		// If a put throws, the empty catch lets the method return the object holding only the keys
		// set before the failure.
		return data;
	}
	
	private JSONObject getDeliveryAddressJSON(int i){
		JSONObject data = new JSONObject();
		try {	
			
			data.put("name", "张三");
			data.put("deliveryAddressId", "10000");
			data.put("state", "浙江省");
			data.put("city", "杭州市");
			data.put("district", "西湖区");
			data.put("address", "示例路1号示例大厦1楼");
			data.put("zip", "310000");
			// Only i == 0 yields "YES"; indexes 1 to 4 yield "NO".
			data.put("isTheMain", (i == 0 ? "YES" : "NO"));		
			data.put("mobile", "12345678901");

		} catch (JSONException e) {}
		
		return data;
		
	}
}
