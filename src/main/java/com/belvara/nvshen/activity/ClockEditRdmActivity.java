/*
 * Reuses the alarm editor for random-ring alarms. Instead of a publisher profile, it shows a
 * gender-specific random ring card and stores the gender code in alarm.random.randomGender. New
 * alarms take the code from the "gender" extra and existing alarms take it from the saved alarm;
 * saves use alarm type "2".
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.AlarmModel;

import unnamed.RandomRingDialog;

public class ClockEditRdmActivity extends ClockEditNSActivity {
	class RandomClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			RandomRingDialog dialog = new RandomRingDialog(ClockEditRdmActivity.this);
			dialog.show();
		}
	}
	private String gender;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void loadUserProfile() {
		gender = getIntent().getStringExtra("gender");
		if (gender != null) {
			getAlarm().random.randomGender = gender;
			applyGender(gender);
		}
	}
	@Override
	protected void bindPublisher(AlarmModel alarm) {
		gender = alarm.random.randomGender;
		applyGender(gender);
	}
	/**
	 * "2" selects the female title and image, "1" the male ones, and any other code the generic
	 * random ring. The play icon is removed, the nickname is centred vertically, and tapping the
	 * card opens RandomRingDialog.
	 */
	private void applyGender(String gender) {
		String title = getResString(R.string.select_ring_random);
		int urlId = R.drawable.selectring_random;
		if (gender.equals("2")) {
			title = getResString(R.string.select_ring_randomFemale);
			urlId = R.drawable.selectring_female;
		}
		else if (gender.equals("1")) {
			title = getResString(R.string.select_ring_randomMale);
			urlId = R.drawable.selectring_male;
		}
		views.avatar.setImageResource(urlId);
		views.playIcon.setVisibility(View.GONE);
		views.nickname.setText(title);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) views.nickname.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		views.nickname.setLayoutParams(params);
		views.backView.setVisibility(View.VISIBLE);
		views.profileLayout.setOnClickListener(new RandomClickListener());
	}
	@Override
	protected String getAlarmType() {
		return "2";
	}
	@Override
	protected void showConfirmToast() {
		String s = getAlarmType().equalsIgnoreCase(gender) ?
				getString(R.string.she) : getString(R.string.he);
		String tips = getString(R.string.clock_confirm_toast);
		Toast.makeText(this, String.format(tips, s), Toast.LENGTH_SHORT).show();
	}
	private String getResString(int id) {
		return getResources().getString(id);
	}
}
