/*
 * Turns one user entry from JSON into string fields, lower-casing gender and deriving the
 * isFollowed flag from isLike.
 */
package com.belvara.nvshen.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class FansModel implements Serializable {

	private static final long serialVersionUID = 433275961085876210L;

	public String distance;
	public String userNick;
	public String userIcon;
	public String userMood;
	public String userId;
	public String gender;
	public String mood;
	public String userLevel;
	public String userGender;
	public String isLike;
	public String isRandom;
	public boolean isFollowed;
	/**
	 * isSelect is not set by the constructor and starts false.
	 */
	public boolean isSelect;

	public FansModel(JSONObject jsonObject) {
		userId = JsonUtils.getString(jsonObject, "userId");
		userNick = JsonUtils.getString(jsonObject, "userNick");
		userIcon = JsonUtils.getString(jsonObject, "userIcon");
		userLevel = JsonUtils.getString(jsonObject, "userLevel");
		userMood = JsonUtils.getString(jsonObject, "userMood");
		gender = JsonUtils.getString(jsonObject, "gender");
		mood = JsonUtils.getString(jsonObject, "mood");
		distance = JsonUtils.getString(jsonObject, "distance");
		userGender = JsonUtils.getString(jsonObject, "userGender");
		isLike = JsonUtils.getString(jsonObject, "isLike");
		isRandom = JsonUtils.getString(jsonObject, "isRandom");
		// Gender is lower-cased so "Male" and "male" compare equal; empty or null values are left
		// as they are.
		if(!TextUtils.isEmpty(gender)){
		    gender = gender.toLowerCase();
		}
		// isLike is read a second time here: "YES" or "Yes" give isFollowed true, while "no", an
		// empty string or null give false. The raw string also stays in the isLike field.
		String like = JsonUtils.getString(jsonObject, "isLike");
		if (!TextUtils.isEmpty(like) && like.toLowerCase().equals("yes")) {
			isFollowed = true;
		} else {
			isFollowed =false;
		}
	}

}
