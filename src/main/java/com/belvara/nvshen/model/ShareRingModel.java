/*
 * Parses a share payload into a list of SocialShareModel entries and an optional RingModel.
 */
package com.belvara.nvshen.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class ShareRingModel {

	public List<SocialShareModel> socialShareList;
	public RingModel ring;
	
	public ShareRingModel(JSONObject json){
		JSONArray socialShareArr = JsonUtils.getJSONArray(json, "scocialShareList");
		// A null or empty array leaves socialShareList null rather than an empty list, and
		// elements that give no object are skipped.
		if(socialShareArr != null && socialShareArr.length() > 0){
			socialShareList = new ArrayList<SocialShareModel>();
			for(int i = 0; i < socialShareArr.length(); i++){
				JSONObject obj = JsonUtils.getJSONObject(socialShareArr, i);
				if(obj != null){
					socialShareList.add(new SocialShareModel(obj));
				}
			}
		}
		// ring stays null when no ring object is found.
		JSONObject obj = JsonUtils.getJSONObject(json, "ring");
		if(obj != null){
			ring = new RingModel(obj);
		}
	}
}
