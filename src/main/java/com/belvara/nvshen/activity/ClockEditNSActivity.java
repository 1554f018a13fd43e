/*
 * Edits one alarm clock. If an alarm arrives as the "alarm" extra, it is shown for editing.
 * Otherwise a new alarm is set up: the first five week boxes are checked, a 5-minute delay is
 * selected and the optional "userProfile" extra becomes its publisher. While editing, the alarm
 * lives in the widgets (time text, week checkboxes, selected delay, volume bar), and saveAndFinish
 * copies them back into the alarm field. onConfirmClick may first show a root, vendor or close-tip
 * dialog, whose accept or acknowledge callbacks call saveAndFinish. Subclasses reshape the screen
 * by overriding loadUserProfile, bindPublisher, getAlarmType and showConfirmToast.
 */
package com.belvara.nvshen.activity;

import android.app.Service;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.fragment.ClockView;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.UserLevel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.KeyboardUtils;
import unnamed.AgreeListener;
import unnamed.VendorGuideDialog;
import unnamed.StringUtils;
import unnamed.KeyboardUtils2;
import unnamed.DialogUtils;
import unnamed.ProfileCardDialog;
import unnamed.RootRequestDialog;
import unnamed.Analytics;

public class ClockEditNSActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Opens a ProfileCardDialog for the profile captured at construction; a new instance is
	 * attached each time profile data is bound to the card.
	 */
	class ProfileClickListener implements View.OnClickListener {
		private UserProfileItemNvShen profile;
		ProfileClickListener(UserProfileItemNvShen profile){
			this.profile = profile;
		}
		@Override
		public void onClick(View v) {
			ProfileCardDialog dialog = new ProfileCardDialog(ClockEditNSActivity.this);
			dialog.play(profile);
		}
	}
	/**
	 * Maps title-bar buttons to actions: CANCEL closes with no result, DELETE hands the current
	 * alarm back to ClockActivity with "type" 2, and DEFAULT does nothing.
	 */
	class ButtonClickListener implements View.OnClickListener {
		private ButtonAction action;
		ButtonClickListener(ButtonAction type){
			action = type;
		}
		@Override
		public void onClick(View v) {
			switch (action) {
			case CANCEL:
				finish();
				break;
			case DELETE:
				Intent intent = new Intent(ClockEditNSActivity.this, ClockActivity.class);
				intent.putExtra("alarm", getAlarm());
				intent.putExtra("type", 2);
				setResult(RESULT_OK, intent);
				finish();
				break;	
			default:
				break;
			}
		}
	}
	enum ButtonAction { DEFAULT, CANCEL, DELETE}
	
	/**
	 * Widgets looked up once by initViews; protected so subclasses can restyle the profile card.
	 */
	class ViewHolder {
		View backView;
		ImageViewEx avatar;
		View playIcon;
		TextView nickname;
		UserLevel userLevel;
		TextView wakeupCount;
		Button titleButton;
		TextView timeView;
		ViewGroup weekGroup;
		ViewGroup delayGroup;
		SeekBar volumeBar;
		ViewGroup profileLayout;
	}
	protected ViewHolder views = new ViewHolder();
	private MediaPlayer mediaPlayer;
	/**
	 * Starts as an empty model and is replaced by the "alarm" extra when editing; saveAndFinish
	 * writes the widget values into whichever instance it holds.
	 */
	private AlarmModel alarm = new AlarmModel();
	/**
	 * True only when no "alarm" extra arrived; saveAndFinish uses it to choose between adding the
	 * clock and returning a result.
	 */
	private boolean isNewAlarm = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_edit_rd);
		// initViews must run first because initData writes into the widgets it looks up.
		initViews();
		initData();
	}

	private void initViews() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.setting_clock);
		views.backView = findViewById(R.id.title_back);
		views.profileLayout = (ViewGroup) findViewById(R.id.userprofile);
		views.avatar = (ImageViewEx) findViewById(R.id.avatar);
		views.playIcon = findViewById(R.id.playicon);
		views.nickname = (TextView) findViewById(R.id.nickname);
		views.userLevel = (UserLevel) findViewById(R.id.user_level);
		views.wakeupCount = (TextView) findViewById(R.id.wakupcount);
		views.titleButton = (Button) findViewById(R.id.title_button);
		views.timeView= (TextView) findViewById(R.id.time);
		views.weekGroup = (ViewGroup) findViewById(R.id.week);
		views.delayGroup = (ViewGroup) findViewById(R.id.delayCollection);
		// Every child of the delay group is routed to onClick, which picks the delay by the
		// clicked view's id.
		for (int i = 0; i < views.delayGroup.getChildCount(); i++) {
			View tv = views.delayGroup.getChildAt(i);
			tv.setOnClickListener(this);
		}
		views.volumeBar = (SeekBar) findViewById(R.id.seekbar);
		views.volumeBar.setOnSeekBarChangeListener(volumeListener);
		
		// Back always cancels; the title button gets its role later, either Cancel for a new alarm
		// with a profile or Delete for an existing alarm.
		views.backView.setOnClickListener(new ButtonClickListener(ButtonAction.CANCEL));
	}

	private void initData() {
		// Runs before binding so that bindAlarm's saved volume and time overwrite these defaults.
		initVolume();
		AlarmModel alarm = (AlarmModel) getIntent().getSerializableExtra("alarm");
		if (alarm != null) {
			this.alarm = alarm;
			bindAlarm(getAlarm());
		}
		else {
			selectDefaultRepeat();
			selectDelay(R.id.tv_5min);
			isNewAlarm = true;
			loadUserProfile();
		}
	}
	protected AlarmModel getAlarm() {
		return alarm;
	}
	/**
	 * Sets the bar's range to the music stream maximum and forces the system music volume to 80%
	 * of it, truncated (a maximum of 15 gives 12). The bar then shows the level the system
	 * reports, and the time view shows the current HH:mm.
	 */
	private void initVolume() {
		AudioManager audioManage = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		int maxVolume = audioManage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		views.volumeBar.setMax(maxVolume);
		audioManage.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume*0.8), 0);
		int volume = audioManage.getStreamVolume( AudioManager.STREAM_MUSIC );
		views.volumeBar.setProgress(volume);

		// 初始化时间
		views.timeView.setText(getCurrentTime());
	}
	/**
	 * For a new alarm, reads the "userProfile" extra. If present, it fills the profile card, turns
	 * the title button into Cancel and stores the profile as the alarm's publisher, which the
	 * confirm toast later reads. Without the extra the card stays as laid out.
	 */
	protected void loadUserProfile() {
		//设置用户信息
		UserProfileItemNvShen userProfile = (UserProfileItemNvShen) getIntent().getSerializableExtra("userProfile");
		if (userProfile != null) {
			views.titleButton.setText(R.string.cancel);
			views.titleButton.setVisibility(View.VISIBLE);
			views.titleButton.setOnClickListener(new ButtonClickListener(ButtonAction.CANCEL));
			views.profileLayout.setOnClickListener(new ProfileClickListener(userProfile));
				
			//头像
			views.avatar.loadImage(userProfile.avatar);
			//昵称
			views.nickname.setText(userProfile.nick);
			//等级
			views.userLevel.setLevel(userProfile.level);
			//唤醒次数
			String wakeupcount = getResources().getString(R.string.search_wakeup);
			// search_wakeup is a format pattern that receives wakeupNo.
			wakeupcount = String.format(wakeupcount, userProfile.wakeupNo);
			views.wakeupCount.setText(wakeupcount);
			
			getAlarm().publisher.userProfile = userProfile;
			updateAudioIcon(userProfile);
		}
	}
	private void bindAlarm(AlarmModel alarm) {
		//时间设置
		String time = alarm.alarmTime;
		// Stored times are cut to their first five characters, so "07:30:00" becomes "07:30"; null
		// or shorter values fall back to the current time.
		if(time != null && time.length() >= 5){
			time = time.substring(0,5);
		}
		else {
			time = getCurrentTime();
		}
		views.timeView.setText(time);
		
		//延时设置
		if ("5".equals(alarm.alarmDelay)) {
			// Delay "5" or "10" selects the matching chip; any other value, null included, selects
			// tv_none.
			selectDelay(R.id.tv_5min);
		}
		else if ("10".equals(alarm.alarmDelay)) {
			selectDelay(R.id.tv_10min);
		}
		else {
			selectDelay(R.id.tv_none);
		}

		//音量设置
		int maxVolume = ((AudioManager)getSystemService(Service.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The saved volume is a fraction of the maximum, with 0.8 as the fallback; "0.5" with a
		// maximum of 15 gives progress 7.
		float volumeScale = StringUtils.toFloat(alarm.alarmVolume, 0.8F);
		views.volumeBar.setProgress((int) (maxVolume * volumeScale));
		
		//重复时间
		String repeat = alarm.alarmRepeat;
		// Each character maps to the week checkbox at the same index, where '1' checks and
		// anything else unchecks. Boxes past the string's length keep their current state.
		for (int i = 0; i < repeat.length(); i++) {
			CheckBox cb = (CheckBox) views.weekGroup.getChildAt(i);
			if(repeat.charAt(i) == '1'){
				cb.setChecked(true);
			}else{
				cb.setChecked(false);
			}
		}
		
		//删除按钮
		views.titleButton.setText(R.string.delete);
		// An existing alarm gets a Delete title button instead of Cancel.
		views.titleButton.setVisibility(View.VISIBLE);
		views.titleButton.setOnClickListener(new ButtonClickListener(ButtonAction.DELETE));
		views.backView.setVisibility(View.VISIBLE);
		
		bindPublisher(getAlarm());
	}
	/**
	 * Fills the profile card from the alarm's saved publisher profile and leaves it as laid out
	 * when none was saved.
	 */
	protected void bindPublisher(AlarmModel alarm) {
		if (alarm.publisher.userProfile != null) {
			views.avatar.loadImage(alarm.publisher.userProfile.avatar);
			views.nickname.setText(alarm.publisher.userProfile.nick);
			views.userLevel.setLevel(alarm.publisher.userProfile.level);
			//唤醒次数
			String wakeupcount = getResources().getString(R.string.search_wakeup);
			wakeupcount = String.format(wakeupcount, alarm.publisher.userProfile.wakeupNo);
			views.wakeupCount.setText(wakeupcount);
			views.profileLayout.setOnClickListener(new ProfileClickListener(alarm.publisher.userProfile));
			updateAudioIcon(alarm.publisher.userProfile);
		}
	}
	/**
	 * The play icon shows when either an audio or a video intro is present, and stays invisible
	 * but keeps its space when StringUtils.isNull holds for both.
	 */
	private void updateAudioIcon(UserProfileItemNvShen profile) {
		if (StringUtils.isNull(profile.audioIntro) && StringUtils.isNull(profile.videoIntro)) {
			views.playIcon.setVisibility(View.INVISIBLE);
		}
		else {
			views.playIcon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Checks week group children 0 to 4; the remaining boxes keep their layout state.
	 */
	private void selectDefaultRepeat() {
		for (int i = 0; i < 5; i++) {
			CheckBox cb = (CheckBox) views.weekGroup.getChildAt(i);
			cb.setChecked(true);
		}
	}
	/**
	 * Seeds a 24-hour TimePickerDialog from the time text, taking the hour from characters 0–1 and
	 * the minute from 3–4 ("07:30" gives 7 and 30). On set, the chosen hour and minute are
	 * formatted back to HH:mm in the time view, which saveAndFinish stores as alarmTime.
	 */
	public void onTimeClick(View v) {
		final Calendar calendar = Calendar.getInstance();

		String time = views.timeView.getText().toString();
		if (TextUtils.isEmpty(time) == false && time.length() >= 5) {
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0,2)));
			calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(3,5)));
		}
		TimePickerDialog timerPicker = new TimePickerDialog(
				this, 
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						long time = calendar.getTimeInMillis();
						GregorianCalendar cal = new GregorianCalendar();
						cal.setTime(new Date(time));
						SimpleDateFormat format0=new SimpleDateFormat("HH:mm");
						String timeStr = format0.format(time);
						views.timeView.setText(timeStr);
					}
				},
				calendar.get(Calendar.HOUR_OF_DAY), 
				calendar.get(Calendar.MINUTE), 
				true);
		timerPicker.show();

		Analytics.onEvent(this,"ns_e_clockEdit_setTime_c");
	}

	
	/**
	 * While dragging, the progress is written straight to the system music volume and the bar is
	 * set to the level the system accepted. On release, any previous player is released and the
	 * changevolume sample is played at the new level.
	 */
	SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			AudioManager audioManage = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
	        audioManage.setStreamVolume( AudioManager.STREAM_MUSIC, progress, 0 );
	        int volume = audioManage.getStreamVolume( AudioManager.STREAM_MUSIC );
	        views.volumeBar.setProgress(volume);
		}
	
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(mediaPlayer!=null){
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = MediaPlayer.create(ClockEditNSActivity.this,R.raw.changevolume);
			mediaPlayer.start();
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_none:
		case R.id.tv_5min:
		case R.id.tv_10min:
			selectDelay(v.getId());
			break;
		default:
			break;
		}
	}
	/**
	 * Selects only the child whose id matches and clears the others; getDelayString later reads
	 * the selected child's content description. Each child is cast to TextView.
	 */
	private void selectDelay(int id) {
		ViewGroup group = views.delayGroup;
		for (int i = 0; i < group.getChildCount(); i++) {
			TextView tv = (TextView) group.getChildAt(i);
			tv.setSelected(tv.getId() == id);
		}
	}
	/**
	 * Stored as alarmType on save; the random-ring subclass returns "2".
	 */
	protected String getAlarmType() {
		return "1";
	}
	/**
	 * If the remind flag is already saved, the alarm is saved at once. Otherwise one reminder is
	 * chosen: the root check first, then each vendor check in turn, and finally the generic close
	 * tip.
	 */
	public void onConfirmClick(View v) {
		if (AppPreferences.getAlarmToRemind(this)) {
			saveAndFinish();
			return;
		}
		if(KeyboardUtils.isRooted()){
			confirmRootPermission(v);
		}
		else if(KeyboardUtils2.isMIUI()){
			showRomReminder(v, VendorGuideDialog.Vendor.MIUI);
		}
		else if(KeyboardUtils2.isHuawei()){
			showRomReminder(v, VendorGuideDialog.Vendor.HUAWEI);
		}
		else if(KeyboardUtils2.isVIVO()){
			showRomReminder(v, VendorGuideDialog.Vendor.VIVO);
		}
		else if(KeyboardUtils2.isMeizu()){
			showRomReminder(v, VendorGuideDialog.Vendor.MEIZU);
		}
		else {
			showCloseTipDialog(v);
		}
	}
	
	/**
	 * Saves at once when root info was recorded, the guard app is reported installed or the
	 * guard.apk file exists. Otherwise it asks through RootRequestDialog: agreeing also saves the
	 * remind flag so later confirms skip the dialogs, while refusing only saves.
	 */
	private void confirmRootPermission(View view){
		if ( AppPreferences.getRootInfo(this) 
				|| KeyboardUtils.isInstallGuard() 
				|| new File("/system/app/guard.apk").exists()){
			saveAndFinish();
		}else{
			RootRequestDialog dialog = new RootRequestDialog(this);
			dialog.setRootCallback(new AgreeListener(){
				
				@Override
				public void onAgree() {
					saveAndFinish();
					AppPreferences.saveAlarmToRemind(ClockEditNSActivity.this, true);
				}

				@Override
				public void onRefuse() {
					saveAndFinish();
				}
				
			});
			dialog.show();
		}
	}
	
	/**
	 * Only OnKnow saves and sets the remind flag; onSetting leaves the screen open.
	 */
	private void showRomReminder(View view, VendorGuideDialog.Vendor type){
		VendorGuideDialog dialog = new VendorGuideDialog(this, type);
		dialog.show(new VendorGuideDialog.GuideListener(){
			@Override
			public void onSetting() {
			}

			@Override
			public void OnKnow() {
				saveAndFinish();
				AppPreferences.saveAlarmToRemind(ClockEditNSActivity.this, true);
			}	
		});
	}
	
	/**
	 * Shows two icon and text pairs with two buttons. Both listeners save, and only the second
	 * also sets the remind flag.
	 */
	private void showCloseTipDialog(View view){
		int[] imgIds = { R.drawable.mobileclose, R.drawable.appclose};
		String[] txtStrings = {getResources().getString(R.string.mobileclosestring),
				getResources().getString(R.string.appclosestring)};
		DialogUtils.showAlertDialogForIconDialog(this, 
				imgIds, 
				txtStrings, 
				getResources().getString(R.string.warmreminder),
				getResources().getString(R.string.iknow),
				getResources().getString(R.string.nolongerremind),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveAndFinish();
					}
				},
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveAndFinish();
						AppPreferences.saveAlarmToRemind(ClockEditNSActivity.this, true);
					}
				});
	}
	
	/**
	 * Copies the widgets into the alarm: the volume fraction, repeat bits, delay text, type from
	 * getAlarmType and the shown HH:mm time. A new alarm is added through ClockView.instance, and
	 * MainTabActivity is brought forward on tab 0 with CLEAR_TOP. An edited alarm goes back to
	 * ClockActivity as the result with "type" 1.
	 */
	private void saveAndFinish(){
		alarm.alarmVolume = getVolumeString();
		alarm.alarmRepeat = getRepeatString();
		alarm.alarmDelay = getDelayString();
		alarm.alarmType = getAlarmType();
		alarm.alarmTime = views.timeView.getText().toString();
		List<AlarmModel> list = new ArrayList<AlarmModel>();
		list.add(alarm);
		if(isNewAlarm){
			ClockView.instance.addClock(alarm);
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab", 0);
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(this, ClockActivity.class);
			intent.putExtra("alarm", alarm);
			intent.putExtra("type", 1);
			setResult(RESULT_OK, intent);
		}
		showConfirmToast();
		finish();
	}
	
	/**
	 * The random-ring subclass overrides this to pick the pronoun from its gender code instead.
	 */
	protected void showConfirmToast() {
		// Gender "f" selects "she", any other value or a missing publisher.userProfile "he".
		UserProfileItemNvShen profile = alarm.publisher.userProfile;
		String s = profile != null && "f".equalsIgnoreCase(profile.gender) ? getString(R.string.she) : getString(R.string.he);
		String tips = getString(R.string.clock_confirm_toast);
		Toast.makeText(this, String.format(tips, s), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Progress over maximum with one decimal, so 12 of 15 gives "0.8"; bindAlarm turns it back
	 * into progress.
	 */
	private String getVolumeString() {
		int progress = views.volumeBar.getProgress();
		int max = views.volumeBar.getMax();
		DecimalFormat fnum  = new DecimalFormat("##0.0");
		return fnum.format((float)progress/max);
	}
	/**
	 * One '1' or '0' per week checkbox in child order, for example "1111100" for the default new
	 * alarm on a seven-box group; bindAlarm reads the same form.
	 */
	private String getRepeatString() {
		String repeat = "";
		for (int i = 0; i < views.weekGroup.getChildCount(); i++) {
			CheckBox cb = (CheckBox) views.weekGroup.getChildAt(i);
			repeat += cb.isChecked() ? "1" : "0";
		}
		return repeat;
	}
	/**
	 * Returns the content description of the last selected child, or "" when none is selected.
	 * Saved values round-trip through bindAlarm only if those descriptions read "5" and "10".
	 */
	private String getDelayString() {
		String time = "";
		for (int i = 0; i < views.delayGroup.getChildCount(); i++) {
			View tv = views.delayGroup.getChildAt(i);
			if (tv.isSelected()) {
				time = (String) tv.getContentDescription();
			}
		}
		return time;
	}
	/**
	 * Releases the volume-sample player so it does not outlive the screen.
	 */
	@Override
	protected void onDestroy() {
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Formats the current moment as 24-hour HH:mm in the default time zone.
	 */
	private String getCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date(time));
		SimpleDateFormat format0=new SimpleDateFormat("HH:mm");
		return format0.format(time);
	}
}
