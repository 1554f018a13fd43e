/*
 * Holds one entry of a popular-users list: id, nick, icon, gender, follower, praise and alarm
 * counts, and mood, each copied as a string from JSON.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class PopularItemModel implements Serializable {
  private static final long serialVersionUID = -8384031304256362711L;
  public String userId;
  public String userNick;
  public String userIcon;
  public String userGender;
  public String followers;
  public String praise;
  public String alarms;
  public String mood;

  public PopularItemModel(JSONObject json){
    // A null object returns before any JsonUtils call and leaves every field null.
    if(json == null){
      return;
    }
    this.userNick = JsonUtils.getString(json, "userNick");
  	this.userId = JsonUtils.getString(json, "userId");
  	this.userIcon = JsonUtils.getString(json, "userIcon");
  	this.userGender = JsonUtils.getString(json, "userGender");
  	this.praise = JsonUtils.getString(json, "praise");
  	this.alarms = JsonUtils.getString(json, "alarms");
  	this.followers = JsonUtils.getString(json, "followers");
  	this.mood = JsonUtils.getString(json, "mood");
  }
}
