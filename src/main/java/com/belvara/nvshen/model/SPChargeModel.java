/*
 * Bundles an order number, a recharge id and a receipt JSON object, storing the references as
 * passed, with no parsing or checks.
 */
package com.belvara.nvshen.model;

import org.json.JSONObject;

public class SPChargeModel {

	public String orderNo;
	public String rechargeId;
	public JSONObject receipt;

	public SPChargeModel(String orderNo, String rechargId, JSONObject receipt) {
		this.orderNo = orderNo;
		this.rechargeId = rechargId;
		this.receipt = receipt;
	}
}
