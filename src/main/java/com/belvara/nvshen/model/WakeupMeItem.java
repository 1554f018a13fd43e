/*
 * Parses a distance string and a nested RingModel through getJSONString; ring is always created,
 * with empty fields when the ring lookup returns null.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class WakeupMeItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String distance;
	public RingModel ring;
	public WakeupMeItem(JSONObject json){
		distance = JsonUtils.getJSONString(json, "distance");
		ring = new RingModel(JsonUtils.getJSONObject(json, "ring"));
	}
}
