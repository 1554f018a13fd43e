/*
 * Holds five master fields (gender, icon, id, level, nick), each read by JsonUtils.getJSONString
 * from the key of the same name.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class MasterProfile implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public String masterGender;
    public String masterIcon;
    public String masterId;
    public String masterLevel;
    public String masterNick;
    
    /**
     * The empty constructor leaves all five fields null, to be filled by hand.
     */
    public MasterProfile() {
        
    }
    
    public MasterProfile(JSONObject jsonObj) {
        this.masterGender = JsonUtils.getJSONString(jsonObj, "masterGender");
        this.masterIcon = JsonUtils.getJSONString(jsonObj, "masterIcon");
        this.masterId = JsonUtils.getJSONString(jsonObj, "masterId");
        this.masterLevel = JsonUtils.getJSONString(jsonObj, "masterLevel");
        this.masterNick = JsonUtils.getJSONString(jsonObj, "masterNick");
    }
}
