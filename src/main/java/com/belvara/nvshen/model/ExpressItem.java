/*
 * Shipping details for one parcel (company, tracking number, status) read from a JSON object, or
 * left empty by the no-argument constructor.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class ExpressItem implements Serializable {
	private static final long serialVersionUID = 4914965998648362180L;
	
	/**
     * 公司
     */
    public String company;

    /**
     * 单号
     */
    public String expressNo;

    /**
     * 物流状态
     */
    public String status;
	
    public ExpressItem() {
    }
    
    public ExpressItem(JSONObject obj) {
    	// A null object is allowed and leaves all three fields null.
    	if (obj != null) {
    		status = JsonUtils.getString(obj, "status");
    		expressNo = JsonUtils.getString(obj, "expressNo");
    		company = JsonUtils.getString(obj, "company");
    	}
    }
}
