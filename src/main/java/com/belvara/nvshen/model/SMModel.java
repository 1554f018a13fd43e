/*
 * Parses four string values from a JSON object, read under the keys nb, who, howMany and isLocked.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class SMModel implements Serializable {

	private static final long serialVersionUID = 1659904683005640358L;
	public String nb;
	public String who;
	public String howMany;
	public String isLocked;

	public SMModel() {
	}

	public SMModel(JSONObject json) {
		// A null object leaves all four fields null, the same as the no-argument constructor.
		if (json == null) {
			return;
		}
		nb = JsonUtils.getString(json, "nb");
		who = JsonUtils.getString(json, "who");
		howMany = JsonUtils.getString(json, "howMany");
		isLocked = JsonUtils.getString(json, "isLocked");
	}
}
