/*
 * One getup entry with its id, time and count, plus the list of wake-up records parsed from the
 * nested "wakeupMeList" array.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class GetupDateItem implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public String getupId;
    public String getupTime;
    public String wakeupMeCount;
    
    /**
     * 唤醒记录列表
     */
    public List<WakeupMeItem> wakeupMeList = new ArrayList<WakeupMeItem>();
    
    public GetupDateItem(JSONObject data) {
        this.getupId = JsonUtils.getJSONString(data, "getupId");
        this.getupTime = JsonUtils.getJSONString(data, "getupTime");
        this.wakeupMeCount = JsonUtils.getJSONString(data, "wakeupMeCount");
        
        JSONArray wakeupArr = JsonUtils.getJSONArray(data, "wakeupMeList");
        // Each element is parsed on its own. An element that is not a JSON object is logged and
        // skipped, so the list can be shorter than the array and shorter than wakeupMeCount.
        for (int i = 0; i < wakeupArr.length(); i++) {
            try {
                wakeupMeList.add(new WakeupMeItem(wakeupArr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
