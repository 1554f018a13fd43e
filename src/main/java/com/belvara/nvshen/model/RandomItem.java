/*
 * Holds a randomly chosen ring entry: gender, instance id, ring type and URL, read from JSON
 * through JsonUtils.getJSONString.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class RandomItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String randomGender;
	public String randomInstance;
	public String ringType;
	public String ringUrl;
	
	/**
	 * Leaves all four fields null for callers that fill them in directly.
	 */
	public RandomItem(){}
	
	public RandomItem(JSONObject json){
		this.randomGender = JsonUtils.getJSONString(json, "randomGender");
		this.randomInstance = JsonUtils.getJSONString(json, "randomInstance");
		this.ringType = JsonUtils.getJSONString(json, "ringType");
		this.ringUrl = JsonUtils.getJSONString(json, "ringUrl");
	}
	
}
