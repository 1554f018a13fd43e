/*
 * Parses a distance string and a nested RingModel; ring is always created, and holds empty fields
 * when no ring object is found.
 */
package com.belvara.nvshen.model;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class WakeMeUpModel {
	public String distance;
	public RingModel ring;

	public WakeMeUpModel(JSONObject json) {
		distance = JsonUtils.getString(json, "distance");
		ring = new RingModel(JsonUtils.getJSONObject(json, "ring"));
	}

	public WakeMeUpModel() {

	}
}
