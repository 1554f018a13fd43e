/*
 * Serializable summary of an alarm: four strings read through JsonUtils.getJSONString from keys of
 * the same names.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class AlarmItemAbridged implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String				alarmId;

	public String				alarmIdLocal;

	public String				alarmType;

	/**
	 * The JSON key is spelled the same way as the field, so the two must be renamed together.
	 */
	public String				instnaceId;

	public AlarmItemAbridged(JSONObject object) {
		alarmId = JsonUtils.getJSONString(object, "alarmId");
		alarmIdLocal = JsonUtils.getJSONString(object, "alarmIdLocal");
		alarmType = JsonUtils.getJSONString(object, "alarmType");
		instnaceId = JsonUtils.getJSONString(object, "instnaceId");
	}

}
