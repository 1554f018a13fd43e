/*
 * Parses one day's wake-up entry: date and count strings, plus a MasterProfile for each element of
 * the wakeupList array.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class WakeupItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String wakeupDate;
	public String wakeupCount;
	public List<MasterProfile> wakeupList = new ArrayList<MasterProfile>();

	public WakeupItem(JSONObject json) {
		wakeupDate = JsonUtils.getJSONString(json, "wakeupDate");
		wakeupCount = JsonUtils.getJSONString(json, "wakeupCount");
		JSONArray jsonArr = JsonUtils.getJSONArray(json, "wakeupList");
		for (int i = 0; i < jsonArr.length(); i++) {

			// The try wraps each element, so a non-object entry is logged and skipped while the
			// loop goes on; with entries A, bad, C the list ends as A and C.
			try {
				
				wakeupList.add(new MasterProfile(jsonArr.getJSONObject(i)));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
