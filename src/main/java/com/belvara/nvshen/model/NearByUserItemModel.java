/*
 * Holds one entry of a nearby-users list: profile fields, counts, distance and mood, all copied as
 * strings from JSON. Counts and distance stay strings, so any arithmetic or sorting needs the
 * caller to parse them first.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class NearByUserItemModel implements Serializable {

    private static final long serialVersionUID = 7837771812657449628L;
    public String userId; // 用户id
    public String userNick; // 用户昵称
    public String userIcon; // 用户头像
    public String userLevel; // 用户等级
    /**
     * Read from the "userGender" key and kept as sent, with no case change.
     */
    public String userGender;
    public String alarms; // 闹钟数
    public String praise; // 点赞数
    public String distance; // 距离
    public String mood;

    /**
     * Has no null check; what a null object does depends on JsonUtils.getString.
     */
    public NearByUserItemModel(JSONObject json) {
        this.userId = JsonUtils.getString(json, "userId");
        this.userNick = JsonUtils.getString(json, "userNick");
        this.userIcon = JsonUtils.getString(json, "userIcon");
        this.userLevel = JsonUtils.getString(json, "userLevel");
        this.alarms = JsonUtils.getString(json, "alarms");
        this.praise = JsonUtils.getString(json, "praise");
        this.distance = JsonUtils.getString(json, "distance");
        this.mood = JsonUtils.getString(json, "mood");
        this.userGender = JsonUtils.getString(json, "userGender");
    }
}
