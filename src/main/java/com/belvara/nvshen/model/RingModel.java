/*
 * Holds one ring record parsed from a server JSON object. Each string field is copied as a string
 * from the key of the same name, and only the generator gender is changed, by lowercasing it. The
 * boolean fields are never read from JSON; they stay false until code assigns them on the
 * instance.
 */
package com.belvara.nvshen.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class RingModel implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes RingModel data serialized under
	 * the old id fail to deserialize.
	 */
	private static final long serialVersionUID = 135061183449499439L;
	/**
	 * 闹钟
	 */
	public String alarms;
	/**
	 * 精华描述
	 */
	public String content;
	/**
	 * 天数
	 */
	public String days;
	/**
	 * 是否喜欢
	 */
	public String isLike;
	/**
	 * 点赞
	 */
	public String likes;
	/**
	 * 图片id列表
	 */
	public String pictureIdList;
	/**
	 * 精华
	 */
	public String point;
	/**
	 * 价格
	 */
	public String price;
	public String ringAmout;
	public String ringBuyTime;
	public String ringComment;
	/**
	 * 评论数
	 */
	public String ringCommentCount;
	/**
	 * 铃声头像url
	 */
	public String ringCover;
	/**
	 * Cover width and height arrive as strings, so any numeric use needs them parsed first, with
	 * empty or non-numeric text in mind.
	 */
	public String ringCoverHeight;
	public String ringCoverWidth;
	public String ringExpireTime;
	public String ringExpired;
	/**
	 * 女神性别
	 */
	public String ringGeneratorGender;
	/**
	 * 女神头像url
	 */
	public String ringGeneratorIcon;
	/**
	 * 等级
	 */
	public String ringGeneratorLevel;
	/**
	 * 女神昵称
	 */
	public String ringGeneratorNick;
	/**
	 * 创造时间
	 */
	public String ringGeneratorTime;
	/**
	 * 女神id
	 */
	public String ringGeneratorUserId;
	/**
	 * 铃声id
	 */
	public String ringId;
	/**
	 * 唯一标示
	 */
	public String ringInstance;
	public String ringOrderCount;
	public String ringOrderWaitCount;
	public String ringPraise;
	/**
	 * 铃声来源
	 */
	public String ringType;
	/**
	 * 铃声url
	 */
	public String ringUrl;
	public String ringVersion;
	public String ringVersionCode;
	/**
	 * 唤醒状态
	 */
	public String status;
	/**
	 * 是否过期
	 */
	public String isExpired;
	/**
	 * 是否点赞
	 */
	public String isPraised;
	public String isLocked;
	public String ringVersionNeo;
	/**
	 * None of the four flags below is set by the JSON constructor; each stays false unless
	 * assigned directly.
	 */
	public boolean isTodayGetup;
	/**
	 * 是否正在播放
	 */
	public boolean isPlaying;
	/**
	 * 是否选中
	 */
	public boolean isSelect;
	/**
	 * 标记是否是更多item
	 */
	public boolean isLast;
	
	/**
	 * Leaves every field at its default: null strings and false flags.
	 */
	public RingModel(){}
	
	/**
	 * Only isLast is set here, and every string field stays null, so an instance built this way
	 * carries no ring data.
	 */
	public RingModel(boolean isLast){
		this.isLast = isLast;
	}

	/**
	 * Copies each key into the field of the same name through JsonUtils.getString. No read depends
	 * on another, so their order does not matter, except that the gender lowercasing must run
	 * right after the gender read.
	 */
	public RingModel(JSONObject json) {
		// A null object yields the same state as the no-argument constructor: all strings null and
		// all flags false.
		if (json == null) {
			return;
		}
		alarms = JsonUtils.getString(json, "alarms");
		content = JsonUtils.getString(json, "content");
		days = JsonUtils.getString(json, "days");
		isLike = JsonUtils.getString(json, "isLike");
		likes = JsonUtils.getString(json, "likes");
		pictureIdList = JsonUtils.getString(json, "pictureIdList");
		point = JsonUtils.getString(json, "point");
		price = JsonUtils.getString(json, "price");
		ringAmout = JsonUtils.getString(json, "ringAmout");
		ringBuyTime = JsonUtils.getString(json, "ringBuyTime");
		ringComment = JsonUtils.getString(json, "ringComment");
		ringCommentCount = JsonUtils.getString(json, "ringCommentCount");
		ringCover = JsonUtils.getString(json, "ringCover");
		ringCoverHeight = JsonUtils.getString(json, "ringCoverHeight");
		ringCoverWidth = JsonUtils.getString(json, "ringCoverWidth");
		ringExpireTime = JsonUtils.getString(json, "ringExpireTime");
		ringExpired = JsonUtils.getString(json, "ringExpired");
		ringGeneratorGender = JsonUtils.getString(json, "ringGeneratorGender");
		// Lowercasing only non-empty values leaves null and empty input as they are; for example
		// "Female" becomes "female", so later comparisons need only match lowercase text.
		if (!TextUtils.isEmpty(ringGeneratorGender)) {
			ringGeneratorGender = ringGeneratorGender.toLowerCase();
		}
		ringGeneratorIcon = JsonUtils.getString(json, "ringGeneratorIcon");
		ringGeneratorLevel = JsonUtils.getString(json, "ringGeneratorLevel");
		ringGeneratorNick = JsonUtils.getString(json, "ringGeneratorNick");
		ringGeneratorTime = JsonUtils.getString(json, "ringGeneratorTime");
		ringGeneratorUserId = JsonUtils
				.getString(json, "ringGeneratorUserId");
		ringId = JsonUtils.getString(json, "ringId");
		ringInstance = JsonUtils.getString(json, "ringInstance");
		ringOrderCount = JsonUtils.getString(json, "ringOrderCount");
		ringOrderWaitCount = JsonUtils
				.getString(json, "ringOrderWaitCount");
		ringPraise = JsonUtils.getString(json, "ringPraise");
		ringType = JsonUtils.getString(json, "ringType");
		ringUrl = JsonUtils.getString(json, "ringUrl");
		ringVersion = JsonUtils.getString(json, "ringVersion");
		ringVersionCode = JsonUtils.getString(json, "ringVersionCode");
		status = JsonUtils.getString(json, "status");
		isExpired = JsonUtils.getString(json, "isExpired");
		isPraised = JsonUtils.getString(json, "isPraised");
		isLocked = JsonUtils.getString(json, "isLocked");
		ringVersionNeo = JsonUtils.getString(json, "ringVersionNeo");

	}
}
