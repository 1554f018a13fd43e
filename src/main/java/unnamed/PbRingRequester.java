/*
 * Reports a ring playback to the server as a "pb_ringtone" POST from a lazily created singleton.
 * playType is "default" without a buffer item, "old" for a used item whose creation time passes
 * KeyboardUtils.isUpdateable, and "new" otherwise. The same playType is logged as an analytics
 * event. Both response callbacks are empty, so the result is ignored.
 */
package unnamed;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.model.RingBufferItem;

import org.json.JSONObject;

public class PbRingRequester implements JsonRequestCallback {

	private PbRingRequester() {
	};

	private static PbRingRequester instance;

	public static PbRingRequester get() {
		if (null == instance) {
			instance = new PbRingRequester();
		}

		return instance;
	}

	public void requestBufferPb(PublishInfo pubModel, RingBufferItem bufferItem) {

		// Null inputs are sent as empty strings rather than skipping the request.
		String ringId = (bufferItem == null) ? "" : bufferItem.ringId;
		String alarmTye=(pubModel==null)?"":pubModel.alarmType;
		String playType = "default";
		if(bufferItem != null){
			if(bufferItem.isUsed && KeyboardUtils.isUpdateable(bufferItem.createdTime)){
				playType = "old";
			}else {
				playType = "new";
			}
		}
		RequestParams params = new RequestParams();
		params.put("operationType", "pb_ringtone");
		params.put("ringId", ringId);
		params.put("alarmType", alarmTye);
		params.put("playType", playType);

		RequestManager.getInstance().requestPost(params, this);
		Analytics.onEvent(AppApplication.getInstance().getApplicationContext(), "ns_e_xhh_pb_ringtone", playType);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject dataJson) {
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
	}

}
