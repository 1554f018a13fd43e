/*
 * Serializable category: four fields come from optString, giving "" when missing, while imgUrl is
 * read through JsonUtils.getString.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class Category implements Serializable {
	
	private static final long	serialVersionUID	= 1475868405035823604L;
	
	public String catId;	
	
	public String color;	
	
	public String gender;	
	
	public String text;		
	
	public String imgUrl;	

	public Category(JSONObject object) {
		catId = object.optString("catId");
		color = object.optString("color");
		gender = object.optString("gender");
		text = object.optString("text");
		imgUrl = JsonUtils.getString(object, "imgUrl");
	}
}
