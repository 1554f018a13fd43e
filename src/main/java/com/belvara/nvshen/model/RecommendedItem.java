/*
 * Parses a recommended block: three string fields plus a list of user profiles built from the
 * "users" array.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class RecommendedItem implements Serializable {
	
	private static final long serialVersionUID = 4580555995412091102L;

	public String argument;
	public String title;
	public String type;
	/**
	 * Initialized at declaration, so users is never null, even when json is null or has no "users"
	 * array.
	 */
	public ArrayList<UserProfileItemNvShen> users = new ArrayList<UserProfileItemNvShen>();
	
	public RecommendedItem(JSONObject json) {
		if (json != null) {
			argument = JsonUtils.getString(json, "argument");
			title = JsonUtils.getString(json, "title");
			type = JsonUtils.getString(json, "type");
			
			JSONArray array = json.optJSONArray("users");
			if (array != null && array.length() > 0) {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = array.optJSONObject(i);
					// Non-object entries are skipped, so an array like [{...}, 5, {...}] yields
					// two users.
					if (obj != null) {
						users.add(new UserProfileItemNvShen(obj));
					}
				}
			}
		}
	}
}
