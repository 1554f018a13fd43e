/*
 * Serializable bill summary with its counts, amounts, status and the user's profile fields, all
 * read from JSON by the single constructor.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class BillModel implements Serializable {
	
	private static final long	serialVersionUID	= 6237124194142996677L;
	
	public String				date;
	
	public String				ringCount;	// 铃音个数
	
	public String				buyerCount;	// 买家个数
	
	public String				nb;			// NS币个数
	
	public String				rmb;		// 人民币个数
	
	public RingModel			ringComponent; // 铃音
	
	public String				billStatus;	// 账单结算状态
	
	public String				day;			// 距离结算日
	
	public String				userIcon; 		// 主播头像
	
	public String				userId; 			// 主播id
	
	public String				userLevel; 	// 主播等级
	
	public String				userNick; 		// 主播昵称

		
	/**
	 * With null input every field stays null, ringComponent included. Otherwise ringComponent is
	 * always constructed, even when its key is absent.
	 */
	public BillModel(JSONObject json) {
		super();
		if (json != null) {
			date = JsonUtils.getString(json, "date");
			ringCount = JsonUtils.getString(json, "ringCount");
			buyerCount = JsonUtils.getString(json, "buyerCount");
			nb = JsonUtils.getString(json, "nb");
			rmb = JsonUtils.getString(json, "rmb");
			billStatus = JsonUtils.getString(json, "billStatus");
			day = JsonUtils.getString(json, "day");
			userIcon = JsonUtils.getString(json, "userIcon");
			userId = JsonUtils.getString(json, "userId");
			userLevel = JsonUtils.getString(json, "userLevel");
			userNick = JsonUtils.getString(json, "userNick");
			ringComponent = new RingModel(JsonUtils.getJSONObject(json,
					"ringComponent"));
		}
	}
	
	
}
