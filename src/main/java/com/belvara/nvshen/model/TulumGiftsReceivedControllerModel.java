/*
 * Parses a page of received gifts: the page number, and a GiftAbridgedItem for each giftList
 * element.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TulumGiftsReceivedControllerModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public String pageNo;
	public List<GiftAbridgedItem> giftList = new ArrayList<GiftAbridgedItem>();

	public TulumGiftsReceivedControllerModel(JSONObject json) {
		// The strict org.json getters throw JSONException on a missing key or a wrong type, and
		// the catch keeps whatever was read before that point. A missing pageNo also leaves the
		// list empty.
		try {
			pageNo = json.getString("pageNo");
			JSONArray jsonArr = json.getJSONArray("giftList");
			for (int i = 0; i < jsonArr.length(); i++) {
				GiftAbridgedItem item = new GiftAbridgedItem(
						jsonArr.getJSONObject(i));
				giftList.add(item);
			}
		} catch (JSONException e) {
		}

	}
}
