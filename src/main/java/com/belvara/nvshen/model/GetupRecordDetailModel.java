/*
 * One page of wake-up records for a single date: page number, count and date as strings, plus the
 * "getupList" array parsed into WakeupMeItem objects.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class GetupRecordDetailModel implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /** 
     * 唤醒记录列表
     */
    public List<WakeupMeItem> getupList = new ArrayList<WakeupMeItem>();

    /**
     * 第几页
     */
    public String pageNo;
    
    /**
     * 唤醒次数
     */
    public String wakeupMeCount;
    
    /**
     * 记录日期
     */
    public String getupDate;
    
    
    public GetupRecordDetailModel(JSONObject data) {
        this.pageNo = JsonUtils.getJSONString(data, "pageNo");
        // wakeupMeCount is taken as sent and is not checked against the list size.
        this.wakeupMeCount = JsonUtils.getJSONString(data, "wakeupMeCount");
        this.getupDate = JsonUtils.getJSONString(data, "getupDate");
        JSONArray wakeupArr = JsonUtils.getJSONArray(data, "getupList");
        // Elements that are not JSON objects are printed and skipped; for example, three entries
        // with one bad element give a list of two.
        for (int i = 0; i < wakeupArr.length(); i++) {
            try {
                getupList.add(new WakeupMeItem(wakeupArr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
