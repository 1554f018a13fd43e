package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

/**
 * xhh_search 的结果。pageNo 缺失时为 null；resultList 不为 null，缺失时为空。
 */
public class XhhSearchControllerModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String pageNo;
    public List<UserProfileAbridgedItem> resultList = new ArrayList<UserProfileAbridgedItem>();

    public XhhSearchControllerModel(JSONObject json) {
        pageNo = JsonUtils.getString(json, "pageNo");
        JSONArray array = JsonUtils.getJSONArray(json, "resultList");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                resultList.add(new UserProfileAbridgedItem(obj));
            }
        }
    }
}
