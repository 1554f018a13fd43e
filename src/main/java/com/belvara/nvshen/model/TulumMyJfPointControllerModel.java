/*
 * Parses a points summary. The balance, lottery entry and lottery URL are read as strings. Two
 * lists, exchangeable goods and point missions, are built from their JSON arrays.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class TulumMyJfPointControllerModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String jfPoint;
	public String lotteryEntry;
	public String lotteryUrl;
	public List<GoodsAbridgedItem> exchangeableList = new ArrayList<GoodsAbridgedItem>();
	public List<JfPointMissionItem> jfPointMissionList = new ArrayList<JfPointMissionItem>();
	public TulumMyJfPointControllerModel(JSONObject json){
		// These string reads sit outside the try blocks, so a failure while parsing either list
		// never undoes them.
		jfPoint = JsonUtils.getJSONString(json, "jfPoint");
		lotteryEntry = JsonUtils.getJSONString(json, "lotteryEntry");
		lotteryUrl = JsonUtils.getJSONString(json, "lotteryUrl");
		// Each list has its own try block, so a missing or malformed list leaves only
		// that list empty. Both lists are never null.
		try {
			// A bad element stops this loop at that element while earlier entries stay; for
			// example, with three entries and the second malformed, only the first is kept.
			JSONArray jsonArr1 = json.getJSONArray("exchangeableList");
			for (int i = 0; i < jsonArr1.length(); i++) {
				exchangeableList.add(new GoodsAbridgedItem(jsonArr1.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		try {
			JSONArray jsonArr2 = json.getJSONArray("jfPointMissionList");
			for (int i = 0; i < jsonArr2.length(); i++) {
				jfPointMissionList.add(new JfPointMissionItem(jsonArr2.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
	}
}
