/*
 * Settings of one alarm, with every value but the flags held as a string. The no-arg constructor
 * fills defaults for a new alarm. The JSON constructor copies fields and builds the nested ring,
 * publisher, random and awake items.
 */
package com.belvara.nvshen.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class AlarmModel implements Serializable {

	private static final long	serialVersionUID	= 1390841141257684571L;
	public String				action;
	public String				alarmDelay;						// 延后时长
	public String				alarmId;
	public String				alarmLocalId;
	public String				alarmRepeat;						// 重复天数
	public String				alarmTime;
	public RingModel			ringComponent;
	public String				alarmSwitch;						// 闹钟是否可用
																	// yes/no

	public String				alarmVolume;						// 音量大小

	public boolean				isDelay;							// 是否正在延后

	public String				alarmType;							// 闹钟类型

	/**
	 * publisher and random start as empty items, so they stay non-null when the JSON lacks their
	 * keys; awakeItem has no default and then stays null.
	 */
	public PublishUserItem		publisher	= new PublishUserItem();

	public RandomItem			random		= new RandomItem();

	public String				bgMusicFileName;					// 睡眠闹钟的背景音乐

	public String				enableBgMusic;						// 睡眠闹钟的背景音乐选项
																	// 服务器返回

	public boolean				isSleepAlarm;						// 睡眠闹钟标识

	public AwakeItem			awakeItem;							// 悬赏叫醒

	public AlarmModel() {
		super();
		// A new alarm gets "nvshen" plus a random UUID, and its local id starts equal to it.
		alarmId = "nvshen" + UUID.randomUUID().toString();
		alarmLocalId = alarmId;
		alarmRepeat = "1111100";
		alarmDelay = "5";
		alarmVolume = "0.8";
		// The default time is the current clock time in 24-hour "HH:mm" form, for example 7:05 pm
		// becomes "19:05".
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm");
		String currentTime = mSimpleDateFormat.format(System.currentTimeMillis());
		alarmTime = currentTime;
		alarmSwitch = "yes";
		isDelay = false;
	}

	public AlarmModel(JSONObject jsonObject) {
		action = JsonUtils.getString(jsonObject, "action");
		alarmDelay = JsonUtils.getString(jsonObject, "alarmDelay");
		alarmId = JsonUtils.getString(jsonObject, "alarmId");
		// A fresh id is generated only when the JSON lacks one; alarmLocalId is not set by this
		// constructor and stays null.
		if (TextUtils.isEmpty(alarmId)) {
			alarmId = "nvshen" + UUID.randomUUID().toString();
		}
		alarmRepeat = JsonUtils.getString(jsonObject, "alarmRepeat");
		alarmTime = JsonUtils.getString(jsonObject, "alarmTime");
		// Built unconditionally, passing whatever getJSONObject returns, even when the key is
		// absent.
		ringComponent = new RingModel(
				JsonUtils.getJSONObject(jsonObject, "ringComponent"));
		alarmSwitch = JsonUtils.getString(jsonObject, "alarmSwitch");
		alarmVolume = JsonUtils.getString(jsonObject, "alarmVolume");
		// isDelay and isSleepAlarm are never read from JSON.
		isDelay = false;
		alarmType = JsonUtils.getString(jsonObject, "alarmType");

		bgMusicFileName = JsonUtils.getString(jsonObject, "bgMusicFileName");
		enableBgMusic = JsonUtils.getString(jsonObject, "enableBgMusic");

		JSONObject publisherObj = JsonUtils.getJSONObject(jsonObject,
				"publisher");
		if (publisherObj != null) {
			publisher = new PublishUserItem(publisherObj);
		}

		JSONObject randomObj = JsonUtils.getJSONObject(jsonObject, "random");
		if (randomObj != null) {
			random = new RandomItem(randomObj);
		}

		JSONObject awakeObj = JsonUtils.getJSONObject(jsonObject, "awakeItem");
		if (awakeObj != null) {
			awakeItem = new AwakeItem(awakeObj);
		}
	}

	/**
	 * True only for a non-empty "yes" in any case: "YES" gives true, while "no", "" or null give
	 * false.
	 */
	public boolean isEnable() {
		boolean ret = false;

		if (!TextUtils.isEmpty(alarmSwitch)
				&& alarmSwitch.equalsIgnoreCase("yes")) {
			ret = true;
		}

		return ret;
	}

	/**
	 * awakeItem is left out of this string.
	 */
	@Override
	public String toString() {
		return "AlarmModel [action=" + action + ", alarmDelay=" + alarmDelay
				+ ", alarmId=" + alarmId + ", alarmLocalId=" + alarmLocalId
				+ ", alarmRepeat=" + alarmRepeat + ", alarmTime=" + alarmTime
				+ ", ringComponent=" + ringComponent + ", alarmSwitch=" + alarmSwitch
				+ ", alarmVolume=" + alarmVolume + ", isDelay=" + isDelay
				+ ", alarmType=" + alarmType + ", publisher=" + publisher
				+ ", random=" + random
				+ ", bgMusicFileName=" + bgMusicFileName
				+ ", enableBgMusic=" + enableBgMusic
				+ ", isSleepAlarm=" + isSleepAlarm + "]";
	}
}
