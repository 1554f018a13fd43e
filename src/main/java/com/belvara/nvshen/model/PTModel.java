/*
 * Holds three string values (nb, reviewStatus, wakeupNo) read from JSON; PubItem2Model builds one
 * from its "pt" object.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class PTModel implements Serializable {
    private static final long serialVersionUID = 1659904683005640358L;
    public String nb;
    public String reviewStatus;
    public String wakeupNo;

    public PTModel(){
    }

    public PTModel(JSONObject object){
        // A null object leaves all three fields null, matching the empty constructor.
        if (object == null) {
            return;
        }
        this.nb = JsonUtils.getString(object, "nb");
        this.reviewStatus = JsonUtils.getString(object, "reviewStatus");
        this.wakeupNo = JsonUtils.getString(object, "wakeupNo");
    }
}
