/*
 * Holds a full user profile parsed from JSON: identity, avatars, counters, intro media, level and
 * experience, personal details, and a wake-up request with its bounty and wish. Every field is a
 * string copied from the key of the same name through JsonUtils.getString. Numeric values such as
 * age, level or the experience counts must be parsed by whoever uses them.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class UserProfileItemNvShen implements Serializable {

	/**
	 * Fixed serialization id; changing it stops profiles serialized under the old id from being
	 * read back.
	 */
	private static final long serialVersionUID = -4744253993685177914L;
	public String nsId;
	public String avatar;
	public String avatarHD; // 高清头像
	public String wakeupNo;
	public String followersNo;
	public String nick;
	public String gender;
	public String distance;
	public String activeTime;
	public String getupTime;
	public String signature;
	public String audioIntro;
	public String videoIntro;
	public String level;
	public String age;
	public String starSign;
	public String beLikedNo;
	public String birthday;
	public String cellphone;
	/**
	 * Experience arrives as two separate strings; for example, a current value of 30 toward 100
	 * comes as "30" and "100", and both need parsing before any arithmetic.
	 */
	public String curExp;
	public String nextExp;
	public String canModifyGender;
	public String awakeId; // 叫醒请求
	public String awakeDate;
	public String bounty; // 悬赏
	public String wish;

	/**
	 * Leaves every field null.
	 */
	public UserProfileItemNvShen() {
	}

	/**
	 * Each key is read on its own, so the order of these assignments does not affect the result.
	 */
	public UserProfileItemNvShen(JSONObject json) {
		nsId = JsonUtils.getString(json, "nsId");
		avatar = JsonUtils.getString(json, "avatar");
		avatarHD = JsonUtils.getString(json, "avatarHD");
		wakeupNo = JsonUtils.getString(json, "wakeupNo");
		followersNo = JsonUtils.getString(json, "followersNo");
		nick = JsonUtils.getString(json, "nick");
		gender = JsonUtils.getString(json, "gender");
		distance = JsonUtils.getString(json, "distance");
		activeTime = JsonUtils.getString(json, "activeTime");
		getupTime = JsonUtils.getString(json, "getupTime");
		signature = JsonUtils.getString(json, "signature");
		audioIntro = JsonUtils.getString(json, "audioIntro");
		videoIntro = JsonUtils.getString(json, "videoIntro");
		level = JsonUtils.getString(json, "level");
		age = JsonUtils.getString(json, "age");
		starSign = JsonUtils.getString(json, "starSign");
		beLikedNo = JsonUtils.getString(json, "beLikedNo");
		birthday = JsonUtils.getString(json, "birthday");
		cellphone = JsonUtils.getString(json, "cellphone");
		curExp = JsonUtils.getString(json, "curExp");
		nextExp = JsonUtils.getString(json, "nextExp");
		canModifyGender = JsonUtils.getString(json, "canModifyGender");
		awakeId = JsonUtils.getString(json, "awakeId");
		awakeDate = JsonUtils.getString(json, "awakeDate");
		bounty = JsonUtils.getString(json, "bounty");
		wish = JsonUtils.getString(json, "wish");
	}
}
