/*
 * One invite entry read from JSON: thirdNick, thirdIcon, thirdId and mobileNo, each copied as a
 * string from the key of the same name.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class InviteModel implements Serializable {

    private static final long serialVersionUID = -1614284827102057969L;
    public String thirdNick;
    public String thirdIcon;
    public String mobileNo;
    public String thirdId;

    public InviteModel(JSONObject jsonObject) {
        thirdIcon = JsonUtils.getString(jsonObject, "thirdIcon");
        thirdNick = JsonUtils.getString(jsonObject, "thirdNick");
        thirdId = JsonUtils.getString(jsonObject, "thirdId");
        mobileNo = JsonUtils.getString(jsonObject, "mobileNo");
    }
}
