/*
 * Holds one record read from a JSON object: an nb value, who it concerns, a status and a time, all
 * kept as strings exactly as JsonUtils.getString returns them.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class DZModel implements Serializable{

    private static final long serialVersionUID = 1659904683005640358L;

    public String nb;

    public String who;

    public String recordStatus;

    public String recordTime;

    public DZModel() {

    }

    public DZModel(JSONObject jsonObject) {
        // A null object leaves every field null.
        if (jsonObject != null) {
            nb = JsonUtils.getString(jsonObject, "nb");
            who = JsonUtils.getString(jsonObject, "who");
            recordStatus = JsonUtils.getString(jsonObject, "recordStatus");
            recordTime = JsonUtils.getString(jsonObject, "recordTime");
        }
    }

}
