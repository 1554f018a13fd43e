package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

/**
 * xhh_queryUserProfile 的结果。userProfileList 不为 null，缺失时为空。
 */
public class XhhQueryUserProfileModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public List<UserProfileAbridgedItem> userProfileList = new ArrayList<UserProfileAbridgedItem>();

    public XhhQueryUserProfileModel(JSONObject json) {
        JSONArray array = JsonUtils.getJSONArray(json, "userProfileList");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                userProfileList.add(new UserProfileAbridgedItem(obj));
            }
        }
    }
}
