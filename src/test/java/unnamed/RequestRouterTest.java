package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belvara.nvshen.model.AlarmModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The fixed-data responder answers its 18 operationTypes at once, echoing each, and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class RequestRouterTest {

    private static final String[] OPS = {"queryOrderStatus", "orderRing2", "payOrder2", "fetchInstant", "getupRecord",
            "wakeupRecord", "getupRecordDetail", "wakeupRecordDetail", "xhh_search", "xhh_othersHomeland",
            "queryFeedsSomebody", "xxh_queryAlarmList", "xhh_updateAlarm", "xhh_ringBuffer", "tulum_giftsReceived",
            "tulum_myJfPoint", "tulum_goodsDetail", "tulum_myDeliveryAddresses"};

    @Test
    public void eachOfItsOperationTypesIsAnsweredSynchronouslyAndOthersGetNoCallback() {
        Map<String, JSONObject> replies = new LinkedHashMap<>();
        JsonRequestCallback callback = new JsonRequestCallback() {
            @Override
            public void requestFinished(RequestParams params, JSONObject json) {
                replies.put((String) params.get("operationType"), json);
            }

            @Override
            public void requestFailed(RequestParams params, String error) {
                replies.put("failed " + params.get("operationType"), null);
            }
        };
        AlarmModel alarm = new AlarmModel();
        alarm.alarmTime = "07:30";
        List<AlarmModel> alarms = new ArrayList<>();
        alarms.add(alarm);
        for (String op : OPS) {
            RequestParams params = new RequestParams();
            params.put("operationType", op);
            params.put("pageNo", "2");
            params.put("pageSize", "12");
            params.put("alarmList", alarms);
            RequestRouter.getInstance().requestPost(params, callback);
            JSONObject reply = replies.get(op);
            assertNotNull(op, reply);
            assertEquals(op, reply.optString("operationType"));
        }
        assertEquals("2", replies.get("getupRecord").optString("pageNo"));
        assertEquals(1, replies.get("xhh_updateAlarm").optJSONArray("alarmListAbridged").length());

        RequestParams other = new RequestParams();
        other.put("operationType", "fiji_pubAwake");
        RequestRouter.getInstance().requestPost(other, callback);
        assertEquals(OPS.length, replies.size());
    }
}
