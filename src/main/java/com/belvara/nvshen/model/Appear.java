/*
 * Serializable holder of five master* profile strings read from keys of the same names. The no-arg
 * constructor leaves them all null, and the JSON constructor fills each one through
 * JsonUtils.getString.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class Appear implements Serializable {

	private static final long	serialVersionUID	= -3301308316104292512L;

	public String				masterGender;

	public String				masterIcon;

	public String				masterId;

	public String				masterLevel;

	public String				masterNick;

	public Appear() {
		super();

	}

	public Appear(JSONObject jsonObject) {
		masterGender = JsonUtils.getString(jsonObject, "masterGender");
		masterIcon = JsonUtils.getString(jsonObject, "masterIcon");
		masterId = JsonUtils.getString(jsonObject, "masterId");
		masterLevel = JsonUtils.getString(jsonObject, "masterLevel");
		masterNick = JsonUtils.getString(jsonObject, "masterNick");
	}

}
