/*
 * Represents one discovery entry that can hold a promotion, a recommendation or a stranger, plus
 * an integer type read from JSON.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class DiscoveryItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public PromotionItem promotion;
	public RecommendedItem recommended;
	public StrangerItem stranger;
	public int type;

	public DiscoveryItem(JSONObject json) {
		if (json != null) {
			promotion = new PromotionItem(JsonUtils.getJSONObject(json, "promotion"));
			recommended = new RecommendedItem(JsonUtils.getJSONObject(json, "recommended"));
			stranger = new StrangerItem(JsonUtils.getJSONObject(json, "stranger"));
			// Any parse failure, such as a non-numeric "type" like "abc", falls back to type 2.
			try {
				type = Integer.parseInt(JsonUtils.getString(json, "type"));
			} catch (Exception e) {
				type = 2;
			}
		}
	}

	public DiscoveryItem(StrangerItem item) {
		stranger = item;
		// Wrapping a bare stranger sets type 0 and leaves promotion and recommended null.
		type = 0;
	}

	public DiscoveryItem() {
		super();
	}
}
