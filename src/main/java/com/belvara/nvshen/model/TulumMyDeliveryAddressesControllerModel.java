/*
 * Parses the delivery address list into DeliveryAddressItem objects; the list starts empty and is
 * never null.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TulumMyDeliveryAddressesControllerModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<DeliveryAddressItem> deliveryAddressList = new ArrayList<DeliveryAddressItem>();
	public TulumMyDeliveryAddressesControllerModel(JSONObject json){
		// Any exception, whether from a null json, a missing key or a bad element, stops the loop
		// and keeps the items added before it.
		try {
			JSONArray jsonArr = json.getJSONArray("deliveryAddressList");
			for (int i = 0; i < jsonArr.length(); i++) {
				deliveryAddressList
						.add(new DeliveryAddressItem(jsonArr.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
	}
}
