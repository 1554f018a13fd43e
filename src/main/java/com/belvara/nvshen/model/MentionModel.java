/*
 * One mention entry: a type number, time line and feed id, plus nested ring, mood and session
 * objects built from their JSON parts.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class MentionModel implements Serializable {
    private static final long serialVersionUID = 3915549054449373244L;
    public String timeLine;

    public int type;
    public String feedId;

    public MoodModel mood;
    public RingModel ring;
    public SessionModel session;

    public MentionModel(JSONObject jsonObject) {
        // type must be an integer string; otherwise Integer.parseInt throws NumberFormatException
        // out of the constructor, unlike FeedModel, which falls back to 2.
        type = Integer.parseInt(JsonUtils.getString(jsonObject, "type"));
        timeLine = JsonUtils.getString(jsonObject, "timeLine");
        feedId = JsonUtils.getString(jsonObject, "feedId");
        ring = new RingModel(JsonUtils.getJSONObject(jsonObject, "ring"));
        mood = new MoodModel(JsonUtils.getJSONObject(jsonObject, "mood"));
        session = new SessionModel(JsonUtils.getJSONObject(jsonObject, "session"));
    }

    public MentionModel() {

    }
}
