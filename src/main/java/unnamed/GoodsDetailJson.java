/*
 * Builds a goods detail response. getData sets the operation type and the exchange fields, then
 * nests one goods object from getGoods, which holds fixed product text, prices and stock as
 * strings plus an imageList of four identical image URLs.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class GoodsDetailJson {
	public JSONObject getData(String type){
		JSONObject data = new JSONObject();
		
		try {
			data.put("operationType", type);
			data.put("tips", "赠送成功后可获得3000经验值");
			data.put("exchangeStatus", "0");
			data.put("exchangeMemo", "");
			// getGoods builds this goods object anew on each call; it sits next to exchangeStatus
			// "0" and an empty exchangeMemo.
			data.put("goods", getGoods());
		} catch (JSONException e) {}
		
		return data;
	}
	
	private JSONObject getGoods() {		
		JSONObject data = new JSONObject();
		try {	
			data.put("desc", "超级显瘦修腿，瘦身！此款绝对是给各位女神惊喜的一双女靴，拥有高档的真皮为原材料，精湛的手工艺制作，并有法国著名设计师倾力打造，绝对独一无二的奢华享受！");
			data.put("goodsId", "1111");
			data.put("jfPoint", "10000");
			data.put("name", "新款凯蒂猫iphone6手机壳 卡通透明苹果6plus手机套4.7可爱外壳女");
			data.put("price", "3000");
			data.put("isPostFree", "false");
			data.put("postFee", "10");
			data.put("postMethod", "1");
			data.put("storage", "1250");
			
			JSONArray imageList = new JSONArray();
			// The same URL is appended four times, so imageList has four equal entries.
			for(int i = 0; i < 4; i++){
				imageList.put("http://img04.taobaocdn.com/bao/uploaded/i4/TB13JJPGFXXXXbqaXXXXXXXXXXX_!!0-item_pic.jpg");
			}
			data.put("imageList", imageList);
		} catch (JSONException e) {}
		
		return data;
	}
}
