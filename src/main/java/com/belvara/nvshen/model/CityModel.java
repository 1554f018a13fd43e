/*
 * A city name with its list of district names, parsed from a JSON object's "city" string and
 * "areas" array.
 */
package com.belvara.nvshen.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class CityModel {
	private String name;

	private List<String> districtList;

	/**
	 * Starts with an empty district list and a null name.
	 */
	public CityModel() {
		super();
		districtList = new ArrayList<String>();
	}

	public CityModel(JSONObject jsonObject) {
		super();
		districtList = new ArrayList<String>();
		name = JsonUtils.getJSONString(jsonObject, "city");
		JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "areas");
		// An area entry that throws JSONException is logged and skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				districtList.add(jsonArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Copies the list into a new array in the same order, so ["A","B"] gives a two-element array
	 * and changing it leaves the model unchanged.
	 */
	public String[] getDistrictArr() {
		String[] retDistrictArr = new String[districtList.size()];
		int i = 0;
		for (String districtStr : districtList) {
			retDistrictArr[i++] = districtStr;
		}
		
		return retDistrictArr;
	}

	@Override
	public String toString() {
		return "CityModel [name=" + name + ", districtList=" + districtList + "]";
	}

}
