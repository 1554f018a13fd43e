/*
 * Parses an awake time range from JSON into three strings, "from", "sinceToday" and "to"; a null
 * object leaves all three null.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class AwakeTimeRange implements Serializable {

	private static final long serialVersionUID = 6657523523569315896L;
	
	public String from;
	public String sinceToday;
	public String to;
	
	public AwakeTimeRange(JSONObject json) {
		if (json != null) {
			this.from = JsonUtils.getString(json, "from");
			this.sinceToday = JsonUtils.getString(json, "sinceToday");
			this.to = JsonUtils.getString(json, "to");
		}
	}

}
