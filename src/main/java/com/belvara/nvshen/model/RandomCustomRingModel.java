/*
 * Holds a random ring offer: a Price from "priceItem", an order token, balance, version code, tips
 * and the candidate rings. Unlike several models here, ringList is never null after construction.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class RandomCustomRingModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<RingModel> ringList;
    public String balance;
    public Price price;
    public String orderRingToken;
    public String ringVersionCode;
    public String tips;

    public RandomCustomRingModel(JSONObject json) {
        // Price reads the object directly, so the JSON must contain "priceItem".
        this.price = new Price(JsonUtils.getJSONObject(json, "priceItem"));
        this.orderRingToken = JsonUtils.getString(json, "orderRingToken") ;
        this.balance = JsonUtils.getString(json, "balance");
        this.ringVersionCode = JsonUtils.getString(json, "ringVersionCode");
        this.tips = JsonUtils.getString(json, "tips");
        ringList = new ArrayList<RingModel>();
        // The loop needs "ringList" to be present. An entry that is not a JSON object is printed
        // and skipped, so ringList can be shorter than the array.
        JSONArray ringArr = JsonUtils.getJSONArray(json, "ringList");
        for (int i = 0; i < ringArr.length(); i++) {
            try {
                RingModel model = new RingModel(ringArr.getJSONObject(i));
                ringList.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
