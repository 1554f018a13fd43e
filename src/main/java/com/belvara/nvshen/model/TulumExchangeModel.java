/*
 * Reads three exchange-result values, filled, jfPoint and exchangeMemo, as strings from a JSON
 * object through JsonUtils.getJSONString.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class TulumExchangeModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String filled;
	public String jfPoint;
	public String exchangeMemo;
	public TulumExchangeModel(JSONObject json){
		filled = JsonUtils.getJSONString(json, "filled");
		jfPoint = JsonUtils.getJSONString(json, "jfPoint");
		exchangeMemo = JsonUtils.getJSONString(json, "exchangeMemo");
	}
}
