/*
 * Holds a province name and its cities, built either from values or from JSON, where the "state"
 * key gives the name and the "cities" array gives the CityModel entries. Unlike most models here,
 * it is not Serializable.
 */
package com.belvara.nvshen.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class ProvinceModel {
    private String name;
    /**
     * Starts as an empty list so the JSON constructor can append to it. setCityList and the
     * two-argument constructor replace it with the caller's list, which is then shared with the
     * caller.
     */
    private List<CityModel> cityList = new ArrayList<CityModel>();

    public ProvinceModel() {
    }

    public ProvinceModel(String name, List<CityModel> cityList) {
        this.name = name;
        this.cityList = cityList;
    }

    public ProvinceModel(JSONObject json) {
        this.name = JsonUtils.getString(json, "state");
        // The loop needs a "cities" array to be present. An element that is not a JSON object
        // throws JSONException, which is printed, and that element is skipped.
        JSONArray cities = JsonUtils.getJSONArray(json, "cities");
        for (int i = 0; i < cities.length(); i++) {
            try {
                CityModel cityModel = new CityModel(cities.getJSONObject(i));
                cityList.add(cityModel);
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

    public List<CityModel> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }

    @Override
    public String toString() {
        // Lists the cities through each CityModel's own toString.
        return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
    }

}
