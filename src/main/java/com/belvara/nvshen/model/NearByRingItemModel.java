/*
 * Pairs a nearby ring entry's id and distance with a RingModel built from the nested "ring"
 * object.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class NearByRingItemModel implements Serializable {

    private static final long serialVersionUID = -5034237378342365152L;
    public String nearbyRingId;
    public RingModel ring;
    public String distance;

    public NearByRingItemModel(JSONObject json) {
        this.nearbyRingId = JsonUtils.getString(json, "nearbyRingId");
        this.distance = JsonUtils.getString(json, "distance");
        // The RingModel is created even when "ring" is absent; it then receives whatever
        // JsonUtils.getJSONObject returns.
        this.ring = new RingModel(JsonUtils.getJSONObject(json, "ring"));
    }
}
