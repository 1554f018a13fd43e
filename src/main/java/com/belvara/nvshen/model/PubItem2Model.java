/*
 * Holds a published item: an upload time, a RingModel and four optional sub-models (PTModel,
 * DFModel, DZModel, SMModel), each built from the nested JSON object with the same key. Any
 * sub-object missing from the JSON leaves its field null.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class PubItem2Model implements Serializable {

    private static final long serialVersionUID = -7605008863794192782L;
    public RingModel ring;

    /** 用户上传时间 */
    public String uploadTime;
    public PTModel pt;
    public DFModel df;
    public DZModel dz;
    public SMModel sm;

    public PubItem2Model() {
    }

    public PubItem2Model(JSONObject json) {
        if (json == null) {
            return;
        }
        this.uploadTime = JsonUtils.getString(json, "uploadTime");
        // Each nested object is looked up twice, once to test for it and once to build from it. A
        // present key gives a model; an absent one leaves the field null.
        if (JsonUtils.getJSONObject(json, "ring") != null) {
            this.ring = new RingModel(JsonUtils.getJSONObject(json, "ring"));
        }
        if (JsonUtils.getJSONObject(json, "pt") != null) {
            this.pt = new PTModel(JsonUtils.getJSONObject(json, "pt"));
        }
        if (JsonUtils.getJSONObject(json, "df") != null) {
            this.df = new DFModel(JsonUtils.getJSONObject(json, "df"));
        }
        if (JsonUtils.getJSONObject(json, "dz") != null) {
            this.dz = new DZModel(JsonUtils.getJSONObject(json, "dz"));
        }
        if (JsonUtils.getJSONObject(json, "sm") != null) {
            this.sm = new SMModel(JsonUtils.getJSONObject(json, "sm"));
        }
    }
}
