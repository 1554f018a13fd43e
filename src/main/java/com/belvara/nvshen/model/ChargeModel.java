/*
 * Serializable recharge option with public fields and matching getters and setters. Five fields
 * come from JSON. orderNo, isGiftPay and user are never read from JSON and are set after
 * construction.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class ChargeModel implements Serializable {
	
	private static final long	serialVersionUID	= 2149249328599523071L;
	
	public String				nb;				// ns币
	public String				rmb;				// 需要购买的金额
	public String				extra;			// 充值券
	public String				rechargeId;		// 对应售卖币的Id
	public String				idf;			// 充值商品的Id
	public String				orderNo;		// 订单号
	
	/**
	 * No accessors exist for isGiftPay and user; callers set the fields directly.
	 */
	public boolean				isGiftPay;		// 是否为赠送充值
	public UserProfileAbridgedItem user;		// 赠送充值用户
	
	public ChargeModel() {
		super();
	}
	
	/**
	 * Null input leaves every field null; orderNo is filled only through setOrderNo.
	 */
	public ChargeModel(JSONObject json) {
		super();
		if (json != null) {
			nb = JsonUtils.getString(json, "nb");
			rmb = JsonUtils.getString(json, "rmb");
			extra = JsonUtils.getString(json, "extra");
			rechargeId = JsonUtils.getString(json, "rechargeId");
			idf = JsonUtils.getString(json, "idf");
			
		}
	}
	
	/**
	 * The accessors read and write the same public fields, so direct access and accessor calls see
	 * the same values.
	 */
	public String getNb () {
		return nb;
	}
	
	public void setNb(String nb){
		this.nb = nb;
	}
	
	public String getRmb () {
		return rmb;
	}
	
	public void setRmb(String rmb){
		this.rmb = rmb;
	}
	
	public String getExtra () {
		return extra;
	}
	
	public void setExtra(String extra){
		this.extra = extra;
	}
	
	public String getRechargeId () {
		return rechargeId;
	}
	
	public void setRechargeId(String rechargeId){
		this.rechargeId = rechargeId;
	}
	
	public String getIdf () {
		return idf;
	}
	
	public void setIdf(String idf){
		this.idf = idf;
	}
	
	public String getOrderNo() {
		return orderNo;
	}
	
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	
}
