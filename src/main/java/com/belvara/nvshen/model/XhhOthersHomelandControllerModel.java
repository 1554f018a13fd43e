package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

/**
 * xhh_othersHomeland 的结果：他人主页的资料、关注/拉黑状态、收到的礼物和发布的铃音。
 * userProfile 缺失时为 null；两个列表不为 null，缺失时为空。
 */
public class XhhOthersHomelandControllerModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public UserProfileItemNvShen userProfile;
    public String followed;     // "YES"/"NO"
    public String inBlackList;  // "YES"/"NO"
    public String orderMemo;
    public String orderStatus;
    public String pubAbridgedCount;
    public List<RingModel> pubAbridgedList = new ArrayList<RingModel>();
    public List<GiftAbridgedItem> giftReceivedList = new ArrayList<GiftAbridgedItem>();

    public void loadJson(JSONObject json) {
        JSONObject profile = JsonUtils.getJSONObject(json, "userProfile");
        userProfile = profile != null ? new UserProfileItemNvShen(profile) : null;
        followed = JsonUtils.getString(json, "followed");
        inBlackList = JsonUtils.getString(json, "inBlackList");
        orderMemo = JsonUtils.getString(json, "orderMemo");
        orderStatus = JsonUtils.getString(json, "orderStatus");
        pubAbridgedCount = JsonUtils.getString(json, "pubAbridgedCount");

        pubAbridgedList.clear();
        JSONArray rings = JsonUtils.getJSONArray(json, "pubAbridgedList");
        for (int i = 0; rings != null && i < rings.length(); i++) {
            JSONObject obj = rings.optJSONObject(i);
            if (obj != null) {
                pubAbridgedList.add(new RingModel(obj));
            }
        }
        giftReceivedList.clear();
        JSONArray gifts = JsonUtils.getJSONArray(json, "giftReceivedList");
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            JSONObject obj = gifts.optJSONObject(i);
            if (obj != null) {
                giftReceivedList.add(new GiftAbridgedItem(obj));
            }
        }
    }
}
