/*
 * Holds the single "who" string read from JSON; it stays null when the object is null or the empty
 * constructor is used.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class JXModel implements Serializable {

	private static final long serialVersionUID = 1064235902082809937L;
	
	public String who;
	
	public JXModel(JSONObject json) {
		if (json != null) {
			who = JsonUtils.getString(json, "who");
		}
	}
	
	public JXModel() {
		super();
	}
}
