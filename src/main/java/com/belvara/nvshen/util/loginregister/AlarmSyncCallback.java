/*
 * Creates a daily alarm for a newly registered user, enables it on the device, and posts the whole
 * local alarm list to the server. The server's reply maps local alarm ids to server ids and
 * instance ids. The same list object travels inside the request params, so requestFinished edits
 * exactly the objects that were posted, registers each instance with the buffer pool, starts a
 * buffer fetch and saves the list. On failure the params are passed to
 * KeyboardUtils.saveUnUploadAlarm.
 */
package com.belvara.nvshen.util.loginregister;

import android.content.Context;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.model.AlarmItemAbridged;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.UserProfileItemNvShen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BufferRingFetcher;
import unnamed.BufferRingPool;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class AlarmSyncCallback implements JsonRequestCallback {

	private Context context;
	
	public AlarmSyncCallback(Context c)
	{
		context = c;
	}
	
	/**
	 * 
	 * 当注册成功之后，设置一个指定时间的闹钟。
	 * 在提交至MS之前，同时设置本地闹钟
	 * 
	 * 注意 ： 只适用于注册成功之后新建的闹钟,用户若想添加闹钟，不调用此方法
	 * 
	 */
	public void createRandomClock(UserProfileItemNvShen item,String time)
	{
		// The new model is enabled locally before the list is read back, so it is expected to be
		// part of the list that gets uploaded.
		AlarmModel model = new AlarmModel();
		model.alarmType = "1";
		model.alarmRepeat = "1111111";//默认每一天都响
		model.alarmTime =time;
		model.publisher.userProfile = item;
		
		//添加本地闹钟
		AppApplication.getInstance().enableAlarm(model , context);
		
		//获取本地已有的闹钟列表，然后一起上传到MS
		List<AlarmModel> alarmList = AppApplication.getInstance().getAlarmModelList();
		
		// A null list becomes an empty one so the request still carries an alarmList for
		// requestFinished to read back.
		if(alarmList == null)
			alarmList = new ArrayList<AlarmModel>();
		
		
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_updateAlarm");
		params.put("alarmListDigest", AppApplication.getInstance().getAlarmListDigest());
		params.put("alarmList", alarmList);
		
		RequestManager.getInstance().requestPost(params, this);
	}
	
	@Override
	public void requestFinished(RequestParams requestParams,JSONObject response) {
		
		List<AlarmModel> mAlarmList = (List<AlarmModel>) requestParams.get("alarmList");
		
		JSONArray array = JsonUtils.getJSONArray(response, "alarmListAbridged");
		// A missing or empty alarmListAbridged returns here, so no ids are rewritten, no buffer
		// fetch starts and the local list is not saved.
		if (array == null || array.length() == 0) {
			return;
		}
		BufferRingPool bringPool = BufferRingPool.get();
		//批量更新闹钟的
		for (int i = 0; i < array.length(); i++) {
			AlarmItemAbridged item = new AlarmItemAbridged(JsonUtils.getJSONObject(array, i));

			// 更新本地闹钟的ID
			updateLocalAlarmIds(mAlarmList,item);

			// 更新服务器返回的闹钟列表
			bringPool.addPubliser(item.alarmType  ,  item.instnaceId);
		}

		BufferRingFetcher.get().startBuffer(context);
		// 保存Alarm列表
		AppApplication.getInstance().saveAlarmModelList(mAlarmList);
	}
	
	@Override
	public void requestFailed(RequestParams params, String errorStr) {
		
		KeyboardUtils.saveUnUploadAlarm(params);

	}
	
	/**
	 * Every local alarm whose alarmId equals the reply's alarmIdLocal takes the server alarmId;
	 * type "1" stores the instance id on publisher, type "2" on random, and other types only get
	 * the new id.
	 */
	private void updateLocalAlarmIds(List<AlarmModel> mAlarmList, AlarmItemAbridged item) {
		for (AlarmModel alarmLocal : mAlarmList) {
			if (alarmLocal.alarmId.equals(item.alarmIdLocal)) {
				alarmLocal.alarmId = item.alarmId;
				if("1".equals(alarmLocal.alarmType)){
					alarmLocal.publisher.publisherInstance = item.instnaceId;
				}else if("2".equals(alarmLocal.alarmType)){
					alarmLocal.random.randomInstance = item.instnaceId;
				}
			}
		}
	}
}
