/*
 * A task read from JSON with its name, description and nb value, all kept as strings from the keys
 * of the same names.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class MissionModel implements Serializable{

    private static final long serialVersionUID = 3366428158602057581L;
    
    public String name;
    public String desc;
    public String nb;
    
    public MissionModel (JSONObject jsonObject){
        name = JsonUtils.getString(jsonObject, "name");
        desc = JsonUtils.getString(jsonObject, "desc");
        nb = JsonUtils.getString(jsonObject, "nb");
    }

}
