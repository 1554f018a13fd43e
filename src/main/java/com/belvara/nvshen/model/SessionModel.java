/*
 * Parses one conversation session from JSON. The flat values are read as strings with
 * JsonUtils.getJSONString. The nested msg object, when one is found, is parsed into a MsgModel.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

/**
 * 会话数据模型
 */
public class SessionModel implements Serializable {

	private static final long serialVersionUID = -2667599053538092705L;
	public String updateTime;
	public String unreadCount;
	public String pollInterval;
	public String targetId;
	public String targetName;
	public String targetIcon;
	public String type;
	
	public String inBlackList;
	
	public MsgModel msg;

	public SessionModel(JSONObject json) {
		// A null object leaves every field null, msg included.
		if (json == null) {
			return;
		}
		updateTime = JsonUtils.getJSONString(json, "updateTime");
		unreadCount = JsonUtils.getJSONString(json,"unreadCount");
		pollInterval = JsonUtils.getJSONString(json,"pollInterval");
		targetId = JsonUtils.getJSONString(json,"targetId");
		targetName = JsonUtils.getJSONString(json,"targetName");
		targetIcon = JsonUtils.getJSONString(json, "targetIcon");
		type = JsonUtils.getJSONString(json, "type");
		inBlackList = JsonUtils.getJSONString(json, "inBlackList");
		
		// When this lookup yields null, msg stays null, so a session without a message object has
		// no MsgModel.
		JSONObject jsonObject = JsonUtils.getJSONObject(json, "msg");
		if (jsonObject != null) {
			msg = new MsgModel(jsonObject);
		}
	}

}
