/*
 * A gift record in short form: the receiving user, an abridged goods entry, shipping details and a
 * date, with each nested part built from its own JSON object.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class GiftAbridgedItem implements Serializable {
	
	private static final long serialVersionUID = 128893808812731169L;
	
    public UserProfileAbridgedItem user;
    public GoodsAbridgedItem goods;
    public ExpressItem express;
    public String date;
    
    public GiftAbridgedItem() {
    }
    
    public GiftAbridgedItem(JSONObject jsonObj) {
    	if (jsonObj != null) {
    		// The nested constructors get whatever getJSONObject returns; ExpressItem and
    		// GoodsAbridgedItem accept null and then leave their fields null.
    		express = new ExpressItem(JsonUtils.getJSONObject(jsonObj, "express"));
    		goods = new GoodsAbridgedItem(JsonUtils.getJSONObject(jsonObj, "goods"));
    		user = new UserProfileAbridgedItem(JsonUtils.getJSONObject(jsonObj, "user"));
    		date = JsonUtils.getString(jsonObj, "date");
    	}
    }
}
