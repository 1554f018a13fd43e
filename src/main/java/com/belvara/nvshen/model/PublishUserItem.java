/*
 * Holds one publisher entry: instance id, ring type and URL, and an optional user profile.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class PublishUserItem implements Serializable {
  private static final long serialVersionUID = 1L;

  public String publisherInstance;
  public String ringType;
  public String ringUrl;
  public UserProfileItemNvShen userProfile;

  public PublishUserItem() {}

  public PublishUserItem(JSONObject json) {
    this.publisherInstance = JsonUtils.getString(json, "publisherInstance");
    this.ringType = JsonUtils.getString(json, "ringType");
    this.ringUrl = JsonUtils.getString(json, "ringUrl");
    JSONObject userProfileObject = JsonUtils.getJSONObject(json, "userProfile");
    // userProfile stays null when the JSON has no "userProfile" object, so readers must null-check
    // it.
    if (userProfileObject != null) {
      this.userProfile = new UserProfileItemNvShen(userProfileObject);
    }
  }
}
