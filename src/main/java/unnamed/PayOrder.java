/*
 * Holds the fields of one payment order and serializes them in toString into a nested JSON request
 * body. The getters and setters only store values; all formatting happens in toString, which adds
 * fixed values for the device version, platform, namespace, API name and API version alongside the
 * stored fields.
 */
package unnamed;

import org.json.JSONObject;

public class PayOrder {
	
    private String clientKey;
    private String clientId;
    private String alixTid;
    private String installedClient;//是否安装了新客户端
    private String network;
    private String orderInfo;//签过名的订单串

    public PayOrder(String mClientKey,String mClientId,String mAlixTid,String mInstalledClient,String network,String mOrderInfo)
    {
    	clientKey = mClientKey;
    	clientId = mClientId;
    	alixTid = mAlixTid;
    	installedClient = mInstalledClient;
		this.network = network;
    	orderInfo = mOrderInfo;
    }
    @Override
    public String toString() {
        // The result has the shape {"data":{"namespace":..., "api_version":"1.0.0",
        // "api_name":"sdk_pay", "params":{...}}}; any exception during building yields an empty
        // string instead of partial JSON.
        String postData = "";
        JSONObject params, data, postDataObj;
        try {
            params = new JSONObject();
            params.put("deviceVersion","Simulator");
            // With org.json, putting a null value removes the key, so any field left null is
            // absent from params rather than sent as null.
            params.put("clientKey", clientKey);
            params.put("clientId", clientId);
            params.put("alixtid", alixTid);
            params.put("installedClient", installedClient);//客户端支持
			params.put("network", network);
            params.put("orderInfo", orderInfo);//订单信息
            params.put("platform","ANDROID");

            data = new JSONObject();
            data.put("namespace", "com.alipay.mcashier");
            data.put("api_version", "1.0.0");
            data.put("api_name", "sdk_pay");
            data.put("params",params);

            postDataObj = new JSONObject();
            postDataObj.put("data", data);
            // Only this outermost object is serialized, and it carries the other two objects
            // nested inside.
            postData = postDataObj.toString();

        } catch (Exception e) {
            postData = "";
        }

        return postData;
    }    
    public String getClientKey() {
        return clientKey;
    }
    public void setClientKey(String mClientKey) {
        this.clientKey = mClientKey;
    }
    public String getClientId() {
        return clientId;
    }
    public void setClientId(String mClientId) {
        this.clientId = mClientId;
    }
    public String getAlixTid() {
        return alixTid;
    }
    public void setAlixTid(String mAlixTid) {
        this.alixTid = mAlixTid;
    }
    public String getInstalledClient() {
        return installedClient;
    }
    public void setInstalledClient(String mInstalledClient) {
        this.installedClient = mInstalledClient;
    }
    public String getOrderInfo() {
        return orderInfo;
    }
    public void setOrderInfo(String mOrderInfo) {
        this.orderInfo = mOrderInfo;
    }
    public String getNetwork() {
		return network;
	}
	public void setNetwork(String network) {
		this.network = network;
	}
}
