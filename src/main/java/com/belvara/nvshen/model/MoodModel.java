/*
 * Builds a serializable mood post from a JSON object: text content, two picture lists and details
 * of the posting master. The constructor copies string fields through JsonUtils and turns each
 * picture array into a list of its non-empty entries. A null object yields an instance with every
 * field null, the same as the empty constructor.
 */
package com.belvara.nvshen.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class MoodModel implements Serializable {
    private static final long serialVersionUID = 2405431373601364626L;
    public String content;
    /**
     * Stays null when the JSON has no picList array or the array is empty; otherwise holds the
     * non-empty entries in array order.
     */
    public List<String> picList;
    public List<String> picHDList;

    public String masterId;
    public String masterNick;
    public String masterIcon;
    public String masterLevel;

    public MoodModel() {
    }

    public MoodModel(JSONObject json) {
        if (json == null) {
            return;
        }
        this.content = JsonUtils.getString(json, "content");

        JSONArray picArr = JsonUtils.getJSONArray(json, "picList");
        // Only a non-empty array creates a list, so callers must handle null rather than an empty
        // list. A list can still come out empty if every entry is blank.
        if (picArr != null && picArr.length() > 0) {
            List<String> picList = new ArrayList<String>();
            for (int i = 0; i < picArr.length(); i++) {
                String pic = JsonUtils.getString(picArr, i);
                // Blank entries are dropped, so ["a", "", "b"] gives ["a", "b"], and list indexes
                // may no longer match the JSON array.
                if (!TextUtils.isEmpty(pic)) {
                    picList.add(pic);
                }
            }
            this.picList = picList;
        }

        // Reuses picArr for the HD array, with the same rules as picList.
        picArr = JsonUtils.getJSONArray(json, "picHDList");
        if (picArr != null && picArr.length() > 0) {
            List<String> picList = new ArrayList<String>();
            for (int i = 0; i < picArr.length(); i++) {
                String pic = JsonUtils.getString(picArr, i);
                if (!TextUtils.isEmpty(pic)) {
                    picList.add(pic);
                }
            }
            this.picHDList = picList;
        }

        this.masterNick = JsonUtils.getString(json, "masterNick");
        this.masterIcon = JsonUtils.getString(json, "masterIcon");
        this.masterId = JsonUtils.getString(json, "masterId");
        this.masterLevel = JsonUtils.getString(json, "masterLevel");
    }

}
