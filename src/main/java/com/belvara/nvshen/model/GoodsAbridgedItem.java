/*
 * Short form of a goods entry (description, id, image URL, points cost, name and price) read from
 * JSON. It is also the base that GoodsItem extends with shipping and image fields.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class GoodsAbridgedItem implements Serializable {

	private static final long serialVersionUID = -128498933780325423L;

    /**
     * 简介
     */
    public String desc;
    
    /**
     * 商品ID
     */
    public String goodsId;
    
    /**
     * 商品图片URL
     */
    public String imageUrl;
    
    /**
     * 兑换所用积分
     */
    public String jfPoint;
    
    /**
     * 名称
     */
    public String name;
    
    /**
     * 价格
     */
    public String price;
    
	public GoodsAbridgedItem() {
	}
	
	public GoodsAbridgedItem(JSONObject jsonObj) {
		// Null input leaves all six fields null.
		if (jsonObj != null) {
			desc = JsonUtils.getString(jsonObj, "desc");
			goodsId = JsonUtils.getString(jsonObj, "goodsId");
			imageUrl = JsonUtils.getString(jsonObj, "imageUrl");
			jfPoint = JsonUtils.getString(jsonObj, "jfPoint");
			name = JsonUtils.getString(jsonObj, "name");
			price = JsonUtils.getString(jsonObj, "price");
		}
	}
	
}
