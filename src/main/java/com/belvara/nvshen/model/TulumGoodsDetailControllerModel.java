/*
 * Parses a goods detail response: the nested goods object into a GoodsItem, plus tips, exchange
 * status and memo strings.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class TulumGoodsDetailControllerModel implements Serializable{

	private static final long serialVersionUID = 1L;
	public GoodsItem goods;
	public String tips;
	public String exchangeStatus;
	public String exchangeMemo;
	public TulumGoodsDetailControllerModel(JSONObject json){
		JSONObject goodsJson = JsonUtils.getJSONObject(json, "goods");
		// The GoodsItem is built even when no goods object is found, so goods is never null after
		// construction.
		goods = new GoodsItem(goodsJson);
		
		tips = JsonUtils.getString(json, "tips");
		exchangeStatus = JsonUtils.getString(json, "exchangeStatus");
		exchangeMemo = JsonUtils.getString(json, "exchangeMemo");
	}
}
