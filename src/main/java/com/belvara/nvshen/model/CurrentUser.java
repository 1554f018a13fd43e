/*
 * Profile of the logged-in user, with every value held as a string, numbers included. There are
 * three ways to fill it. The JSON constructor reads profile keys and copies five counter and icon
 * fields from the application's current user. setJSONObject and setJSONObject2 overwrite fields
 * from keys named differently, such as "userIcon" and "mobile". Both then register this object as
 * the application's user, so later constructor calls copy from it.
 */
package com.belvara.nvshen.model;

import android.text.TextUtils;

import com.belvara.nvshen.AppApplication;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class CurrentUser {
	public String nsId;
	public String nick;
	public String avatar;
	public String avatarHD;
	public String wakeupNo;
	public String followersNo;
	public String beLikedNo; // 累计被赞
	public String gender;
	public String distance; // 距离
	public String activeTime; // 活跃时间
	public String getupTime; // 起床时间
	public String signature; // 签名
	public String audioIntro; // 语音自介
	public String videoIntro; // 小视频自介
	public String level; // 等级
	public String nextExp; // 当前等级需要的经验值
	public String age;
	public String starSign;
	public String birthday;
	public String cellphone;
	public String curExp; // 经验值
	public String canModifyGender;
	public String ringOrderCount; // 铃音点播条数
	public String orderIcon; // 铃音点播角标
	public String fansIcon; // 粉丝
	public String feedGeneratorIcon; // 我发布的
	public String msgCount;
	public String ringCustomSwitch;
	public String alarms; // 闹钟个数
	public String nb; // NS币
	public String jfPoint;  //积分

	public CurrentUser() {}

	/**
	 * alarms, nb, jfPoint, msgCount and the other inherited fields are not read from JSON here;
	 * the constructor never registers itself as the current user.
	 */
	public CurrentUser(JSONObject jsonObject) {
		nsId = JsonUtils.getString(jsonObject, "nsId");
		avatar = JsonUtils.getString(jsonObject, "avatar");
		avatarHD = JsonUtils.getString(jsonObject, "avatarHD");
		wakeupNo = JsonUtils.getString(jsonObject, "wakeupNo");
		followersNo = JsonUtils.getString(jsonObject, "followersNo");
		nick = JsonUtils.getString(jsonObject, "nick");
		gender = JsonUtils.getString(jsonObject, "gender");
		distance = JsonUtils.getString(jsonObject, "distance");
		activeTime = JsonUtils.getString(jsonObject, "activeTime");
		getupTime = JsonUtils.getString(jsonObject, "getupTime");
		signature = JsonUtils.getString(jsonObject, "signature");
		audioIntro = JsonUtils.getString(jsonObject, "audioIntro");
		videoIntro = JsonUtils.getString(jsonObject, "videoIntro");
		level = JsonUtils.getString(jsonObject, "level");
		age = JsonUtils.getString(jsonObject, "age");
		starSign = JsonUtils.getString(jsonObject, "starSign");
		beLikedNo = JsonUtils.getString(jsonObject, "beLikedNo");
		birthday = JsonUtils.getString(jsonObject, "birthday");
		cellphone = JsonUtils.getString(jsonObject, "cellphone");
		curExp = JsonUtils.getString(jsonObject, "curExp");
		nextExp = JsonUtils.getString(jsonObject, "nextExp");
		canModifyGender = JsonUtils.getString(jsonObject, "canModifyGender");
		orderIcon = JsonUtils.getString(jsonObject, "orderIcon");

		// 沿用当前用户单例中的字段
		CurrentUser sUser = AppApplication.getInstance().getCurrentUser();
		// When no current user exists yet, ringOrderCount, fansIcon, feedGeneratorIcon, msgCount
		// and ringCustomSwitch stay null.
		if (sUser != null) {
			ringOrderCount = sUser.ringOrderCount;
			fansIcon = sUser.fansIcon;
			feedGeneratorIcon = sUser.feedGeneratorIcon;
			msgCount = sUser.msgCount;
			ringCustomSwitch = sUser.ringCustomSwitch;
		}
	}

	/**
	 * @param jsonObject
	 */
	public void setJSONObject(JSONObject jsonObject) {
		// Maps server keys to fields, for example "likes" to beLikedNo and "mobile" to cellphone.
		// nick is not read here. Fields without a key in this list keep their previous values.
		avatar = JsonUtils.getString(jsonObject, "userIcon"); // 头像
		level = JsonUtils.getString(jsonObject, "userLevel"); // 等级
		beLikedNo = JsonUtils.getString(jsonObject, "likes"); // 累计被赞
		alarms = JsonUtils.getString(jsonObject, "alarms"); // 闹钟个数
		cellphone = JsonUtils.getString(jsonObject, "mobile"); // 手机号
		ringOrderCount = JsonUtils.getString(jsonObject, "ringOrderCount"); // 铃音点播条数

		curExp = JsonUtils.getString(jsonObject, "curExp"); // 经验值
		nextExp = JsonUtils.getString(jsonObject, "nextExp"); // 当前等级需要的经验值

		fansIcon = JsonUtils.getString(jsonObject, "fansIcon"); // 粉丝
		feedGeneratorIcon = JsonUtils.getString(jsonObject,
				"feedGeneratorIcon");// 我发布的
		gender = JsonUtils.getString(jsonObject, "gender");// 性别
		msgCount = JsonUtils.getString(jsonObject, "msgCount");// 未读消息数
		ringCustomSwitch = JsonUtils.getString(jsonObject, "ringCustomSwitch");// 自定义铃音switch
		orderIcon = JsonUtils.getString(jsonObject, "orderIcon");// 查看点播铃音角标
		nb = JsonUtils.getString(jsonObject, "nb"); // NS币数量
		jfPoint = JsonUtils.getString(jsonObject, "jfPoint"); // 积分

		// The empty check keeps toLowerCase off a null gender; "Female" becomes "female".
		if (!TextUtils.isEmpty(gender)) {
			gender = gender.toLowerCase();
		}

		// This object replaces the application's current user, so its counters are what later
		// JSON-constructor calls copy.
		AppApplication.getInstance().setUser(this);
	}

	/**
	 * 查询用户的个人信息
	 * 
	 * @param jsonObject
	 */
	public void setJSONObject2(JSONObject jsonObject) {
		// Unlike setJSONObject, this reads nick from "userNick" and skips "likes" and "jfPoint";
		// it ends with the same lower-casing and registration.
		nick = JsonUtils.getString(jsonObject, "userNick"); // 昵称
		avatar = JsonUtils.getString(jsonObject, "userIcon"); // 头像
		level = JsonUtils.getString(jsonObject, "userLevel"); // 等级
		alarms = JsonUtils.getString(jsonObject, "alarms"); // 闹钟个数
		cellphone = JsonUtils.getString(jsonObject, "mobile"); // 手机号
		ringOrderCount = JsonUtils.getString(jsonObject, "ringOrderCount"); // 铃音点播条数

		curExp = JsonUtils.getString(jsonObject, "curExp"); // 经验值
		nextExp = JsonUtils.getString(jsonObject, "nextExp"); // 当前等级需要的经验值
		gender = JsonUtils.getString(jsonObject, "gender");// 性别

		fansIcon = JsonUtils.getString(jsonObject, "fansIcon"); // 粉丝
		feedGeneratorIcon = JsonUtils.getString(jsonObject,
				"feedGeneratorIcon");// 我发布的
		msgCount = JsonUtils.getString(jsonObject, "msgCount");// 未读消息数
		nb = JsonUtils.getString(jsonObject, "nb"); // NS币数量
		ringCustomSwitch = JsonUtils.getString(jsonObject, "ringCustomSwitch");// 自定义铃音switch
		orderIcon = JsonUtils.getString(jsonObject, "orderIcon");// 查看点播铃音角标

		if (!TextUtils.isEmpty(gender)) {
			gender = gender.toLowerCase();
		}

		AppApplication.getInstance().setUser(this);
	}

}
