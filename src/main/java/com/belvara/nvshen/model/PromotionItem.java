/*
 * Holds a promotion entry's argument, avatar, title and type, read as strings from JSON; a null
 * object leaves all four null.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class PromotionItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String argument;
	public String avatar;
	public String title;
	public String type;

	public PromotionItem(JSONObject json) {
		if (json != null) {
			argument = JsonUtils.getString(json, "argument");
			avatar = JsonUtils.getString(json, "avatar");
			title = JsonUtils.getString(json, "title");
			type = JsonUtils.getString(json, "type");
		}
	}
}
