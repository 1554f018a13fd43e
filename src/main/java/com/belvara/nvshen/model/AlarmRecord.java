/*
 * Serializable record of an alarm's time, ring instance and id, read from keys of the same names
 * through JsonUtils.getString.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class AlarmRecord implements Serializable {

	private static final long	serialVersionUID	= 1475868405035823604L;

	public String alarmTime;	// 开启时间

	public String ringInstance;	// 铃音ID

	public String alarmId;		// 闹钟Id

	/**
	 * Leaves all three fields null.
	 */
	public AlarmRecord() {
		super();

	}
	public AlarmRecord(JSONObject jsonObject) {
		alarmTime = JsonUtils.getString(jsonObject, "alarmTime");
		ringInstance = JsonUtils.getString(jsonObject, "ringInstance");
		alarmId = JsonUtils.getString(jsonObject, "alarmId");
	}

}
