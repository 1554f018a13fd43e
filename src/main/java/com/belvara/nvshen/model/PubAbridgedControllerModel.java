/*
 * Holds one page of a publisher's ring list: totals of rings, locked and unlocked, plus the rings
 * as RingModel items. The JSON constructor takes a Context so it can show a "no more" toast when
 * the page has no items.
 */
package com.belvara.nvshen.model;

import android.content.Context;
import android.widget.Toast;

import com.belvara.nvshen.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class PubAbridgedControllerModel implements Serializable {

    private static final long serialVersionUID = -7605008863794192782L;
    public String totalOfRings;
    public String totalOfLock;
    public String totalOfUnlock;
    public List<RingModel> pubAbridgedList;

    /**
     * Returns true whatever the model holds.
     */
    public boolean noMore() {
        return true;
    }

    public PubAbridgedControllerModel() {
    }

    public PubAbridgedControllerModel(JSONObject json, Context context) {
        this.totalOfRings = JsonUtils.getString(json, "totalOfRings");
        this.totalOfLock = JsonUtils.getString(json, "totalOfLock");
        this.totalOfUnlock = JsonUtils.getString(json, "totalOfUnlock");

        JSONArray abridgedArray = JsonUtils.getJSONArray(json, "pubAbridgedList");
        // A missing array counts as length 0, so both a missing and an empty array reach the else
        // branch.
        int length = abridgedArray == null ? 0 : abridgedArray.length();
        if (abridgedArray != null && length > 0) {
            // Created only when there are items; stays null otherwise.
            pubAbridgedList = new ArrayList<RingModel>();

            for (int i = 0; i < length; i += 1) {
                JSONObject abridgedObject = abridgedArray.optJSONObject(i);
                // Elements that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (null != abridgedObject) {
                    RingModel model = new RingModel(abridgedObject);
                    pubAbridgedList.add(model);
                }
            }
        } else {
            // When the array is missing or empty, this shows the no_more string and leaves
            // pubAbridgedList null. It runs inside the constructor, so a usable Context must be
            // passed in.
            Toast.makeText(context, R.string.no_more, Toast.LENGTH_SHORT).show();
        }

    }

}
