/*
 * Holds an order record: order number, times, memo, status flags, the author's nick and level, and
 * the ordered ring as a RingModel. Every value except the ring is a string copied from JSON.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class OrderModel implements Serializable{

    private static final long serialVersionUID = 4797839879198663249L;
    public String orderNo; // 订单号码
    public String forever;
    public String userNick ;   //       作者昵称
    public String userLevel;    //    作者等级
    public String orderTime; // 订单领取时间
    public String orderMemo;
    public String ringStatus ;
    public RingModel ring ;
    
    public OrderModel(JSONObject json){
        this.orderNo=JsonUtils.getString(json, "orderNo") ;
        this.orderTime=JsonUtils.getString(json, "orderTime");
        this.userNick=JsonUtils.getString(json, "userNick");
        this.userLevel=JsonUtils.getString(json, "userLevel");
        this.ringStatus=JsonUtils.getString(json, "ringStatus");
        // The ring comes from the "ringComponent" key, not from "ring" as in PublishModel and
        // NearByRingItemModel. It is built even when the key is absent.
        this.ring = new RingModel(JsonUtils.getJSONObject(json, "ringComponent"));
        this.orderMemo=JsonUtils.getString(json, "orderMemo");
        this.forever=JsonUtils.getString(json, "forever");
    }
    
    
}
