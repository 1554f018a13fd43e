/*
 * Serializable charge history row: title, time, status and nb come from JsonUtils.getJSONString,
 * and the no-arg constructor leaves them null.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class ChargeDetailModel implements Serializable {
	
	private static final long	serialVersionUID	= 8624597167370650370L;
	
	public String	nb;		// ns币
	public String	time;	// 时间
	public String	status;	// 状态
	public String	title;	// 标题
	
	
	public ChargeDetailModel() {
		super();
	}
	
	public ChargeDetailModel(JSONObject object) {
		title = JsonUtils.getJSONString(object, "title");
		time = JsonUtils.getJSONString(object, "time");
		status = JsonUtils.getJSONString(object, "status");
		nb = JsonUtils.getJSONString(object, "nb");
	}
	
}
