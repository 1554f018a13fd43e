/*
 * Lets the user create a new alarm or edit an existing one, then hands the result back. onCreate
 * reads the "alarm", "order" and "ringorder" extras and fills the form from the alarm, or fills
 * defaults for a new one. The form has weekday checkboxes, three delay options and a volume bar
 * that is tied live to the system music volume. On confirm, the form values are written into the
 * shared alarm object, one of several device-specific guidance dialogs may be shown, and every
 * path that completes goes through finishWithResult. That method either returns an add/edit result
 * to the caller or adds the alarm to the clock list directly. onDestroy puts the music volume back
 * to its level from onCreate.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.fragment.ClockView;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.OrderModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ClockImageView;
import com.belvara.nvshen.view.UserLevel;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.AppPreferences;
import unnamed.KeyboardUtils;
import unnamed.CacheManager;
import unnamed.StringRequestCallback;
import unnamed.RequestManager;
import unnamed.AgreeListener;
import unnamed.VendorGuideDialog;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.KeyboardUtils2;
import unnamed.DialogUtils;
import unnamed.RootRequestDialog;
import unnamed.BaseDialog;
import unnamed.Analytics;

/**
 * Holds one AlarmModel, alarm, for the whole screen. Every handler reads it or writes it, so it
 * always holds the latest form state.
 */
public class ClockEditActivity extends BaseActivity implements View.OnClickListener, StringRequestCallback{
	
	/**
	 * The seven checkboxes map in order to positions 0 to 6 of the repeat string: Monday first and
	 * Sunday last.
	 */
	private CheckBox cbMonday;
	private CheckBox cbTuesday;
	private CheckBox cbWednesday;
	private CheckBox cbThursday;
	private CheckBox cbFriday;
	private CheckBox cbSaturday;
	private CheckBox cbSunday;
	
	/**
	 * The three delay options act as a radio group by hand. The setDelay methods keep exactly one
	 * of them showing the selected drawable.
	 */
	private TextView tvNone;
	private TextView tv5min;
	private TextView tv10min;
	
	// volume
	private SeekBar volumeSeekBar;
	/**
	 * Shared with the seek bar listener, which changes STREAM_MUSIC while the user drags.
	 */
	public AudioManager audioManager;
	private int maxVolume;
	private int currentVolume;
	private MediaPlayer previewPlayer;
	/**
	 * Music volume as it was when the screen opened. onDestroy restores it, because dragging the
	 * bar changes the real system volume.
	 */
	private int originalVolumeLevel;
	/**
	 * The three original values are captured only when editing, except originalVolume, which is
	 * also set to "0.8" for new alarms. applyFormToAlarm compares against them to decide which
	 * analytics events to send.
	 */
	private String originalRepeat;
	private String originalDelay;
	private String originalVolume;
	
	// delay
	private boolean delayNone;
	private boolean delayFiveMin;
	private boolean delayTenMin;
	
	// form
	private Context context;
	
	private ClockImageView avatarView;
	private TextView timeText;
	private TextView nicknameText;
	private UserLevel userLevel;
	private TextView likesText;
	
	private static final int REQUEST_CODE_RING = 0;
	
	private AlarmModel alarm;
	
	/**
	 * True only when an AlarmModel arrived in the "alarm" extra. originalAlarm is that alarm's
	 * toString, used later to detect an unchanged edit.
	 */
	private boolean isEditing;
	private String originalAlarm;
	
	Drawable radioNormal;
	Drawable radioSelected;
	
	/**
	 * Plays or dismisses a preview of the chosen ring. See onPreviewClick and onBackgroundClick.
	 */
	private BaseDialog ringPlayer;
	/*
	 * 根据指令创建闹铃 弹框  闹钟将按该指令设置
	 */
	private OrderModel order;
	/**
	 * Copy of the "ringorder" extra. It switches finishWithResult to add the alarm to the clock
	 * list and open the main tab, instead of returning a result.
	 */
	private boolean fromRingOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_edit);
		
		context = this;
		
		radioNormal   = getResources().getDrawable(R.drawable.radiobtn_normal);
		radioSelected = getResources().getDrawable(R.drawable.radiobtn_selected);
		// setCompoundDrawables uses each drawable's own bounds, so without these calls the radio
		// icons would be drawn at zero size.
		radioNormal.setBounds(0, 0, radioNormal.getMinimumWidth(), radioNormal.getMinimumHeight());
		radioSelected.setBounds(0, 0, radioSelected.getMinimumWidth(), radioSelected.getMinimumHeight());

		ringPlayer = new BaseDialog(this);
		
		// title
		View back = findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText(R.string.setting_clock);
		
		Button button = (Button)findViewById(R.id.title_button);
		button.setVisibility(View.VISIBLE);
		// The title button shows "delete" and is routed to onDeleteClick through onRightClick.
		button.setText(getString(R.string.delete));
		
		Intent intent = getIntent();
		if (intent != null) {
			
			Serializable alarmExtra = intent.getSerializableExtra("alarm");
			Serializable orderExtra = intent.getSerializableExtra("order");
			fromRingOrder = intent.getBooleanExtra("ringorder", false);
			if (alarmExtra instanceof AlarmModel) {
				alarm = (AlarmModel)alarmExtra;
				// editing
				if (alarm != null) {
					isEditing = true;
					originalAlarm = alarm.toString();
				}
			}
			if(orderExtra instanceof OrderModel){
				order = (OrderModel)orderExtra;
			}

			
		}
		
		// Without a usable "alarm" extra the screen works on a fresh model, and isEditing stays
		// false.
		if (alarm == null) {
			alarm = new AlarmModel();
		}
		// repeat---------------------------------------------------------------------------------------
		cbMonday    = (CheckBox)findViewById(R.id.cb_monday);
		cbTuesday   = (CheckBox)findViewById(R.id.cb_tuesday);
		cbWednesday = (CheckBox)findViewById(R.id.cb_wednesday);
		cbThursday  = (CheckBox)findViewById(R.id.cb_thursday);
		cbFriday    = (CheckBox)findViewById(R.id.cb_friday);
		cbSaturday  = (CheckBox)findViewById(R.id.cb_saturday);
		cbSunday    = (CheckBox)findViewById(R.id.cb_sunday);
		
		// delay---------------------------------------------------------------------------------------
		tvNone = (TextView)findViewById(R.id.tv_none);
		tv5min = (TextView)findViewById(R.id.tv_5min);
		tv10min = (TextView)findViewById(R.id.tv_10min);

		tvNone.setOnClickListener(this);
		tv5min.setOnClickListener(this);
		tv10min.setOnClickListener(this);
		
		// volume--------------------------------------------------------------------------------------
		volumeSeekBar = (SeekBar)findViewById(R.id.seekbar_volume);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setMax(maxVolume);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		originalVolumeLevel = currentVolume;
		// Runs before the listener is attached, so it only moves the bar and does not trigger
		// onProgressChanged.
		volumeSeekBar.setProgress(currentVolume);
		Logger.i("volume", (currentVolume*100/maxVolume)+ " %" + 
										"alarm.alarmVolume:" + alarm.alarmVolume
											);
		// Later setProgress calls in onCreate do reach this listener when the value changes, so
		// they also set the system volume and rewrite alarm.alarmVolume.
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Any earlier preview is stopped and released first, so only one preview player
				// exists at a time.
				if (previewPlayer != null) {
					previewPlayer.stop();
					previewPlayer.reset();
					previewPlayer.release();
					previewPlayer = null;
				}
				
				previewPlayer = MediaPlayer.create(ClockEditActivity.this, R.raw.changevolume);
				previewPlayer.start();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The bar writes straight to the system volume. The value is then read back and
				// pushed to the bar so the bar matches what the system accepted.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volumeSeekBar.setProgress(currentVolume);
				// Volume is stored as a one-digit fraction string. For example, with maxVolume 15
				// and currentVolume 12: 12*10/15 = 8, so "0.8". Only full volume gives 10, which
				// is stored as "1.0" instead of "0.10".
				int voice = currentVolume*10/maxVolume;
				if(voice != 10){
					alarm.alarmVolume = "0."+voice;
				}else{
					alarm.alarmVolume = "1.0";
				}
				Logger.i("volume", "alarm.alarmVolume:" + alarm.alarmVolume + " " +
						"currentVolume:" + currentVolume + " " +
						"maxVolume:" + maxVolume + " " +
						"change after: " + (currentVolume*10/maxVolume)+ " %");
			}
		});
		
		// info-------------------------------------------------------------------------------------------------
		
		timeText = (TextView)findViewById(R.id.time);
		avatarView  = (ClockImageView)findViewById(R.id.avatar);
		avatarView.setCorner(true);	
		nicknameText = (TextView)findViewById(R.id.nickname);
		userLevel = (UserLevel)findViewById(R.id.user_level);
		likesText = (TextView)findViewById(R.id.likes);
		// For a new alarm the likes line stays hidden until a ring comes from an order or from the
		// ring picker.
		likesText.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		
		// when edit mode
		if (isEditing) {
			
			// show ring info
			if (alarm.ringComponent != null) {
			
				avatarView.loadImage(alarm.ringComponent.ringCover);
				nicknameText.setText(alarm.ringComponent.ringGeneratorNick);
				userLevel.setLevel(alarm.ringComponent.ringGeneratorLevel);
				
				likesText.setText(alarm.ringComponent.likes);
				likesText.setVisibility(View.VISIBLE);
			}
			
			// alarm time
			if (!TextUtils.isEmpty(alarm.alarmTime) && alarm.alarmTime.length() >= 5) {
				// Shows only the first five characters, the HH:mm part, of the stored time.
				timeText.setText(alarm.alarmTime.substring(0,5));
			} 
			
			// repeat
			originalRepeat = alarm.alarmRepeat;
			// setRepeatDays only ticks boxes. Boxes start in their layout state and are never
			// unticked here.
			setRepeatDays(alarm.alarmRepeat);
			
			// delay
			Logger.i("alarmDelay", "alarmDelay: " + alarm.alarmDelay);
			originalDelay = alarm.alarmDelay;
			// Delay strings are "" for none, "5" or "10". Any other value leaves all three flags
			// false, which later saves as "".
			if ("".equals(alarm.alarmDelay)) {
				setDelayNone();
			} else if ("5".equals(alarm.alarmDelay)) {
				setDelayFiveMin();
			} else if ("10".equals(alarm.alarmDelay)) {
				setDelayTenMin();
			}
			
			// volume
			originalVolume = alarm.alarmVolume;
			int volumeProgress = 0;
			if (!TextUtils.isEmpty(alarm.alarmVolume)) {
				if ("1.0".equals(alarm.alarmVolume)) {
					volumeProgress = maxVolume;
				} else {
					// Reverses the fraction format: "0.8" with maxVolume 15 gives substring "8",
					// so 8*15/10 = 12. This expects exactly the "0.N" or "1.0" shape written by
					// the listener above.
					volumeProgress = Integer.parseInt(alarm.alarmVolume.substring(2)) * maxVolume / 10;
				}
			}
			volumeSeekBar.setProgress(volumeProgress);
			
			//如果是通过指令创建闹钟
			boolean isRingOrder = getIntent().getBooleanExtra("ringorder", false);
			if(isRingOrder){
				volumeSeekBar.setProgress(80*maxVolume/100);
				originalVolume = "0.8";
				alarm.alarmVolume = "0.8";
				alarm.alarmRepeat = "1111100";
				checkWeekdays();
			}
			
		} else { // when not edit mode
			
			// default alarm time is current time
			Calendar calendar = Calendar.getInstance();
			long time = calendar.getTimeInMillis();
			GregorianCalendar cal = new GregorianCalendar();
		    cal.setTime(new Date(time));
		    SimpleDateFormat format0 = new SimpleDateFormat("HH:mm");
			String timeStr = format0.format(time);
			alarm.alarmTime = timeStr;
			timeText.setText(timeStr);
			
			// default volume is 80%
			volumeSeekBar.setProgress(80*maxVolume/100);
			originalVolume = "0.8";
			alarm.alarmVolume = "0.8";
			
			// default repeat is Mon-Fri
			alarm.alarmRepeat = "1111100";
			setRepeatDays(alarm.alarmRepeat);
			
			// default delay is 5min
			setDelayFiveMin();
			
		}
		
		
		// An order's ring replaces any ring from the edited alarm, both on screen and in
		// alarm.ringComponent.
		if(order != null && order.ring != null){
			avatarView.loadImage(order.ring.ringGeneratorIcon);
			nicknameText.setText(order.ring.ringGeneratorNick);
			userLevel.setLevel(order.ring.ringGeneratorLevel);
			
			likesText.setText(order.ring.likes);
			likesText.setVisibility(View.VISIBLE);
			alarm.ringComponent = order.ring;
		}
		
		Logger.i("--", "alarm.alarmVolume " + alarm.alarmVolume + "---" + alarm.alarmTime);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the preview player and restores the music volume saved in onCreate. Without
		// this, a volume change made while dragging the bar would remain after leaving the screen.
		if (previewPlayer != null) {
			previewPlayer.stop();
			previewPlayer.release();
			previewPlayer = null;
		}
		
		// reset to original volume
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolumeLevel, 0);
	}
	
	/**
	 * Updates the flag that buildDelayString reads and the radio look together, so the saved value
	 * matches what the screen shows.
	 */
	private void setDelayNone() {
		delayNone     = true;
		delayFiveMin  = false;
		delayTenMin   = false;
		
		tvNone.setCompoundDrawables(radioSelected, null, null, null);
		tv5min.setCompoundDrawables(radioNormal, null, null, null);
		tv10min.setCompoundDrawables(radioNormal, null, null, null);
		
		tvNone.setTextColor(getResources().getColor(R.color.clockedit_tv_press));
		tv5min.setTextColor(getResources().getColor(R.color.clockedit_tv_normal));
		tv10min.setTextColor(getResources().getColor(R.color.clockedit_tv_normal));
	}
	
	private void setDelayFiveMin() {
		delayNone     = false;
		delayFiveMin  = true;
		delayTenMin   = false;
		
		tvNone.setCompoundDrawables(radioNormal, null, null, null);
		tv5min.setCompoundDrawables(radioSelected, null, null, null);
		tv10min.setCompoundDrawables(radioNormal, null, null, null);
		
		tvNone.setTextColor(getResources().getColor(R.color.clockedit_tv_normal));
		tv5min.setTextColor(getResources().getColor(R.color.clockedit_tv_press));
		tv10min.setTextColor(getResources().getColor(R.color.clockedit_tv_normal));
	}
	
	private void setDelayTenMin() {
		delayNone     = false;
		delayFiveMin  = false;
		delayTenMin   = true;
		
		tvNone.setCompoundDrawables(radioNormal, null, null, null);
		tv5min.setCompoundDrawables(radioNormal, null, null, null);
		tv10min.setCompoundDrawables(radioSelected, null, null, null);
		
		tvNone.setTextColor(getResources().getColor(R.color.clockedit_tv_normal));
		tv5min.setTextColor(getResources().getColor(R.color.clockedit_tv_normal));
		tv10min.setTextColor(getResources().getColor(R.color.clockedit_tv_press));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_none:
			setDelayNone();
			break;
		case R.id.tv_5min:
			setDelayFiveMin();
			break;
		case R.id.tv_10min:
			setDelayTenMin();
			break;
		}
	}
	
	@Override
	public void onRightClick(View view) {
		onDeleteClick(view);
	}
	
	/**
	 * With no ring chosen yet, a preview tap opens the ring picker instead.
	 */
	public void onPreviewClick(View view) {
		if (alarm.ringComponent == null) {
			onRingSelectClick(view);
		} else {
			ringPlayer.play(alarm.ringComponent);
		}
	}
	
	public void onBackgroundClick(View view) {
		ringPlayer.dismiss();
	}

	/**
	 * Only ticks Monday to Friday. It never clears any box.
	 */
	private void checkWeekdays() {
		cbMonday.setChecked(true);
		cbTuesday.setChecked(true);
		cbWednesday.setChecked(true);
		cbThursday.setChecked(true);
		cbFriday.setChecked(true);
	}

	private void setRepeatDays(String repeat) {
		
		// Anything other than exactly seven characters is ignored and leaves the boxes unchanged.
		// For example, "1111100" ticks Monday to Friday.
		if (TextUtils.isEmpty(repeat) || repeat.length() != 7) return;
		
		if (repeat.charAt(0) == '1') {
			cbMonday.setChecked(true);
		}
		
		if (repeat.charAt(1) == '1') {
			cbTuesday.setChecked(true);
		}
		
		if (repeat.charAt(2) == '1') {
			cbWednesday.setChecked(true);
		}
		
		if (repeat.charAt(3) == '1') {
			cbThursday.setChecked(true);
		}
		
		if (repeat.charAt(4) == '1') {
			cbFriday.setChecked(true);
		}
		
		if (repeat.charAt(5) == '1') {
			cbSaturday.setChecked(true);
		}
		
		if (repeat.charAt(6) == '1') {
			cbSunday.setChecked(true);
		}
	}

	
	/**
	 * Type "0" is set on every confirm. The form is then copied into the alarm before any dialog,
	 * so every later path sees the final values.
	 */
	public void onConfirmClick(View view) {
		
		alarm.alarmType = "0";
		
		applyFormToAlarm();
		
		// Once the remind flag is saved, all device guidance dialogs are skipped.
		if(AppPreferences.getAlarmToRemind(context)){
			finishWithResult(view);
			return;
		}

		// The root check comes first. The vendor checks apply only to devices that are not rooted,
		// and any other device gets the generic warning dialog.
		if (KeyboardUtils.isRooted()) {
			confirmWithRootCheck(view);
		} else if (KeyboardUtils2.isMIUI()) { // 小米
			confirmWithVendorDialog(view, VendorGuideDialog.Vendor.MIUI);
		} else if (KeyboardUtils2.isHuawei()) { // 华为
			confirmWithVendorDialog(view, VendorGuideDialog.Vendor.HUAWEI);
		} else if (KeyboardUtils2.isVIVO()) { // VIVO
			confirmWithVendorDialog(view, VendorGuideDialog.Vendor.VIVO);
		} else if (KeyboardUtils2.isMeizu()) { // 魅族
			confirmWithVendorDialog(view, VendorGuideDialog.Vendor.MEIZU);
		} else {
			showWarningDialog(view);
		}
	}
	
	/**
	 * The root dialog appears only if no root info is stored, the guard check fails and the guard
	 * apk file is absent. Agreeing also saves the remind flag, so the dialogs stop; refusing just
	 * finishes.
	 */
	private void confirmWithRootCheck(final View view) {
		// 未root
		if (!AppPreferences.getRootInfo(this) && !KeyboardUtils.isInstallGuard() && !new File("/system/app/guard.apk").exists()) { 
			RootRequestDialog dialog = new RootRequestDialog(this); 
			dialog.setRootCallback(new AgreeListener() { 
				@Override
				public void onAgree() { 
					finishWithResult(view);
					AppPreferences.saveAlarmToRemind(context, true); 
				} 
				@Override
				public void onRefuse() { 
					finishWithResult(view); 
				} 
			}); 
			dialog.show();
		} else { // 已root
			finishWithResult(view); 
		} 
	}
	
	/**
	 * Only OnKnow continues. onSetting is empty, so that choice neither saves the flag nor
	 * finishes the screen.
	 */
	private void confirmWithVendorDialog(final View view, VendorGuideDialog.Vendor type) {
		VendorGuideDialog dialog = new VendorGuideDialog(context, type);
		dialog.show(new VendorGuideDialog.GuideListener() {
			@Override
			public void onSetting() {
			}
			@Override
			public void OnKnow() {
				AppPreferences.saveAlarmToRemind(context, true);
				finishWithResult(view);
			}
		});
	}
	
	private void showWarningDialog(final View view){
		
		int[] imgIds = new int[]{
				R.drawable.mobileclose, 
				R.drawable.appclose
		};
		
		String [] txtStrings = new String[]{
				getResources().getString(R.string.mobileclosestring),
				getResources().getString(R.string.appclosestring)
		};
		
		
		// Both listeners finish the screen. Only the second one also saves the remind flag, which
		// suppresses these dialogs on later confirms.
		DialogUtils.showAlertDialogForIconDialog(context,
				imgIds,
				txtStrings,
				getResources().getString(R.string.warmreminder),
				getResources().getString(R.string.iknow),
				getResources().getString(R.string.nolongerremind),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWithResult(view);
					}
				},
				
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppPreferences.saveAlarmToRemind(context, true);
						finishWithResult(view);
					}
				});
	}
	
	/**
	 * Without an order, a ring is required: the method shows a toast and returns, and the screen
	 * stays open.
	 */
	private void finishWithResult(View view){
		
		if (order == null) {
			if (alarm.ringComponent == null) { // 需要选择铃声
				DialogUtils.showShortToast(this, R.string.ring_select_none);
				
				return;
			} else { // 剩余情况可跳过回到闹钟列表
				if(!fromRingOrder){
					// Relies on the alarm's toString. If it matches the string captured in
					// onCreate, the screen closes as a back press, with no result and no toast.
					if (isEditing && originalAlarm.equals(alarm.toString())) {
						onBackClick(view);
						return;
					}
					
					
					Intent intent = new Intent(this, ClockActivity.class);
					
					intent.putExtra("alarm", alarm);
					if (!isEditing) {
						// Type codes returned to the caller: 0 for add, 1 for edit. onDeleteClick
						// uses 2 for delete.
						intent.putExtra("type", 0); // add
					} else {
						intent.putExtra("type", 1); // edit
					}
					setResult(Activity.RESULT_OK, intent);
				}else{
					// The ring-order path does not return a result. It adds the alarm to the clock
					// list only if a ClockView instance exists, then brings up the main tab 0 with
					// CLEAR_TOP.
					if(ClockView.instance != null){
						ClockView.instance.addClock(alarm); // add clock list
					}
					
					Intent intent = new Intent(this, MainTabActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("tab", 0);
					startActivity(intent);
				}
			}
		}else{
			if(ClockView.instance != null){
				ClockView.instance.addClock(alarm); // add clock list
			}
		}
		
		// Reached on every path that saves. Gender "f" (case-insensitive) selects "she" and
		// anything else selects "he", and the word is filled into the confirm toast.
		String pronoun = "f".equalsIgnoreCase(alarm.ringComponent.ringGeneratorGender) ? getString(R.string.she) : getString(R.string.he);
		String tips = getString(R.string.clock_confirm_toast);
		
		Toast.makeText(this, String.format(tips, pronoun), Toast.LENGTH_SHORT).show();
		
		finish();
		
	}

	/**
	 * Builds repeat and delay from the controls. Volume and time are already kept current by their
	 * own listeners.
	 */
	private void applyFormToAlarm() {
		alarm.alarmRepeat = buildRepeatString();
		alarm.alarmDelay = buildDelayString();
		
		// An event fires only when an original value was recorded and has changed. For new alarms
		// only originalVolume is set, so repeat and delay events cannot fire.
		if(!StringUtils.isNull(originalRepeat) && !originalRepeat.equals(alarm.alarmRepeat)){
			Analytics.onEvent(this, "ns_e_clockEdit_setRepeat_c");
		}
		
		if(!StringUtils.isNull(originalDelay) && !originalDelay.equals(alarm.alarmDelay)){
			Analytics.onEvent(this, "ns_e_clockEdit_setSleep_c");
		}
		
		if(!StringUtils.isNull(originalVolume) && !originalVolume.equals(alarm.alarmVolume)){
			Analytics.onEvent(this, "ns_e_clockEdit_setVolume_c");
		}

		
	}
	
	/**
	 * Produces seven characters, Monday first, with '1' for each checked box. For example, Mon-Fri
	 * checked gives "1111100", the same format setRepeatDays reads.
	 */
	private String buildRepeatString() {
		String str = "";
		if (cbMonday.isChecked()) {
			str += "1";
		} else {
			str += "0";
		}
		
		if (cbTuesday.isChecked()) {
			str += "1";
		} else {
			str += "0";
		}
		
		if (cbWednesday.isChecked()) {
			str += "1";
		} else {
			str += "0";
		}
		
		if (cbThursday.isChecked()) {
			str += "1";
		} else {
			str += "0";
		}
		
		if (cbFriday.isChecked()) {
			str += "1";
		} else {
			str += "0";
		}
		
		if (cbSaturday.isChecked()) {
			str += "1";
		} else {
			str += "0";
		}
		
		if (cbSunday.isChecked()) {
			str += "1";
		} else {
			str += "0";
		}
		
		return str;
	}
	
	private String buildDelayString() {
		// Checks none first, then five, then ten. If no flag is set, for example after an unknown
		// stored delay, the result is "".
		return delayNone ? "" : (delayFiveMin ?  "5" : (delayTenMin ? "10" : ""));
	}

	public void onDeleteClick(View view) { 
		// A new alarm has nothing to delete, so the screen just closes with no result. When
		// editing, the alarm is returned with type 2.
		if (!isEditing) { 
			finish(); 
		} else { 
			Intent intent = new Intent(this, ClockActivity.class);
			intent.putExtra("alarm", alarm); 
			intent.putExtra("type", 2);
			setResult(Activity.RESULT_OK, intent); 
			finish(); 
			
			Analytics.onEvent(this, "ns_e_alarmdel_c");
		} 
	}
	
	/**
	 * The current ring is passed along when there is one. The choice comes back in
	 * onActivityResult under REQUEST_CODE_RING.
	 */
	public void onRingSelectClick(View view) {
		
		Intent intent = new Intent(this, ClockRingsActivity.class);
		if (alarm.ringComponent != null) {
			intent.putExtra("ring", alarm.ringComponent);
		}
		startActivityForResult(intent, REQUEST_CODE_RING);
	}

	public void onTimeClick(View view) {
		
		final Calendar calendar = Calendar.getInstance();
		// Only when editing does the picker start at the stored time: "07:30" gives hour 7 and
		// minute 30. For a new alarm it always opens at the current time, even after a time was
		// already picked.
		if (isEditing && !TextUtils.isEmpty(alarm.alarmTime) && alarm.alarmTime.length() >= 5) {
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.alarmTime.substring(0,2)));
			calendar.set(Calendar.MINUTE, Integer.parseInt(alarm.alarmTime.substring(3,5)));
		}
		
		TimePickerDialog timerPicker = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						
						long time = calendar.getTimeInMillis();
						GregorianCalendar cal = new GregorianCalendar();
					    cal.setTime(new Date(time));
					    
					    Logger.i("GregorianCalendar", cal.getTime().toString());
					    // Formats in 24-hour HH:mm, so hour 7 and minute 5 become "07:05". This
					    // matches the format onCreate and the parsing above expect.
					    SimpleDateFormat format0 = new SimpleDateFormat("HH:mm");
						String timeStr = format0.format(time);
						alarm.alarmTime = timeStr;
						timeText.setText(timeStr);
						
						Logger.i("timeStr", timeStr);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		
		timerPicker.show();
		
		Analytics.onEvent(this, "ns_e_clockEdit_setTime_c");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_RING) {
			if (data != null) {
				Serializable ringExtra = data.getSerializableExtra("ring");
				
				// A returned ring replaces the alarm's ring and the shown info. If the ring's URL
				// has no cache path yet, a download is requested with this activity as the
				// callback.
				if (ringExtra instanceof RingModel) {
					RingModel ring = (RingModel) ringExtra;
					alarm.ringComponent = ring;
					avatarView.loadImage(alarm.ringComponent.ringCover);
					nicknameText.setText(alarm.ringComponent.ringGeneratorNick);
					userLevel.setLevel((alarm.ringComponent.ringGeneratorLevel));
					
					likesText.setText(alarm.ringComponent.likes);
					likesText.setVisibility(View.VISIBLE);
										
					if(!TextUtils.isEmpty(ring.ringUrl)){
						String pathName = CacheManager.cachePathForKey(ring.ringUrl);
						if (TextUtils.isEmpty(pathName)) {
							RequestManager.getInstance().requestGet(ring.ringUrl, this);
						}
					}
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Both callbacks are empty, so the download result does not change anything on this screen.
	 */
	@Override
	public void requestFinished(String url, String pathName) {
		
	}

	@Override
	public void requestFailed(String url, String errorStr) {
		
	}
}
