/*
 * Holds one share-channel entry parsed from JSON: text, link, image and video URLs, the channel
 * name, and the ring and user share URLs. Each is copied as a string under its own key.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class SocialShareModel implements Serializable{

	private static final long serialVersionUID = -7240684868474042352L;
	public String content;
	public String link;
	public String imgUrl;
	public String videoUrl;
	public String channel;
	/**
	 * 分享的铃声链接
	 */
	public String shareRingUrl;
	/**
	 * 聊天分享个人信息
	 */
	public String shareUserUrl;

	/**
	 * Leaves all seven fields null.
	 */
	public SocialShareModel(){}
	public SocialShareModel(JSONObject json) {
		content = JsonUtils.getString(json, "content");
		link = JsonUtils.getString(json, "link");
		imgUrl = JsonUtils.getString(json, "imgUrl");
		videoUrl = JsonUtils.getString(json, "videoUrl");
		channel = JsonUtils.getString(json, "channel");
		shareRingUrl = JsonUtils.getString(json, "shareRingUrl");
		shareUserUrl = JsonUtils.getString(json, "shareUserUrl");
	}
}
