/*
 * Top level of a paged getup-record response: share and appear texts, paging values, and a list of
 * GetupItem built from "getupRecordList". Parsing nests three levels down: each GetupItem builds
 * GetupDateItem objects, which build WakeupMeItem objects, so one constructor call parses the
 * whole tree.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class GetupRecordModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appearContent;
    public String appearTitle;
    public String shareContent;
    public String shareUrl;
    public String pageNo;
    public String pageSize;
    public String totalPage;
    public List<GetupItem> getupRecordList = new ArrayList<GetupItem>();

    public GetupRecordModel(JSONObject data) {
        this.appearContent = JsonUtils.getJSONString(data, "appearContent");
        this.appearTitle = JsonUtils.getJSONString(data, "appearTitle");
        this.shareContent = JsonUtils.getJSONString(data, "shareContent");
        this.shareUrl = JsonUtils.getJSONString(data, "shareUrl");

        // pageNo, pageSize and totalPage stay strings and are not compared or converted here.
        this.pageNo = JsonUtils.getJSONString(data, "pageNo");
        this.pageSize = JsonUtils.getJSONString(data, "pageSize");
        this.totalPage = JsonUtils.getJSONString(data, "totalPage");

        JSONArray getUpArr = JsonUtils.getJSONArray(data, "getupRecordList");
        // A bad element is logged and skipped while the rest still load.
        for (int i = 0; i < getUpArr.length(); i++) {
            try {
                getupRecordList.add(new GetupItem(getUpArr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
