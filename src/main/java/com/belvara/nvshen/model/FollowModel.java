/*
 * Holds one user row parsed from JSON, with gender lower-cased and the isLike follow flag derived
 * from the JSON's isLike string.
 */
package com.belvara.nvshen.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class FollowModel implements Serializable {

    private static final long serialVersionUID = -7121121442889897220L;

    public String userId;
    public String userNick;
    public String userIcon;
    public String userMood;
    public String userLevel;
    public String gender;
    public String mobileNo;
    public String thirdNick;
    public boolean isLike;

    public FollowModel() {

    }

    /**
     * isLike is true unless the JSON says "isLike":"NO" (rows of people not yet followed, as the
     * friend-finding lists send). The no-argument constructor leaves it false.
     */
    public FollowModel(JSONObject jsonObject) {
        userId = JsonUtils.getString(jsonObject, "userId");
        userNick = JsonUtils.getString(jsonObject, "userNick");
        userIcon = JsonUtils.getString(jsonObject, "userIcon");
        userLevel = JsonUtils.getString(jsonObject, "userLevel");
        userMood = JsonUtils.getString(jsonObject, "userMood");
        gender = JsonUtils.getString(jsonObject, "gender");
        thirdNick = JsonUtils.getString(jsonObject, "thirdNick");
        mobileNo = JsonUtils.getString(jsonObject, "mobileNo");
        // Lower-casing makes gender comparisons case-insensitive; the empty check keeps
        // toLowerCase from being called on a null value.
        if(!TextUtils.isEmpty(gender)){
            gender = gender.toLowerCase();
        }
        // The constant is the receiver, so a null isLike makes equalsIgnoreCase return false and
        // the flag becomes true; only "NO", "No" or "no" give false. This is the opposite default
        // from FansModel, where only "yes" sets the flag.
        isLike = !"no".equalsIgnoreCase(JsonUtils.getString(jsonObject, "isLike"));
    }

}
