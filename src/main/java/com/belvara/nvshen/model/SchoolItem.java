/*
 * Holds a school's name and number, read as strings from JSON.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class SchoolItem implements Serializable {

	private static final long serialVersionUID = 5831502934848550124L;
	
	public String name;
	public String no;
	
	public SchoolItem(JSONObject json) {
		if (json != null) {
			this.name = JsonUtils.getString(json, "name");
			this.no = JsonUtils.getString(json, "no");
		}
	}
	
	/**
	 * Returns the name, so list widgets that render toString show the school name; it is null if
	 * json was null.
	 */
	@Override
	public String toString() {
		return name;
	}

}
