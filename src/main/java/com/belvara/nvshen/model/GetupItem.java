/*
 * Groups getup entries under one date by parsing the nested "dateList" array into GetupDateItem
 * objects, each of which parses its own wake-up list.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class GetupItem implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public String getupDate;
    
    /**
     * 起床日期列表
     */
    public List<GetupDateItem> dateList = new ArrayList<GetupDateItem>();
    
    public GetupItem(JSONObject data) {
        
        this.getupDate = JsonUtils.getJSONString(data, "getupDate");
        
        JSONArray moodArr = JsonUtils.getJSONArray(data, "dateList");
        // An element that cannot be read as a JSON object is logged and left out; the others keep
        // their order.
        for (int i = 0; i < moodArr.length(); i++) {
            try {
                dateList.add(new GetupDateItem(moodArr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
