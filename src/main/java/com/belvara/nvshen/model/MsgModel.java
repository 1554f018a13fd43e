/*
 * Parses a chat message from JSON: ids, text, media fields, author and type. The nested msgBody
 * object is kept as JSON text, which MsgBodyModel.loadJSON can parse again. The empty constructor
 * is used for messages built locally and marks them with sendStatus 1.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class MsgModel implements Serializable {
    private static final long serialVersionUID = 3106889996060987643L;
    public String msgId;
    public String sessionId;

    public String content;

    public String mediaUrl;
    public String mediaBinary;
    public String mediaType;
    /**
     * Not filled by the JSON constructor.
     */
    public String mediaDuration;
    public int duration;

    public String authorId;
    public String authorName;
    public String authorIcon;

    public String msgType;
    public String msgBody;
    public String time;
    /**
     * Set to 1 by the empty constructor; the JSON constructor leaves it at 0.
     */
    public int sendStatus;

    public MsgModel(JSONObject json) {
        if (json == null) {
            return;
        }
        this.msgId = JsonUtils.getJSONString(json, "msgId");
        this.sessionId = JsonUtils.getJSONString(json, "sessionId");
        this.content = JsonUtils.getJSONString(json, "content");
        this.mediaUrl = JsonUtils.getJSONString(json, "mediaUrl");
        this.mediaBinary = JsonUtils.getJSONString(json, "mediaBinary");
        this.mediaType = JsonUtils.getJSONString(json, "mediaType");
        this.authorId = JsonUtils.getJSONString(json, "authorId");
        this.authorName = JsonUtils.getJSONString(json, "authorName");
        this.authorIcon = JsonUtils.getJSONString(json, "authorIcon");

        this.msgType = JsonUtils.getJSONString(json, "msgType");
        JSONObject msgBody = JsonUtils.getJSONObject(json, "msgBody");
        if (msgBody != null) {
            // Stored as JSON text and re-read with MsgBodyModel.loadJSON; stays null when msgBody
            // is absent.
            this.msgBody = msgBody.toString();
        }

        this.time = JsonUtils.getJSONString(json, "time");
        // Any failure, including a missing or non-numeric value, is swallowed and leaves duration
        // at 0. For example, "12" gives 12 and "3.5" gives 0.
        try {
            this.duration = Integer.parseInt(JsonUtils.getJSONString(json, "duration"));
        } catch (Exception e) {
        }
    }

    public MsgModel(){
        this.sendStatus = 1;
    }
}
