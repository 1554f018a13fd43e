/*
 * Holds the publishing stats of one ring as strings (creation time, price, order counts, comment
 * count, processing status), plus the ring itself as a RingModel built from the nested "ring"
 * object.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class PublishModel implements Serializable {

    private static final long serialVersionUID = -2186225787578103834L;
    public String ringCreateTime; // 铃声的时间
    public String ringAmout; // 铃声的价格
    public String ringOrderCount; // 铃声订单总数
    public String ringOrderWaitCount; // 铃声待完成订单的数量
    public String ringCommentCount; // 铃声评论的总数
    public String processStatus;
    public RingModel ring ; //铃声实体
    
    public PublishModel(JSONObject json){
        this.ringCreateTime=JsonUtils.getString(json, "ringCreateTime");
        // The field and the JSON key both use the spelling ringAmout; changing the key string
        // breaks the mapping.
        this.ringAmout = JsonUtils.getString(json, "ringAmout");
        this.ringOrderCount = JsonUtils.getString(json, "ringOrderCount");
        this.ringOrderWaitCount= JsonUtils.getString(json, "ringOrderWaitCount");
        this.ringCommentCount= JsonUtils.getString(json, "ringCommentCount");
        this.processStatus= JsonUtils.getString(json, "processStatus");
        // Built even when "ring" is absent.
        this.ring=new RingModel(JsonUtils.getJSONObject(json, "ring"));
    }
}
