/*
 * Parses a publisher instance string and a RingBufferItem for each entry of ringBufferList.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class XhhOrderPublisherModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String publisherInstance;
	public List<RingBufferItem> ringBufferList = new ArrayList<RingBufferItem>();

	public XhhOrderPublisherModel(JSONObject json) {
		publisherInstance = JsonUtils.getJSONString(json, "publisherInstance");
		JSONArray jsonArr = JsonUtils.getJSONArray(json, "ringBufferList");
		// The null test sits in the loop condition, so a null array runs zero iterations. Null
		// elements are skipped, so the list can be shorter than the array, for example 2 items
		// from 3 entries.
		for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
			JSONObject jsonObj = JsonUtils.getJSONObject(jsonArr, i);
			if (jsonObj != null) {
				ringBufferList.add(new RingBufferItem(jsonObj));
			}
		}

	}
}
