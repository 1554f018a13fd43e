/*
 * Reads a combined profile-and-app response: the constructor passes the "user" object to
 * parseUser, which fills the user fields, then passes the "app" object to parseApp, which fills
 * inReview. Every value is kept as a string. The two steps run in that order and each writes only
 * its own fields.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class FetchModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String alarms;
    public String curExp;
    public String nextExp;
    public String fansIcon;
    public String feedGeneratorIcon;
    public String gender;
    public String mobile;
    public String msgCount;
    public String nb;
    public String orderIcon;
    public String praise;
    public String pubIcon;
    public String ringCustomSwitch;
    public String ringOrderCount;
    public String userIcon;
    public String userLevel;
    public String userNick;
    public String wakeupRecord;
    public String jfPoint;

    public String inReview;

    /**
     * Both nested objects are looked up by key and handed on as returned; numbers such as nb,
     * curExp, nextExp and msgCount stay strings, with no parsing here.
     */
    public FetchModel(JSONObject jsonObject) {
        JSONObject userObj = JsonUtils.getJSONObject(jsonObject, "user");
        parseUser(userObj);
        JSONObject appObj = JsonUtils.getJSONObject(jsonObject, "app");
        parseApp(appObj);
    }

    /**
     * Copies nineteen user keys, each into the field of the same name. Unlike FansModel, gender is
     * not lower-cased here.
     */
    private void parseUser(JSONObject jsonObject) {
        alarms = JsonUtils.getString(jsonObject, "alarms");
        curExp = JsonUtils.getString(jsonObject, "curExp");
        fansIcon = JsonUtils.getString(jsonObject, "fansIcon");
        feedGeneratorIcon = JsonUtils.getString(jsonObject, "feedGeneratorIcon");
        gender = JsonUtils.getString(jsonObject, "gender");
        mobile = JsonUtils.getString(jsonObject, "mobile");
        msgCount = JsonUtils.getString(jsonObject, "msgCount");
        nb = JsonUtils.getString(jsonObject, "nb");
        orderIcon = JsonUtils.getString(jsonObject, "orderIcon");
        nextExp = JsonUtils.getString(jsonObject, "nextExp");
        praise = JsonUtils.getString(jsonObject, "praise");
        pubIcon = JsonUtils.getString(jsonObject, "pubIcon");
        ringCustomSwitch = JsonUtils.getString(jsonObject, "ringCustomSwitch");
        ringOrderCount = JsonUtils.getString(jsonObject, "ringOrderCount");
        userIcon = JsonUtils.getString(jsonObject, "userIcon");
        userLevel = JsonUtils.getString(jsonObject, "userLevel");
        userNick = JsonUtils.getString(jsonObject, "userNick");
        wakeupRecord = JsonUtils.getString(jsonObject, "wakeupRecord");
        jfPoint = JsonUtils.getString(jsonObject, "jfPoint");
    }
    
    /**
     * inReview is lower-cased so comparisons can use lowercase text; for example, "YES" is stored
     * as "yes".
     */
    private void parseApp(JSONObject jsonObject) {
        inReview = JsonUtils.getString(jsonObject, "inReview").toLowerCase();
    }
}
