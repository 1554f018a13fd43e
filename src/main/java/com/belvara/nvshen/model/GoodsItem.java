/*
 * Full goods entry: the parent constructor fills the six short fields, then postage, shipping
 * method, stock and the image URL list are read from the same object.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class GoodsItem extends GoodsAbridgedItem implements Serializable {

	private static final long serialVersionUID = 4914965998648362180L;
	
	/**
	 * Starts empty and gets one entry per string in "imageList", in order.
	 */
	public List<String> imageList = new ArrayList<String>();
	public String isPostFree;
	public String postFee;
	public String postMethod;
	public String storage;
	
	public GoodsItem() {
	}
	
	public GoodsItem(JSONObject jsonObj) {
		super(jsonObj);

		isPostFree = JsonUtils.getString(jsonObj, "isPostFree");
		postFee = JsonUtils.getString(jsonObj, "postFee");
		postMethod = JsonUtils.getString(jsonObj, "postMethod");
		storage = JsonUtils.getString(jsonObj, "storage");
		// Any failure while reading the array is swallowed; images added before the failure are
		// kept, so the list may be partial.
		try {
			JSONArray imglist = jsonObj.getJSONArray("imageList");
			for(int i = 0; i < imglist.length(); i++) {
				imageList.add(imglist.getString(i));
			}
		} catch(Exception e) {
			
		}
	}
	
}
