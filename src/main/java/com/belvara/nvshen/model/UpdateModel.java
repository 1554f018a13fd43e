/*
 * Parses an app-update response: title, URL and version as strings, and resultStatus converted to
 * an int.
 */
package com.belvara.nvshen.model;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class UpdateModel {

	public int resultStatus;
	public String updateTitle;
	public String updateUrl;
	public String updateVersion;
	public UpdateModel(JSONObject jsonObject) {
		updateTitle = JsonUtils.getString(jsonObject, "updateTitle");
		updateUrl = JsonUtils.getString(jsonObject, "updateUrl");
		updateVersion = JsonUtils.getString(jsonObject, "updateVersion");
		
		String status = JsonUtils.getString(jsonObject, "resultStatus");
		// Integer.parseInt throws NumberFormatException for text that is not a decimal integer,
		// such as "ok", and construction then fails; "1" gives 1.
		resultStatus =  Integer.parseInt(status);
	}

}
