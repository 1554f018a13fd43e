/*
 * Shows the user's alarms in a list and keeps the adapter, the local schedule and the server in
 * step. The constructor fills the adapter from the application's cached list, or asks the
 * application to fetch one when the cache is empty. Tapping a row opens an editor chosen by alarm
 * type, and the editor's result returns through onActivityResult as an add, modify or delete. Each
 * change updates the adapter and the local schedule, then posts that single alarm to the server
 * when a user is signed in. A success maps local ids to server ids, updates the ring buffer pool
 * and saves the list; a failure is stored for later upload.
 */
package com.belvara.nvshen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.ClockEditActivity;
import com.belvara.nvshen.activity.ClockEditNSActivity;
import com.belvara.nvshen.activity.ClockEditRdmActivity;
import com.belvara.nvshen.activity.RingtoneActivity;
import com.belvara.nvshen.activity.SelectRingActivity;
import com.belvara.nvshen.model.AlarmItemAbridged;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.view.ProgressVideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AlarmListAdapter;
import unnamed.KeyboardUtils;
import unnamed.BufferRingPool;
import unnamed.BufferRingFetcher;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.PlayListener;
import unnamed.JsonUtils;

public class ClockView extends LinearLayout implements AdapterView.OnItemClickListener, JsonRequestCallback {

    private Context context;
    private PlayListener eventListener;

    public View videoPanel;
    private ProgressVideoView videoView;

    private ImageView addButton;
    private static final int[] ringIcons = new int[]{
            R.drawable.composer_createring, R.drawable.composer_customring,
    };

    public AlarmListAdapter alarmAdapter;

    /**
     * Holds the most recently constructed ClockView.
     */
    public static ClockView instance;

    public ClockView(Context context, PlayListener listener) {
        super(context);
        this.context = context;
        instance = this;
        this.eventListener = listener;

        inflate(this.context, R.layout.clock, this);

        List<AlarmModel> alarmModelModels = new ArrayList<AlarmModel>();
        /**
         * 使用缓存的闹铃列表，没有则请求闹铃列表
         */
        List<AlarmModel> list = AppApplication.getInstance().getAlarmModelList();

        // A cached list is copied, sorted and used to balance the ring buffer pool. Otherwise the
        // adapter starts empty while the application requests the list.
        if (list != null && list.size() > 0) {
            alarmModelModels.addAll(list);
            KeyboardUtils.sortAlarmModelList(alarmModelModels);
            BufferRingPool.get().balanceBufferList(alarmModelModels);
        } else {
            // The cast requires the context to be an Activity.
            AppApplication.getInstance().requestAlarmList((Activity) context);
        }

        videoPanel = findViewById(R.id.panel_video_clock);
        videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);

        ListView listView = (ListView) findViewById(R.id.listview);
        View view = inflate(context, R.layout.listview_footer, null);
        listView.addFooterView(view);
        alarmAdapter = createAdapter(alarmModelModels);
        listView.setOnItemClickListener(this);
        listView.setAdapter(alarmAdapter);

        addButton = (ImageView) findViewById(R.id.add_clock);
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onAddClick(null);
            }
        });
    }

    private AlarmListAdapter createAdapter(List<AlarmModel> list) {
        AlarmListAdapter adapter = new AlarmListAdapter(context, list);
        return adapter;
    }

    public void onBackgroundClick(View view) {
        videoView.stop();
        videoPanel.setVisibility(View.GONE);
    }

    public void setAlarmList(List<AlarmModel> list) {
        if (alarmAdapter != null) {
            alarmAdapter.setAlarmModel(list);
        }
    }

    /**
     * The view argument is ignored, so the add button passes null.
     */
    public void onAddClick(View view) {
        Intent intent = new Intent(context, SelectRingActivity.class);
        context.startActivity(intent);
    }

    public void addClock(AlarmModel alarm) {
        alarmAdapter.addAlarmModel(alarm);
        // The alarm is scheduled locally even when no user is signed in. Only the server sync
        // depends on a signed-in user.
        AppApplication.getInstance().enableAlarm(alarm, context);
        // 已登录才发送到服务器
        if (AppApplication.getInstance().getCurrentUser() != null) {
            sendUpdateAlarm(alarm);
        }
    }


    public void updateAlarm(AlarmModel alarm) {
        if (AppApplication.getInstance().getCurrentUser() != null) {
            sendUpdateAlarm(alarm);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data and an AlarmModel under "alarm" is handled. Type 0 adds, 1
        // modifies and 2 deletes; any other type, including the default -1, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }

        Serializable s = data.getSerializableExtra("alarm");
        int type = data.getIntExtra("type", -1);

        if (s instanceof AlarmModel) {
            AlarmModel alarm = (AlarmModel) s;

            if (type == 0) {
                addClock(alarm);
            } else if (type == 1) {
                // A pending delayed ring for this alarm is cancelled before the changed alarm is
                // rescheduled.
                RingtoneActivity.cancelDelayAlarm(alarm);
                alarmAdapter.modifyAlarmModel(alarm);
                AppApplication.getInstance().enableAlarm(alarm, context);
                if (AppApplication.getInstance().getCurrentUser() != null) {
                    sendUpdateAlarm(alarm);
                }
            } else if (type == 2) {
                RingtoneActivity.cancelDelayAlarm(alarm);
                alarmAdapter.deleteAlarmModel(alarm);
                AppApplication.getInstance().disableAlarm(alarm, context);
                if (AppApplication.getInstance().getCurrentUser() != null) {
                    sendDeleteAlarm(alarm);
                }
            }
        }
    }

    public void disableAlarm(String alarmId) {
        if (alarmAdapter != null) {
            alarmAdapter.disableAlarm(alarmId);
        }
    }

    /**
     * Sends a one-element alarmList along with the application's list digest. requestFinished
     * reads this same list back from the params to bind server ids.
     */
    private void sendUpdateAlarm(AlarmModel alarm) {
        RequestParams params = new RequestParams();
        params.put("operationType", "xhh_updateAlarm");
        params.put("alarmListDigest", AppApplication.getInstance().getAlarmListDigest());

        List<AlarmModel> list = new ArrayList<>();
        list.add(alarm);
        params.put("alarmList", list);

        RequestManager.getInstance().requestPost(params, this);
    }


    private void sendDeleteAlarm(AlarmModel alarm) {
        RequestParams params = new RequestParams();
        params.put("operationType", "xhh_updateAlarm");
        // Deletes share the update operation type. Only action "delete" tells them apart, and
        // requestFinished and requestFailed both check it.
        params.put("action", "delete");
        params.put("alarmListDigest", AppApplication.getInstance().getAlarmListDigest());

        List<AlarmModel> list = new ArrayList<>();
        list.add(alarm);
        params.put("alarmList", list);

        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        AlarmModel alarm = (AlarmModel) parent.getAdapter().getItem(position);

        // A footer click gives a null item through the list's wrapping adapter, so this check
        // skips it.
        if (alarm != null) {
            // alarmType "1" and "2" each open their own editor, and any other value opens the
            // plain editor. All three use request code 1.
            if ("1".equals(alarm.alarmType)) {
                intent = new Intent(context, ClockEditNSActivity.class);
                intent.putExtra("alarm", alarm);
            } else if ("2".equals(alarm.alarmType)) {
                intent = new Intent(context, ClockEditRdmActivity.class);
                intent.putExtra("alarm", alarm);
            } else {
                intent = new Intent(context, ClockEditActivity.class);
                intent.putExtra("alarm", alarm);
            }

            ((Activity) context).startActivityForResult(intent, 1);
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // This is the list object built in sendUpdateAlarm or sendDeleteAlarm, holding the one
        // alarm sent, so its ids can be rewritten in place.
        List<AlarmModel> alarmList = (List<AlarmModel>) requestParams.get("alarmList");

        JSONArray abridgedArr = JsonUtils.getJSONArray(jsonObject, "alarmListAbridged");
        // A missing or empty alarmListAbridged skips saving and buffering.
        if (abridgedArr == null || abridgedArr.length() == 0) {
            return;
        }

        // For updates, each returned item binds ids and registers its instance with the pool under
        // its alarm type. Deletes pass the removed alarm to the pool instead.
        if (!"delete".equals(requestParams.get("action"))) {
            BufferRingPool pool = BufferRingPool.get();
            for (int i = 0; i < abridgedArr.length(); i++) {
                AlarmItemAbridged item = new AlarmItemAbridged(JsonUtils.getJSONObject(abridgedArr, i));
                bindAlarmIds(alarmList, item);
                pool.addPubliser(item.alarmType, item.instnaceId);
            }
        } else{
            BufferRingPool.get().removeUselessInstance(alarmList.get(0));
        }

        // Saves the whole adapter list, not just the alarm sent, then starts buffering rings.
        AppApplication.getInstance().saveAlarmModelList(alarmAdapter.getAlarmList());
        BufferRingFetcher.get().startBuffer(context);
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        Object o = requestParams.get("action");
        // On a failed delete, every alarm in the request is marked with action "delete" before the
        // request is stored. Other failures are stored unchanged.
        if (o instanceof String) {
            String action = (String) o;
            if ("delete".equals(action)) {
                String operationType = (String) requestParams.get("operationType");
                if ("xhh_updateAlarm".equals(operationType)) {
                    List<AlarmModel> list = (List<AlarmModel>) requestParams.get("alarmList");
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).action = "delete";
                        }
                    }
                }
            }
        }
        KeyboardUtils.saveUnUploadAlarm(requestParams);
    }

    private void bindAlarmIds(List<AlarmModel> alarmList, AlarmItemAbridged item) {
        for (AlarmModel alarm : alarmList) {
            // Matches on the local id the client sent. The alarm then takes the server id, and for
            // type "1" or "2" its publisher or random instance takes the returned instance id.
            if (alarm.alarmId.equals(item.alarmIdLocal)) {
                alarm.alarmId = item.alarmId;
                if ("1".equals(alarm.alarmType)) {
                    alarm.publisher.publisherInstance = item.instnaceId;
                } else if ("2".equals(alarm.alarmType)) {
                    alarm.random.randomInstance = item.instnaceId;
                }
            }
        }
    }
}
