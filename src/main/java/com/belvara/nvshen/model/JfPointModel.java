/*
 * One points history entry: when it happened, its title, the amount and the direction of the
 * change, read from JSON or left null by the no-argument constructor.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class JfPointModel implements Serializable {

    private static final long serialVersionUID = 2585673678280987615L;
    
    /**
     * 获取喜点时间
     */
    public String date;
    
    /**
     * 获取喜点标题
     */
    public String title;
    
    /**
     * 点个数
     */
    public String value;
    
    /**
     * 积分增加的方向
     */
    public String direction;
    
    public JfPointModel() {
    }
    
    public JfPointModel(JSONObject jsonObject){
        this.date = JsonUtils.getJSONString(jsonObject,"date");
        this.title = JsonUtils.getJSONString(jsonObject,"title");
        // value and direction stay strings; nothing here parses them.
        this.value = JsonUtils.getJSONString(jsonObject,"value");
        this.direction = JsonUtils.getJSONString(jsonObject,"direction");
    }

}
