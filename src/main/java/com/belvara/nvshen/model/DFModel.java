/*
 * Serializable holder of a single "who" string; null input and the no-arg constructor both leave
 * it null.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class DFModel implements Serializable {


	private static final long	serialVersionUID	= 1659904683005640358L;

	public String who;
	

	public DFModel() {
		super();
	}
	
	public DFModel(JSONObject jsonObject) {
		if (jsonObject != null) {
			who = JsonUtils.getString(jsonObject, "who");
			
		}
	}
	
}
