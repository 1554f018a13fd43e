/*
 * Parses one page of wake-up record detail: page number, count and date strings, plus a
 * MasterProfile for each wakeupList entry.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class WakeupRecordDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String pageNo;
	public String wakeupCount;
	public String wakeupDate;
	public List<MasterProfile> wakeupList = new ArrayList<MasterProfile>();

	public WakeupRecordDetailModel(JSONObject json) {
		
		
		pageNo = JsonUtils.getJSONString(json, "pageNo");
		wakeupCount = JsonUtils.getJSONString(json, "wakeupCount");
		wakeupDate = JsonUtils.getJSONString(json, "wakeupDate");
		
		JSONArray jsonArr = JsonUtils.getJSONArray(json, "wakeupList");
		for (int i = 0; i < jsonArr.length(); i++) {
			// Because the try is per element, a malformed entry is logged and skipped rather than
			// ending construction; pageNo and the other strings are already set by then.
			try {
				wakeupList.add(new MasterProfile(jsonArr.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
