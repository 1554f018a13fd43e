/*
 * Parses one feed entry from JSON: its numeric type, time fields, counts, nested ring and mood
 * objects, yes/no flags, and an optional distance and appear item. Whenever the input is non-null,
 * RingModel and MoodModel are created even if their JSON objects are absent, while appear is built
 * only when "appearItem" is present.
 */
package com.belvara.nvshen.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class FeedModel implements Serializable {
    private static final long serialVersionUID = 8979339085668419921L;
    public Appear appear;
    public int type;
    public String comments;
    public String timestamp;
    public String likes;
    public String timeLine;

    public RingModel ring;
    public MoodModel mood;

    public String feedId;
    public boolean isLike;

    public boolean forbidWakeUp;
    public String distance;

    public FeedModel() {
    }

    public FeedModel(JSONObject jsonObject) {
    	if (jsonObject != null) {
    		try {
    			String strType = JsonUtils.getString(jsonObject, "type");
    			type = Integer.parseInt(strType);
    		} catch(Exception e){
    			type = 2;
    		}
    		timestamp = JsonUtils.getString(jsonObject, "timestamp");
            timeLine = JsonUtils.getString(jsonObject, "timeLine");
            ring = new RingModel(JsonUtils.getJSONObject(jsonObject, "ring"));
            mood = new MoodModel(JsonUtils.getJSONObject(jsonObject, "mood"));
            likes = JsonUtils.getString(jsonObject, "likes");
            comments = JsonUtils.getString(jsonObject, "comments");
            feedId = JsonUtils.getString(jsonObject, "feedId");
            String like = JsonUtils.getString(jsonObject, "isLike");
            // "yes" in any letter case sets isLike; anything else, including empty, clears it.
            if (!TextUtils.isEmpty(like) && like.toLowerCase().equals("yes")) {
                isLike = true;
            } else {
                isLike =false;
            }
            String iswakeup = JsonUtils.getString(jsonObject, "forbidWakeUp");
            // forbidWakeUp follows the same yes-in-any-case rule.
            if (!TextUtils.isEmpty(iswakeup) && iswakeup.toLowerCase().equals("yes")) {
                forbidWakeUp = true;
            } else {
                forbidWakeUp =false;
            }
            
            // distance is set only when non-empty, so otherwise it keeps its default null.
            if(!TextUtils.isEmpty(JsonUtils.getString(jsonObject, "distance"))){
                distance = JsonUtils.getString(jsonObject, "distance");
            }
            if(null !=JsonUtils.getJSONObject(jsonObject, "appearItem")){
                appear = new Appear(JsonUtils.getJSONObject(jsonObject, "appearItem"));
            }
    	}
    }

}
