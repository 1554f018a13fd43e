/*
 * Describes one delivery address, built either empty for a new entry or from a JSON object, with
 * every field kept as a string.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class DeliveryAddressItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String address;
	/**
	 * 市级文字描述
	 */
	public String city;
	/**
	 * 地址Id
	 */
	public String deliveryAddressId;
	/**
	 * 区级文字描述
	 */
	public String district;
	/**
	 * 省级文字描述
	 */
	public String state;
	/**
	 * 是否为默认地址
	 */
	public String isTheMain;
	/**
	 * 电话
	 */
	public String mobile;
	/**
	 * 收件人姓名
	 */
	public String name;
	/**
	 * 邮编
	 */
	public String zip;
	
	/**
	 * State, city and district start as empty strings rather than null; every other field stays
	 * null until set.
	 */
	public DeliveryAddressItem() {
		state = "";
		city = "";
		district = "";
	}
	
	/**
	 * The key names match the field names one to one.
	 */
	public DeliveryAddressItem(JSONObject jsonObj) {
		address = JsonUtils.getString(jsonObj, "address");
		deliveryAddressId = JsonUtils.getString(jsonObj, "deliveryAddressId");
		state = JsonUtils.getString(jsonObj, "state");
		city = JsonUtils.getString(jsonObj, "city");
		district = JsonUtils.getString(jsonObj, "district");
		zip = JsonUtils.getString(jsonObj, "zip");
		// isTheMain keeps the raw string from the JSON; no conversion to a boolean is done here.
		isTheMain = JsonUtils.getString(jsonObj, "isTheMain");
		mobile = JsonUtils.getString(jsonObj, "mobile");
		name = JsonUtils.getString(jsonObj, "name");
	}
}
