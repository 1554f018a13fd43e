/*
 * A title and a description read from JSON with JsonUtils.getJSONString, both kept as strings and
 * set once at construction.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class JfPointMissionItem implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    public String desc;
    public String title;
    
    public JfPointMissionItem(JSONObject data){
        this.title = JsonUtils.getJSONString(data, "title");
        this.desc = JsonUtils.getJSONString(data, "desc");
    }
}
