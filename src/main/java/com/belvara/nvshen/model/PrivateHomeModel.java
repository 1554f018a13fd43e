/*
 * Holds a user's private home-page data copied from JSON, plus two derived values: gender is
 * lowercased and isFollowed is computed from isLike. isSelect is not set from JSON and starts
 * false for the caller to toggle.
 */
package com.belvara.nvshen.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class PrivateHomeModel implements Serializable{
	
	private static final long serialVersionUID = 433275961085876210L;
	public String userId;
    public String userNick;
    public String userIcon;
    public String userLevel;
    public String alarms;
    public String likes;
    public String isLike;
    public String ringList;
    public String isPraised;
    public String gender;
    public boolean isFollowed;
    
    public boolean isSelect;
    
    public PrivateHomeModel(JSONObject json){
    	this.userId=JsonUtils.getString(json, "userId");
    	this.userNick=JsonUtils.getString(json, "userNick");
    	this.userIcon=JsonUtils.getString(json, "userIcon");
    	this.userLevel=JsonUtils.getString(json, "userLevel");
    	this.alarms=JsonUtils.getString(json, "alarms");
    	this.likes=JsonUtils.getString(json, "likes");
    	this.isLike=JsonUtils.getString(json, "isLike");
    	this.ringList=JsonUtils.getString(json, "ringList");
    	this.isPraised=JsonUtils.getString(json, "isPraised");
    	this.gender=JsonUtils.getString(json, "gender");
    	
    	// Lowercased so comparisons can use lowercase text; a blank gender is left as read.
    	if(!TextUtils.isEmpty(gender)){
    		gender=gender.toLowerCase();
    	}
    		
    	// isFollowed is true only when isLike equals "yes" ignoring case. "YES" or "Yes" give
    	// true, while "no", "" or a missing value give false. The raw string is also kept in
    	// isLike.
    	String flag=JsonUtils.getString(json, "isLike");
    	if(!TextUtils.isEmpty(flag)&&flag.toLowerCase().equals("yes")){
    		this.isFollowed=true;
    	}else{
    		this.isFollowed=false;
    	}
    }

}
