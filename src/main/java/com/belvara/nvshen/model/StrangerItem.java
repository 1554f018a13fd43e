/*
 * Holds a stranger entry: a timestamp string and the nested "user" profile, both set only when
 * json is non-null.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class StrangerItem implements Serializable {

	private static final long serialVersionUID = -5440000073028557705L;
	
	public String timestamp;
	public UserProfileItemNvShen user;
	
	public StrangerItem(JSONObject json) {
		if (json != null) {
			this.timestamp = JsonUtils.getString(json, "timestamp");
			this.user = new UserProfileItemNvShen(JsonUtils.getJSONObject(json, "user"));
		}
	}
}
