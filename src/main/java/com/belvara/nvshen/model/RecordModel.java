/*
 * Holds a trade record for a ring, read from JSON: buyer details, order number, content, days,
 * price, status, times, ring URL, cover and type, a picture id list and a version number. Every
 * field is a string except ringVersionNeo, which is read as an int.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class RecordModel implements Serializable {

    private static final long serialVersionUID = 574538861910958959L;
    public String buyerIcon;
    public String buyerLevel;
    public String buyerNick;
    public String buyerId;
    public String content;
    public String days;
    public String deadline;
    public String orderNo;
    /**
     * Held as one string, as sent, and not split into ids.
     */
    public String pictureIdList;
    public String price;
    public String status;
    public String tradeTime;
    public String ringUrl;
    public String ringCover;
    public String ringType;
    public int ringVersionNeo;

    public RecordModel(JSONObject json) {
        // A null object leaves the strings null and ringVersionNeo at 0.
        if (json == null) {
            return;
        }
        this.buyerId = JsonUtils.getString(json, "buyerId");
        this.buyerNick = JsonUtils.getString(json, "buyerNick");
        this.buyerIcon = JsonUtils.getString(json, "buyerIcon");
        this.buyerLevel = JsonUtils.getString(json, "buyerLevel");
        this.content = JsonUtils.getString(json, "content");
        this.orderNo = JsonUtils.getString(json, "orderNo");
        this.tradeTime = JsonUtils.getString(json, "tradeTime");
        this.days = JsonUtils.getString(json, "days");
        this.price = JsonUtils.getString(json, "price");
        this.status = JsonUtils.getString(json, "status");
        this.ringType = JsonUtils.getString(json, "ringType");
        this.ringUrl = JsonUtils.getString(json, "ringUrl");
        this.ringCover = JsonUtils.getString(json, "ringCover");
        this.pictureIdList = JsonUtils.getString(json, "pictureIdList");
        this.deadline = JsonUtils.getString(json, "deadline");
        // Read with JsonUtils.getInt, the only numeric read in this model.
        this.ringVersionNeo = JsonUtils.getInt(json, "ringVersionNeo");
    }
}
