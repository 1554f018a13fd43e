/*
 * Banner entry read with optString and optInt, so missing keys give "" for the text fields and 0
 * for width and height.
 */
package com.belvara.nvshen.model;

import org.json.JSONObject;

public class Banner {
	public String type;
	public String argument;
	public String title;
	public String imageUrl;
	public int imageWidth;
	public int imageHeight;
	
	public Banner(JSONObject object) {
		type = object.optString("type");
		argument = object.optString("argument");
		title = object.optString("title");
		imageUrl = object.optString("imageUrl");
		imageWidth = object.optInt("imageWidth");
		imageHeight = object.optInt("imageHeight");
	}
}
