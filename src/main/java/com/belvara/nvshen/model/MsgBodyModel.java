/*
 * Holds the body of a chat message (text, media URL and thumbnail, duration, local path) parsed
 * from JSON. loadJSON turns stored JSON text, such as MsgModel.msgBody, back into an instance.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.StringUtils;

public class MsgBodyModel implements Serializable {
    private static final long serialVersionUID = 3553695390261999214L;

    public String content;
    public String url;
    public String urlThumb;
    public String duration;
    public String localUrl;

    public MsgBodyModel(JSONObject json) {
        if (json == null) {
            return;
        }
        this.content = JsonUtils.getJSONString(json, "content");
        this.url = JsonUtils.getJSONString(json, "url");
        this.urlThumb = JsonUtils.getJSONString(json, "urlThumb");
        this.duration = JsonUtils.getJSONString(json, "duration");
        this.localUrl = JsonUtils.getJSONString(json, "localUrl");
    }


    /**
     * Returns null when StringUtils.isNull rejects the text or when the text is not a valid JSON
     * object. The parse error is only printed, so callers must null-check the result.
     */
    public static MsgBodyModel loadJSON(String msgBody) {
        MsgBodyModel msgBodyModel = null;
        if (!StringUtils.isNull(msgBody)) {
            try {
                JSONObject obj = new JSONObject(msgBody);
                msgBodyModel = new MsgBodyModel(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return msgBodyModel;
    }
}
