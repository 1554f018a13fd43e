/*
 * Serializable holder for three UserProfileItemNvShen profiles in public fields; neither
 * constructor assigns them, so each starts null and is set directly.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserProfileArrayListModel implements Serializable {
	private static final long serialVersionUID = 86831538212562131L;
	public UserProfileItemNvShen userProfile0;
	public UserProfileItemNvShen userProfile1;
	public UserProfileItemNvShen userProfile2;

	public UserProfileArrayListModel() {
	}

	public UserProfileArrayListModel(JSONObject json) {
	}

}
