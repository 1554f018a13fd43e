/*
 * One page of ring entries: page number and size as strings, plus each element of "ringList"
 * turned into a RingModel.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class GoddestModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String pageNo;
    public String pageSize;
    public List<RingModel> ringList = new ArrayList<RingModel>();

    public GoddestModel(JSONObject jsonObject) {
        pageNo = JsonUtils.getJSONString(jsonObject, "pageNo");
        pageSize = JsonUtils.getJSONString(jsonObject, "pageSize");

        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "ringList");
        // When the array is null, ringList stays empty.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // One RingModel is added per index, with no skip when the element lookup gives
                // null.
                JSONObject obj = JsonUtils.getJSONObject(jsonArray, i);

                RingModel ring = new RingModel(obj);
                ringList.add(ring);
            }
        }
    }
}
