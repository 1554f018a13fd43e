/*
 * Runs the first-alarm step of the guide: it fetches a random batch of public rings, shows them
 * three at a time with a radio button and a playable avatar for each, lets the user pick a wake
 * time, and on confirm saves one alarm locally, broadcasts to WakeReceiver and, for a logged-in
 * user, uploads it. A single AlarmModel, alarm, collects every choice, and the radio handlers, the
 * ring dialog callback and the time picker all write into it. Replies to both the ring fetch and
 * the upload arrive through requestFinished or requestFailed, told apart by the operationType
 * stored in the request parameters.
 */
package com.belvara.nvshen.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.fragment.ClockView;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.receiver.WakeReceiver;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.UserLevel;
import unnamed.ChooseSheDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.PrefsUtils;
import unnamed.KeyboardUtils;
import unnamed.Analytics;

public class GuideFirstClockActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, JsonRequestCallback, ChooseSheDialog.OnChooseSheListener {

	/**
	 * Reused for each upload: cleared and refilled with the one alarm, then passed in the request
	 * parameters and read back under "alarmList" when the reply arrives.
	 */
	List<AlarmModel> alarmList = new ArrayList<AlarmModel>();
	/**
	 * The alarm being built; every picker and selection handler writes into it, and onConfirmClick
	 * hands it to addClock.
	 */
	private AlarmModel alarm;

	private Button confirmButton;
	private ImageViewEx avatar1;
	private ImageViewEx avatar2;
	private ImageViewEx avatar3;
	private RadioButton radioSelect1;
	private RadioButton radioSelect2;
	private RadioButton radioSelect3;
	private ChooseSheDialog ringPlayer;
	private View panelVideo;
	private Drawable chooseIcon;
	private Context context;
	/**
	 * Null for the first request; each ring reply stores the server's value here, and
	 * requestRandomRings sends it back.
	 */
	private String randomDigest;
	/**
	 * Index in ringList where the next batch of up to three rings starts. It always moves forward
	 * by 3 and wraps to 0 once it reaches ringCount.
	 */
	int ringOffset = 0;
	/**
	 * Size of ringList after the last ring reply; loadNextRings compares ringOffset with it to
	 * decide how many rings go into the next batch.
	 */
	int ringCount = 0;
	List<RingModel> ringList;
	/**
	 * The batch of up to three rings on screen; index i matches avatar i+1 and radio button i+1,
	 * which playRing, selectRing and onCheckedChanged all rely on.
	 */
	List<RingModel> currentRings;
	private TextView timeText;
	private TextView replaceText;
	private TextView nvshenNameText;
	UserLevel levelView;
	private String giftTutorial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createfirstclock);
		context = this;
		chooseIcon = getResources().getDrawable(R.drawable.rb_right);
		chooseIcon.setBounds(0, 0, chooseIcon.getMinimumWidth(), chooseIcon.getMinimumHeight());
		ringPlayer = new ChooseSheDialog(this, 0, this);
		alarm = new AlarmModel();
		panelVideo = findViewById(R.id.panel_video);
		nvshenNameText = (TextView) findViewById(R.id.nvshen_name);
		levelView = (UserLevel) findViewById(R.id.level);
		timeText = (TextView) findViewById(R.id.time);
		replaceText = (TextView) findViewById(R.id.tv_replace);
		replaceText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.replace) + "</u>"));
		replaceText.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		// Confirm stays disabled with the pressed background until requestFinished receives a
		// non-empty ring array.
		confirmButton.setBackgroundResource(R.drawable.btn_register_pressed);
		confirmButton.setEnabled(false);
		avatar1 = (ImageViewEx) findViewById(R.id.avator1);
		avatar2 = (ImageViewEx) findViewById(R.id.avator2);
		avatar3 = (ImageViewEx) findViewById(R.id.avator3);
		avatar1.setOnClickListener(this);
		avatar2.setOnClickListener(this);
		avatar3.setOnClickListener(this);
		radioSelect1 = (RadioButton) findViewById(R.id.rb_select1);
		radioSelect2 = (RadioButton) findViewById(R.id.rb_select2);
		radioSelect3 = (RadioButton) findViewById(R.id.rb_select3);
		radioSelect1.setOnCheckedChangeListener(this);
		radioSelect2.setOnCheckedChangeListener(this);
		radioSelect3.setOnCheckedChangeListener(this);
		
		if(getIntent()!=null){
			giftTutorial = getIntent().getStringExtra("giftTutorial");
		}

		// Defaults are set before the request, so the time text shows 08:00 while the rings load.
		initDefaults();
		requestRandomRings();
	}

	private void initDefaults() {
		alarm.alarmTime = "08:00";
		timeText.setText("08:00");
		alarm.alarmDelay = "5";
		alarm.alarmVolume = "0.8";
		alarm.alarmRepeat = "1111111";
	}

	private void requestRandomRings() {
		DialogUtils.launchDialogProgress(this);
		RequestParams params = new RequestParams();
		params.put("operationType", "guideRandomPublicRing");
		params.put("randomDigest", randomDigest);
		RequestManager.getInstance().requestPost(params, this);
	}

	/**
	 * Handles replies to both requests. For rings it rebuilds ringList, skipping null items, and
	 * shows the first batch; for an upload it writes each returned id onto the model at the same
	 * index, which expects no more ids than models sent, then updates ClockView if an instance
	 * exists and saves the list in the application.
	 */
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonobject) {
		DialogUtils.cancelDialogProgress();
		String operationType = (String) requestParams.get("operationType");
		if (operationType.equals("guideRandomPublicRing")) { // 随机铃声成功
			randomDigest = JsonUtils.getString(jsonobject, "randomDigest");
			Logger.i_MrFu("randomDigest = " + randomDigest);
			ringList = new ArrayList<RingModel>();
			JSONArray jsonArray = JsonUtils.getJSONArray(jsonobject, "ringList");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectItem = JsonUtils.getJSONObject(jsonArray, i);
					if (jsonObjectItem != null) {
						ringList.add(new RingModel(jsonObjectItem));
					}
				}
				ringCount = ringList.size();
				// Only a non-empty array enables confirm and shows the first batch; an empty or
				// missing array leaves the button disabled and shows a toast.
				confirmButton.setEnabled(true);
				confirmButton.setBackgroundResource(R.drawable.btn_pre_bg);
				loadNextRings();
			} else {
				Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
			}
		} else if (operationType.equals("updateAlarm")) { // 执行提交闹钟成功 
			JSONArray jsonArray = JsonUtils.getJSONArray(jsonobject, "alarmIdList");
			if (jsonArray != null && jsonArray.length() > 0) {
				@SuppressWarnings("unchecked")
				List<AlarmModel> alarmModelList = (List<AlarmModel>) requestParams.get("alarmList");
				for (int i = 0; i < jsonArray.length(); i++) {
					String alarmId = JsonUtils.getString(jsonArray, i);
					alarmModelList.get(i).alarmId = alarmId;
				}
				if (ClockView.instance != null) {
					ClockView.instance.setAlarmList(alarmModelList);
				}
				AppApplication.getInstance().saveAlarmModelList(alarmModelList);
			}
		}
	}

	/**
	 * Shows one avatar and radio button per ring in currentRings and hides the rest. With one ring
	 * that radio is forced on; with two, a check on the now hidden third radio moves to the first.
	 * Sizes 0 and 3 or more share the default branch, where 0 changes no view.
	 */
	private void updateRingViews() {
		if (currentRings != null) {
			Logger.i_MrFu("ringModels = " + currentRings.size());
			switch (currentRings.size()) {
			case 1: // 只显示1张
				avatar1.loadImage(currentRings.get(0).ringCover);
				radioSelect1.setVisibility(View.VISIBLE);
				radioSelect1.setChecked(true);
				radioSelect2.setVisibility(View.GONE);
				radioSelect3.setVisibility(View.GONE);
				avatar1.setVisibility(View.VISIBLE);
				avatar2.setVisibility(View.GONE);
				avatar3.setVisibility(View.GONE);
				break;
			case 2: // 显示1、2张
				avatar1.loadImage(currentRings.get(0).ringCover);
				avatar2.loadImage(currentRings.get(1).ringCover);
				radioSelect1.setVisibility(View.VISIBLE);
				radioSelect2.setVisibility(View.VISIBLE);
				if (radioSelect3.isChecked()) {
					radioSelect1.setChecked(true);
				}
				radioSelect3.setVisibility(View.GONE);
				avatar1.setVisibility(View.VISIBLE);
				avatar2.setVisibility(View.VISIBLE);
				avatar3.setVisibility(View.GONE);
				break;
			default:
				if (currentRings.size() >= 3) {
					avatar1.loadImage(currentRings.get(0).ringCover);
					avatar2.loadImage(currentRings.get(1).ringCover);
					avatar3.loadImage(currentRings.get(2).ringCover);
					radioSelect1.setVisibility(View.VISIBLE);
					radioSelect2.setVisibility(View.VISIBLE);
					radioSelect3.setVisibility(View.VISIBLE);
					avatar1.setVisibility(View.VISIBLE);
					avatar2.setVisibility(View.VISIBLE);
					avatar3.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Any non-empty batch resets the chosen ring to its first entry, whatever radio is
			// checked; the replace case in onClick calls selectRing afterwards to match the
			// checked radio again.
			if (currentRings.size() > 0) {
				alarm.ringComponent = currentRings.get(0);
			}
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String str) {
		DialogUtils.cancelDialogProgress();
		DialogUtils.showShortToast(context, str);
		KeyboardUtils.saveUnUploadAlarm(requestParams); // 保存未提交成功的闹钟
	}

	public void onConfirmClick(View view) {
		// An absent or empty ringList stops confirmation with a toast, since alarm.ringComponent
		// is only ever set from a loaded batch.
		if (ringList == null || (ringList != null && ringList.size() == 0)) {
			DialogUtils.showShortToast(context,getResources().getString(R.string.ring_select_none));
			return;
		}
		// The modify-time event is logged only when the time differs from the 08:00 default set in
		// initDefaults.
		if (alarm.alarmTime.equals("08:00")) {
		} else {
			Analytics.onEvent(this, "ns_e_createcustomring_modifytime");
		}
		addClock(alarm);
		Analytics.onEvent(this, "ns_e_guide_createclock");
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP plus finish ends this guide screen once the main tabs open; isFirst and the
		// giftTutorial value received in onCreate go with it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isFirst", true);
		intent.putExtra("giftTutorial", giftTutorial);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStop() {
		// Finishing on every stop means this activity never stays in the back stack once it is
		// hidden.
		finish();
		super.onStop();
	}

	/**
	 * The switch is set to "yes" before saving, so the stored copy and the uploaded copy both
	 * carry it, and the save is committed before the broadcast to WakeReceiver is sent.
	 */
	public void addClock(AlarmModel alarmModel) {
		PrefsUtils.saveClockAddState(this, true);
		alarmModel.alarmSwitch = "yes";
		saveAlarmModel(alarmModel);
		Intent intent = new Intent(this, WakeReceiver.class);
		sendBroadcast(intent);
		if (AppApplication.getInstance().getLoginUser() != null) {
			uploadAlarm(alarmModel);
		}
	}

	/**
	 * Sends the alarm with the application's alarm list digest; the list object itself travels in
	 * the parameters so requestFinished can attach the returned ids to these same models.
	 */
	private void uploadAlarm(AlarmModel alarmModel) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("operationType", "updateAlarm");
		requestParams.put("alarmListDigest", AppApplication.getInstance().getAlarmListDigest());
		alarmList.clear();
		alarmList.add(alarmModel);
		requestParams.put("alarmList", alarmList);
		RequestManager.getInstance().requestPost(requestParams, this);
	}

	/**
	 * Writes a one-element JSON array built by Gson under the key "alarmList" in the preferences
	 * file named after the package, replacing whatever list was stored; commit writes
	 * synchronously.
	 */
	public void saveAlarmModel(AlarmModel alarmModel) {
		SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		List<AlarmModel> alarmModels = new ArrayList<AlarmModel>();
		alarmModels.add(alarmModel);
		if (alarmModel != null && alarmModels != null && alarmModels.size() > 0) {
			preferences.edit().putString("alarmList", new Gson().toJson(alarmModels)).commit();
		} else {
			preferences.edit().putString("alarmList", "").commit();
		}
	}

	/**
	 * Opens a 24-hour picker starting at the current time. The chosen hour and minute are set on
	 * today's calendar and formatted as HH:mm, so 7 and 5 become "07:05", which goes to both
	 * alarm.alarmTime and timeText.
	 */
	public void onTimeClick(View v) {
		final Calendar calendar = Calendar.getInstance();
		Analytics.onEvent(context, "ns_e_createfirstclock_setgetuptime");
		timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				long l = calendar.getTimeInMillis();

				GregorianCalendar gregorianCalendar = new GregorianCalendar();
				gregorianCalendar.setTime(new Date(l));
				Log.i("GregorianCalendar", gregorianCalendar.getTime().toString());

				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				String timeStr = format.format(l);
				alarm.alarmTime = timeStr;
				timeText.setText(timeStr);
				Log.i("timeStr", timeStr);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		timePickerDialog.show();
	}

	/**
	 * Kept as a field so onKeyDown can tell whether the picker is showing; null until onTimeClick
	 * first runs.
	 */
	TimePickerDialog timePickerDialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed with a toast, so this screen cannot be left that way; only while the
		// time picker shows does the key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (timePickerDialog != null && timePickerDialog.isShowing()) {
				return super.onKeyDown(keyCode, event);
			}
			DialogUtils.showShortToast(context, R.string.back_tips);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// loadNextRings must come before selectRing: the new batch first sets the ring to its
		// first entry, then selectRing picks the entry under the checked radio.
		case R.id.tv_replace:
			loadNextRings();
			selectRing();
			Analytics.onEvent(this, "ns_e_createcustomring_changeachange");
			break;
		// Tapping an avatar plays its ring in the dialog; a choice made there comes back through
		// onChoosseShe with the same index.
		case R.id.avator1:
			Analytics.onEvent(this, "ns_e_createcustomring_thischoose");
			playRing(0);
			break;
		case R.id.avator2:
			Analytics.onEvent(this, "ns_e_createcustomring_thischoose");
			playRing(1);
			break;
		case R.id.avator3:
			Analytics.onEvent(this, "ns_e_createcustomring_thischoose");
			playRing(2);
			break;
		}
	}

	// 选铃声
	private void selectRing() {
		if (radioSelect1.isChecked()) {
			if (currentRings.size() > 0) {
				alarm.ringComponent = currentRings.get(0);
			}
		} else if (radioSelect2.isChecked()) {
			if (currentRings.size() > 1 && currentRings.get(1) != null) {
				alarm.ringComponent = currentRings.get(1);
			}
		} else if (radioSelect3.isChecked()) {
			if (currentRings.size() > 2 && currentRings.get(2) != null) {
				alarm.ringComponent = currentRings.get(2);
			}
		}
	}


	/**
	 * Fills currentRings with the next batch: three rings when at least three remain, otherwise
	 * the one or two left, then advances ringOffset by 3. Once the offset reaches the end it
	 * resets to 0 and recurses, returning early so updateRingViews runs once. With 7 rings: offset
	 * 0 gives rings 0 to 2, offset 3 gives 3 to 5, offset 6 gives ring 6, and offset 9 wraps back
	 * to rings 0 to 2.
	 */
	private void loadNextRings() {
		int size = (ringCount - ringOffset);
		Logger.i_MrFu("allCount=" + ringCount);
		currentRings = new ArrayList<RingModel>();
		// Integer division truncates toward zero, so a size of -1 or -2 also gives 0. The
		// ringCount > ringOffset check keeps those sizes out of the second branch.
		if (((size) / 3) >= 1 && ringCount >= ringOffset) {
			Logger.i_MrFu("if(1) size=" + size + "  count=" + ringOffset);
			currentRings.add(ringList.get(ringOffset));
			currentRings.add(ringList.get(ringOffset + 1));
			currentRings.add(ringList.get(ringOffset + 2));
		} else if (((size / 3) == 0) && ringCount > ringOffset) {
			if ((size % 3) == 2) {
				Logger.i_MrFu("if(2) size=" + size + "  count=" + ringOffset);
				currentRings.add(ringList.get(ringOffset));
				currentRings.add(ringList.get(ringOffset + 1));
			} else if ((size % 3) == 1) {
				Logger.i_MrFu("if(3) size=" + size + "  count=" + ringOffset);
				currentRings.add(ringList.get(ringOffset));
			}
		} else if (ringCount <= ringOffset && ringOffset > 0) {
			Logger.i_MrFu("if(4) size=" + size + "  count=" + ringOffset);
			ringOffset = 0;
			loadNextRings();
			Logger.i_MrFu("if(5) size=" + size + "  count=" + ringOffset);
			return;
		}
		Logger.i_MrFu("if(6) size=" + size + "  count=" + ringOffset);
		updateRingViews();
		ringOffset += 3;
	}

	/**
	 * The position check keeps taps on avatars beyond the batch from reading past currentRings;
	 * the dialog is told the position so its choice callback can report it.
	 */
	private void playRing(int position) {
		if (currentRings != null && currentRings.size() > position) {
			ringPlayer.setPosition(position);
			ringPlayer.play(currentRings.get(position));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rb_select1:
			if (isChecked) {
				if (currentRings != null && currentRings.size() > 0) {
					alarm.ringComponent = currentRings.get(0);
				}
				radioSelect1.setText(getResources().getString(R.string.haschoose));
				radioSelect2.setText(getResources().getString(R.string.choose));
				radioSelect3.setText(getResources().getString(R.string.choose));
				radioSelect1.setCompoundDrawables(chooseIcon, null, null, null);
				radioSelect2.setCompoundDrawables(null, null, null, null);
				radioSelect3.setCompoundDrawables(null, null, null, null);
				radioSelect2.setChecked(false);
				radioSelect3.setChecked(false);
			}
			break;
		case R.id.rb_select2:
			if (isChecked) {
				if (currentRings != null && currentRings.size() > 1) {
					alarm.ringComponent = currentRings.get(1);
				}
				radioSelect1.setText(getResources().getString(R.string.choose));
				radioSelect2.setText(getResources().getString(R.string.haschoose));
				radioSelect3.setText(getResources().getString(R.string.choose));
				radioSelect1.setCompoundDrawables(null, null, null, null);
				radioSelect2.setCompoundDrawables(chooseIcon, null, null, null);
				radioSelect3.setCompoundDrawables(null, null, null, null);
				radioSelect1.setChecked(false);
				radioSelect3.setChecked(false);
			}
			break;
		case R.id.rb_select3:
			if (isChecked) {
				if (currentRings != null && currentRings.size() > 2) {
					alarm.ringComponent = currentRings.get(2);
				}
				radioSelect1.setText(getResources().getString(R.string.choose));
				radioSelect2.setText(getResources().getString(R.string.choose));
				radioSelect3.setText(getResources().getString(R.string.haschoose));
				radioSelect1.setCompoundDrawables(null, null, null, null);
				radioSelect2.setCompoundDrawables(null, null, null, null);
				radioSelect3.setCompoundDrawables(chooseIcon, null, null, null);
				radioSelect1.setChecked(false);
				radioSelect2.setChecked(false);
			}
			break;
		}
	}

	@Override
	public void onChoosseShe(int mPosition) {
		switch (mPosition) {
		case 0:
			radioSelect1.setChecked(true);
			break;
		case 1:
			radioSelect2.setChecked(true);
			break;
		case 2:
			radioSelect3.setChecked(true);
			break;
		}
	}
}
