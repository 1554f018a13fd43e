/*
 * Holds the order settings for a public ring, read from JSON: whether ordering is allowed, free
 * state and countdown, memo, tips, version code and the raw price list.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class PublicOrderInfoItem implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String enableOrder;  //可否下单
	public String flag;
	public String freeCountdown;
	public String instanceId;
	public String isFree;
	public String orderMemo;
	/**
	 * Read from the "priceList" key and kept as a JSONArray for callers to parse.
	 */
	public JSONArray pirceList;
	public String ringVersionCode;
	public String tips;
	public String isForever;
	public PublicOrderInfoItem(JSONObject json){
		// json must be non-null. optString yields "" for a missing key, so toLowerCase never
		// receives null. enableOrder, isFree and isForever are lowercased so callers can compare
		// against lowercase text; for example, "TRUE" is stored as "true".
		this.enableOrder = json.optString("enableOrder").toLowerCase();
		this.flag = json.optString("flag");
		this.freeCountdown = json.optString("freeCountdown");
		this.instanceId = json.optString("instanceId");
		this.isFree = json.optString("isFree").toLowerCase();
		this.orderMemo = json.optString("orderMemo");
		this.pirceList = JsonUtils.getJSONArray(json, "priceList");
		this.ringVersionCode = json.optString("ringVersionCode");
		this.tips = json.optString("tips");
		this.isForever = json.optString("isForever").toLowerCase();
	}

}
