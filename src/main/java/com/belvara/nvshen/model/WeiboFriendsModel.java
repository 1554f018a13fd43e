/*
 * Parses invite text and URL, plus the nested InviteModel and FollowModel objects.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class WeiboFriendsModel implements Serializable{

	private static final long serialVersionUID = 2557640624668925138L;
	
	public String inviteUrl;
	public String inviteContent;
	public InviteModel inviteModel;
	public FollowModel followModel;
	
	public WeiboFriendsModel(JSONObject json){
		inviteUrl = JsonUtils.getString(json, "inviteUrl");
		inviteContent = JsonUtils.getString(json, "inviteContent");
		// Both nested models are always constructed, so they are non-null even when their JSON
		// object is missing; their content then depends on their own constructors.
		inviteModel = new InviteModel(JsonUtils.getJSONObject(json, "inviteModel"));
		followModel = new FollowModel(JsonUtils.getJSONObject(json, "followModel"));
	}
}
