/*
 * Serializable custom order settings; text fields are read with optString, so missing keys give
 * "".
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

/**
 * 自定义点播信息
 */
public class CustomOrderInfoItem implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String				content;

	public String				enableOrder;

	public String				orderMemo;

	public String				ringVersionCode;

	public String				ringVersionNeo;

	public String				tips;
	
	/**
	 * Holds the "priceList" array, whose key is spelled differently from this field.
	 */
	public JSONArray				pirceList;

	public CustomOrderInfoItem(JSONObject jsonObject) {
		content = jsonObject.optString("content");
		// Lower-cased so callers compare in one case; optString returns "" rather than null for a
		// missing key.
		enableOrder = jsonObject.optString("enableOrder").toLowerCase();
		orderMemo = jsonObject.optString("orderMemo");
		pirceList = JsonUtils.getJSONArray(jsonObject, "priceList");
		ringVersionCode = jsonObject.optString("ringVersionCode");
		ringVersionNeo = jsonObject.optString("ringVersionNeo");
		tips = jsonObject.optString("tips");
	}

}
