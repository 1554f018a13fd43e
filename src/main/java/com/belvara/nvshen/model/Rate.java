/*
 * Holds a comment or rating, built either from JSON or from five values. The JSON form also
 * carries a reply target (user, nick, comment id) and the comment's own id. It is not
 * Serializable.
 */
package com.belvara.nvshen.model;

import org.json.JSONObject;

public class Rate {
    public String userId;
    public String userNick;
    public String userIcon;
    public String content;
    public String rateTime;

    public String time;
    public String targetUserId;
    public String targetUserNick;
    public String targetCommentId;
    public String rateId;

    public Rate(JSONObject json) {
        // json must be non-null. optString gives "" for missing keys, so these fields are never
        // null here.
        this.userId = json.optString("userId");
        this.userNick = json.optString("userNick");
        this.userIcon = json.optString("userIcon");
        this.content = json.optString("content");
        this.rateTime = json.optString("rateTime");
        this.time = json.optString("time");

        this.targetUserId = json.optString("targetUserId");
        this.targetUserNick = json.optString("targetUserNick");
        this.targetCommentId = json.optString("targetCommentId");
        // The rate's id comes from the "id" key.
        this.rateId = json.optString("id");
    }

    /**
     * Leaves time, rateId and the target fields null.
     */
    public Rate(String userId,String userNick, String userIcon, String content, String rateTime) {
        this.userId = userId;
        this.userNick = userNick;
        this.userIcon = userIcon;
        this.content = content;
        this.rateTime = rateTime;
    }

}
