/*
 * Parses userProfileList into UserProfileItemNvShen entries; the list starts empty and is never
 * null.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class XhhHotRingModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<UserProfileItemNvShen> userProfileList = new ArrayList<UserProfileItemNvShen>();

	public XhhHotRingModel(JSONObject jsonObject) {
		JSONArray jsonArr = JsonUtils.getJSONArray(jsonObject, "userProfileList");
		// A null array leaves the list empty, and elements for which getJSONObject returns null
		// are skipped, not added.
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = JsonUtils.getJSONObject(jsonArr, i);
				if (obj != null) {
					userProfileList.add(new UserProfileItemNvShen(obj));
				}
			}
		}
	}
}
