/*
 * Holds a short user profile: avatar, gender, level, nick, nsId, wakeupNo and inBlackList. Each is
 * read as a string from a JSON object.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class UserProfileAbridgedItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String avatar;
	public String gender;
	public String level;
	public String nick;
	public String nsId;
	public String wakeupNo;
	public String inBlackList;

	public UserProfileAbridgedItem() {
	}

	public UserProfileAbridgedItem(JSONObject json) {
		// A null object leaves all seven fields null, the same as the no-argument constructor.
		if (json == null) {
			return;
		}
		avatar = JsonUtils.getJSONString(json, "avatar");
		gender = JsonUtils.getJSONString(json, "gender");
		level = JsonUtils.getJSONString(json, "level");
		nick = JsonUtils.getJSONString(json, "nick");
		nsId = JsonUtils.getJSONString(json, "nsId");
		wakeupNo = JsonUtils.getJSONString(json, "wakeupNo");
		inBlackList = JsonUtils.getJSONString(json, "inBlackList");
	}
}
