/*
 * Carries a recharge order: the two-string constructor fills order id and channel for the request
 * side, while the JSON constructor reads the server's reply.
 */
package com.belvara.nvshen.model;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class DuoMengModel {

    /**订单号**/
    public String orderId;
    /**充值渠道**/
    public String rechargeChannel;
    /**做任务获取喜点完成标识**/
    public String job;
    /**更新后的喜点**/
    public String nb;
    /**充值到账的喜点**/
    public String rechargeAmount;

    public DuoMengModel(String orderId, String rechargeChannel) {
        this.orderId = orderId;
        this.rechargeChannel = rechargeChannel;
    }

    public DuoMengModel(JSONObject jsonObject) {
        // The JSON key is "orderNo", not "orderId"; rechargeChannel is not read from the reply and
        // stays null.
        orderId = JsonUtils.getString(jsonObject, "orderNo");
        job = JsonUtils.getString(jsonObject, "job");
        nb = JsonUtils.getString(jsonObject, "nb");
        rechargeAmount = JsonUtils.getString(jsonObject, "rechargeAmount");
    }

}
