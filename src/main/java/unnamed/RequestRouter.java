/*
 * Dispatches simulated JSON requests. requestPost reads operationType from the params, picks the
 * first matching builder and passes its result, together with the original params, to
 * callback.requestFinished. The router is reached through getInstance, which creates one shared
 * instance on first use. That instance keeps one OrderJson and one StartupDataBuilder for reuse,
 * while the other builders are created per request. An operationType that matches no branch
 * produces no callback.
 */
package unnamed;

public class RequestRouter {
	/**
	 * Stays null until the first getInstance call creates the router.
	 */
	private static RequestRouter instance = null;
	/**
	 * Both responders are fields reused by every request to this instance; other builders are
	 * created inside each branch.
	 */
	private OrderJson orderResponder = new OrderJson();
	private StartupDataBuilder instantResponder = new StartupDataBuilder();

	public static RequestRouter getInstance() {
		if (instance == null) {
			instance = new RequestRouter();
		}
		return instance;
	}

	/**
	 * Each branch compares a literal against params.get("operationType") with the literal on the
	 * left, so a null type fails every test instead of throwing. At most one branch runs, and it
	 * calls requestFinished once; when none matches, the method returns without calling the
	 * callback.
	 */
	public void requestPost(RequestParams params, JsonRequestCallback callback) {
		if("queryOrderStatus".equals(params.get("operationType"))){
			// Each builder receives a literal equal to the matched type, so the response echoes
			// the operation type the request carried.
			callback.requestFinished(params, orderResponder.getData("queryOrderStatus"));
			
		}else if("orderRing2".equals(params.get("operationType"))){
			callback.requestFinished(params, orderResponder.getOrderRing2JSON("orderRing2"));
			
		}else if("payOrder2".equals(params.get("operationType"))){
			callback.requestFinished(params, orderResponder.getPayOrder2JSON("payOrder2"));
			
		}else if("fetchInstant".equals(params.get("operationType"))){
			callback.requestFinished(params, instantResponder.getData("fetchInstant"));
			
		}else if("getupRecord".equals(params.get("operationType"))){
	    	GetupRecordJson getupResp = new GetupRecordJson();
	    	// Paged branches call toString on the pageNo and pageSize values, so both entries must
	    	// be present in params; the strings are forwarded unchanged.
	    	String pageNo =  params.get("pageNo").toString();
	    	String pageSize =  params.get("pageSize").toString();
			callback.requestFinished(params, getupResp.getData("getupRecord", pageNo, pageSize));
			
		}else if("wakeupRecord".equals(params.get("operationType"))){
	    	WakeupRecordJsonBuilder wakeupResp = new WakeupRecordJsonBuilder();
	    	String pageNo =  params.get("pageNo").toString();
	    	String pageSize =  params.get("pageSize").toString();
			callback.requestFinished(params, wakeupResp.getData("wakeupRecord", pageNo, pageSize));
			
		}else if("getupRecordDetail".equals(params.get("operationType"))){
			GetupRecordDetailJson getupDetailResp = new GetupRecordDetailJson();
	    	String pageNo =  params.get("pageNo").toString();
	    	String pageSize =  params.get("pageSize").toString();
			callback.requestFinished(params, getupDetailResp.getData("getupRecordDetail", pageNo, pageSize));
			   
	    }else if("wakeupRecordDetail".equals(params.get("operationType"))){
	    	WakeupDayJsonBuilder wakeupDetailResp = new WakeupDayJsonBuilder();
	    	String pageNo =  params.get("pageNo").toString();
	    	String pageSize =  params.get("pageSize").toString();
			callback.requestFinished(params, wakeupDetailResp.getData("wakeupRecordDetail",pageNo, pageSize));
			
		}else if("xhh_search".equals(params.get("operationType"))){
			ResultListJsonBuilder	searchResultUnit = new ResultListJsonBuilder();
	    	String pageNo =  params.get("pageNo").toString();
	    	String pageSize =  params.get("pageSize").toString();
			callback.requestFinished(params, searchResultUnit.getData("xhh_search", pageNo, pageSize));
			
		}else if("xhh_othersHomeland".equals(params.get("operationType"))){
			// Empty strings are passed for pageNo and pageSize, which OthersHomelandJson does not
			// read, so this branch needs no paging entries in params.
			callback.requestFinished(params, new OthersHomelandJson().getData("xhh_othersHomeland", "", ""));
	    	
		}else if("queryFeedsSomebody".equals(params.get("operationType"))){
			FeedsSomebodyJson unit = new FeedsSomebodyJson();
	    	String pageNo =  params.get("pageNo").toString();
	    	String pageSize =  params.get("pageSize").toString();
			callback.requestFinished(params, unit.getData("queryFeedsSomebody", pageNo, pageSize));
			
		}else if("xxh_queryAlarmList".equals(params.get("operationType"))){
			callback.requestFinished(params, new AlarmJsonBuilder().getData("xxh_queryAlarmList"));
			
		}else if("xhh_updateAlarm".equals(params.get("operationType"))){
			// This is the only branch that hands the request params to its builder.
			callback.requestFinished(params, new AlarmListJsonBuilder().getData(params, "xhh_updateAlarm"));
			
		}else if("xhh_ringBuffer".equals(params.get("operationType"))){
			callback.requestFinished(params, new RingBufferJsonBuilder().getData("xhh_ringBuffer"));
			
		}else if("tulum_giftsReceived".equals(params.get("operationType"))){
			GiftListJsonBuilder unit = new GiftListJsonBuilder();
	    	String pageNo =  params.get("pageNo").toString();
	    	String pageSize =  params.get("pageSize").toString();
			callback.requestFinished(params, unit.getData("tulum_giftsReceived",pageNo, pageSize));
			
		}else if("tulum_myJfPoint".equals(params.get("operationType"))){
			callback.requestFinished(params, new JfPointJson().getData("tulum_myJfPoint"));
			
		}else if("tulum_goodsDetail".equals(params.get("operationType"))){
			callback.requestFinished(params, new GoodsDetailJson().getData("tulum_goodsDetail"));
			
		}else if("tulum_myDeliveryAddresses".equals(params.get("operationType"))){
			callback.requestFinished(params, new DeliveryAddressesJson().getData("tulum_myDeliveryAddresses"));
			
		}
	}
}
