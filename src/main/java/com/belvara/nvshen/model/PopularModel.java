/*
 * Holds a popular-section header with a title, a description and an image list, all read from
 * JSON.
 */
package com.belvara.nvshen.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class PopularModel implements Serializable {
  private static final long serialVersionUID = 5979205293653145167L;
  public String title;
  public String desc;
  /**
   * Null when "imgList" is missing or empty; otherwise holds the non-blank entries in order.
   */
  public List<String> imgList;

  public PopularModel(JSONObject json) {
    this.title = JsonUtils.getString(json, "title");
    this.desc = JsonUtils.getString(json, "desc");

    JSONArray pArr = JsonUtils.getJSONArray(json, "imgList");
    if (pArr != null && pArr.length() > 0) {
      this.imgList = new ArrayList<String>();
      for (int i = 0; i < pArr.length(); i++) {
        String pCode = JsonUtils.getString(pArr, i);
        // Blank entries are skipped, so ["x", ""] yields ["x"].
        if (!TextUtils.isEmpty(pCode)) {
          this.imgList.add(pCode);
        }
      }
    }
    
  }
}
