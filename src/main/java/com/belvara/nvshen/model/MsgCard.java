/*
 * Message card data parsed from JSON, with eight string fields copied by key under the same names.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class MsgCard implements Serializable {
	
	private static final long serialVersionUID = -5186455183534400420L;

	/** 卡片ID */
	public String 				 cardId;
	/** 卡片预览图 */
	public String 				 thumb;
	/** 卡片标题 */
	public String 				 title;
	/** 铃声id */
	public String 				 ringId;
	/** 礼物id */
	public String				 giftId;
	/** 卡片类型 */
	public String 				 type;
	/** 卡片副标题 */
	public String 				 subTitle;
	/** 卡片跳转参数 */
	public String 				 argument;
	
	/**
	 * There is no null check here; each field takes whatever JsonUtils.getString returns for its
	 * key, including when json itself is null.
	 */
	public MsgCard(JSONObject json) {
		this.cardId = JsonUtils.getString(json, "cardId");
		this.thumb = JsonUtils.getString(json, "thumb");
		this.title = JsonUtils.getString(json, "title");
		this.ringId = JsonUtils.getString(json, "ringId");
		this.giftId = JsonUtils.getString(json, "giftId");
		this.type = JsonUtils.getString(json, "type");
		this.subTitle = JsonUtils.getString(json, "subTitle");
		this.argument = JsonUtils.getString(json, "argument");
	}
	
	/**
	 * Leaves every field null so callers can fill the fields in directly.
	 */
	public MsgCard() {
		super();
	}

}
