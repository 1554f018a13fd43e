/*
 * Holds one awake entry parsed from a JSON object: string fields are copied by key, and the nested
 * "userProfile" object is wrapped in UserProfileItemNvShen.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class AwakeItem implements Serializable {

	private static final long serialVersionUID = 1272213895698879560L;
	
	public String 				 alarmAwakeDate;
	public String 				 bounty;
	public String 				 ringCover;
	public String 				 ringId;
	public String 				 ringType;
	public String 				 ringUrl;
	public String 				 status;
	public String 				 wish;
	public UserProfileItemNvShen userProfile;
	
	/**
	 * Leaves every field null for callers that fill the fields in directly.
	 */
	public AwakeItem() {
		
	}
	
	public AwakeItem(JSONObject json) {
		if (json != null) {
			alarmAwakeDate = JsonUtils.getString(json, "alarmAwakeDate");
			bounty = JsonUtils.getString(json, "bounty");
			ringCover = JsonUtils.getString(json, "ringCover");
			ringId = JsonUtils.getString(json, "ringId");
			ringType = JsonUtils.getString(json, "ringType");
			ringUrl = JsonUtils.getString(json, "ringUrl");
			status = JsonUtils.getString(json, "status");
			wish = JsonUtils.getString(json, "wish");
			// Built whenever json is non-null, from whatever JsonUtils returns for the
			// "userProfile" key. With a null json, userProfile stays null like the other fields.
			userProfile = new UserProfileItemNvShen(JsonUtils.getJSONObject(json, "userProfile"));
		}
	}

}
