/*
 * Reads "inReview" and lower-cases it, so callers compare against lower-case text.
 */
package com.belvara.nvshen.model;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class AppModel {
	public String inReview;
	
	public AppModel(JSONObject jsonObject) {
		inReview = JsonUtils.getString(jsonObject, "inReview").toLowerCase();
	}

}
