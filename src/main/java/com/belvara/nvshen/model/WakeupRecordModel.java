/*
 * Parses a paged wake-up history: share and display texts, paging values as strings, and a list of
 * WakeupItem. Parsing runs three levels deep: this record builds each WakeupItem, and each
 * WakeupItem builds its own MasterProfile list.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class WakeupRecordModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String appearContent;
	public String appearTitle;
	public String shareContent;
	public String shareUrl;
	public String totalPage;
	public String pageNo;
	public String pageSize;
	public List<WakeupItem> wakeupRecordList = new ArrayList<WakeupItem>();
	public WakeupRecordModel(JSONObject json){
		
		appearContent = JsonUtils.getJSONString(json, "appearContent");
		appearTitle = JsonUtils.getJSONString(json, "appearTitle");
		shareContent = JsonUtils.getJSONString(json, "shareContent");
		shareUrl = JsonUtils.getJSONString(json, "shareUrl");
		// Paging values stay strings; for example, totalPage "3" and pageNo "1" must be parsed
		// before they can be compared.
		totalPage = JsonUtils.getJSONString(json, "totalPage");
		pageNo = JsonUtils.getJSONString(json, "pageNo");
		pageSize = JsonUtils.getJSONString(json, "pageSize");
		
		
		JSONArray jsonArr  = JsonUtils.getJSONArray(json, "wakeupRecordList");
		for (int i = 0; i < jsonArr.length(); i++) {
			// A non-object element is logged and skipped, and the remaining days are still parsed.
			try {
				wakeupRecordList.add(new WakeupItem(jsonArr.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
