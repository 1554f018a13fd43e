/*
 * Parses one price option from JSON into strings for price, time and the max and min bounds;
 * isSelect is not read from JSON and stays false until assigned.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class RingPriceModel implements Serializable{

	private static final long serialVersionUID = 2977168544195601238L;
	public String price;
	public String time;
	public String maxPrice;
	public String minPrice;
	public String enable;
	public boolean isSelect;
	
	public RingPriceModel(JSONObject json){
		price = JsonUtils.getString(json, "price");
		time = JsonUtils.getString(json, "time");
		maxPrice = JsonUtils.getString(json, "maxPrice");
		minPrice = JsonUtils.getString(json, "minPrice");
		enable = JsonUtils.getString(json, "enable");
	}
}
