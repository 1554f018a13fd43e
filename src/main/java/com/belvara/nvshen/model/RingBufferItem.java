/*
 * Holds a ring waiting in a local buffer. The server fields genTime, ringId, ringUrl, ringType and
 * ringCover come from JSON, while the local fields track download failure, publisher instance,
 * creation and unlock times, and whether the item was used.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class RingBufferItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String genTime;
    public String ringId;
    public String ringUrl;
    public String ringType;
    public String ringCover;
    
    /**
     * The local fields are never read from JSON. A new item starts with both flags false, both
     * times at 0 and localPublisherInstance null.
     */
    public boolean localDownloadFail = false;
    public String localPublisherInstance;
    public long createdTime;
    public boolean isUsed = false;
    public long unlockTime;
    
    public RingBufferItem(JSONObject json) {
        this.genTime = JsonUtils.getJSONString(json, "genTime");
        this.ringId = JsonUtils.getJSONString(json, "ringId");
        this.ringUrl = JsonUtils.getJSONString(json, "ringUrl");
        this.ringType = JsonUtils.getJSONString(json, "ringType");
        this.ringCover = JsonUtils.getJSONString(json, "ringCover");
    }

}
