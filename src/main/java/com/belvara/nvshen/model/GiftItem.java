/*
 * Has the same shape as GiftAbridgedItem but uses the full GoodsItem, which adds postage, stock
 * and images.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class GiftItem implements Serializable {
	
	private static final long serialVersionUID = 128893808812731169L;
	
    public UserProfileAbridgedItem user;
    public GoodsItem goods;
    public ExpressItem express;
    public String date;
    
    public GiftItem() {
    }
    
    public GiftItem(JSONObject jsonObj) {
    	if (jsonObj != null) {
    		express = new ExpressItem(JsonUtils.getJSONObject(jsonObj, "express"));
    		goods = new GoodsItem(JsonUtils.getJSONObject(jsonObj, "goods"));
    		user = new UserProfileAbridgedItem(JsonUtils.getJSONObject(jsonObj, "user"));
    		// isNull is true for a missing key and for JSON null, so in both cases date becomes
    		// null rather than a string.
    		date = jsonObj.isNull("date") ? null : jsonObj.optString("date");
    	}
    }
}
