/*
 * Lets the user choose which weekdays an alarm repeats on and returns the choice as a
 * seven-character string of '1' and '0' to the caller. Seven check boxes hold the days. Three
 * preset radio buttons (every day, workdays, weekend) fill them in, and a line under the active
 * preset marks it. The incoming "repeat" extra is applied after the workday preset, so a valid
 * string overrides the default. onConfirmClick reads the boxes back into the same format.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvara.nvshen.R;

public class SelectRingDateActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Seven characters, one per box from day0Box to day6Box, where '1' means the day is checked;
	 * it may be null when the caller passes nothing.
	 */
	private String repeatDays; // 1,2,3,4,5,6,0
	private RadioGroup repeatGroup;
	private CheckBox day0Box;
	private CheckBox day1Box;
	private CheckBox day2Box;
	private CheckBox day3Box;
	private CheckBox day4Box;
	private CheckBox day5Box;
	private CheckBox day6Box;
	
	private RadioButton everydayButton;
	private RadioButton workdayButton;
	private RadioButton weekendButton;
	
	private View everydayLine;
	private View workdayLine;
	private View weekendLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_ring_date);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.title_text)).setText("时间设置");

		repeatDays = getIntent().getStringExtra("repeat");

		repeatGroup = (RadioGroup) findViewById(R.id.group);
		everydayButton = (RadioButton) findViewById(R.id.everyday);
		workdayButton = (RadioButton) findViewById(R.id.workday);
		weekendButton = (RadioButton) findViewById(R.id.weekend);
		
		everydayButton.setOnCheckedChangeListener(this);
		workdayButton.setOnCheckedChangeListener(this);
		weekendButton.setOnCheckedChangeListener(this);
		
		day0Box = (CheckBox) findViewById(R.id.radio0);
		day1Box = (CheckBox) findViewById(R.id.radio1);
		day2Box = (CheckBox) findViewById(R.id.radio2);
		day3Box = (CheckBox) findViewById(R.id.radio3);
		day4Box = (CheckBox) findViewById(R.id.radio4);
		day5Box = (CheckBox) findViewById(R.id.radio5);
		day6Box = (CheckBox) findViewById(R.id.radio6);
		
		everydayLine = findViewById(R.id.line0);
		workdayLine = findViewById(R.id.line1);
		weekendLine = findViewById(R.id.line2);
		
		// Checking this fires onCheckedChanged, which checks the first five boxes. It has to come
		// before applyRepeat so that a caller's string replaces this default rather than being
		// replaced by it.
		workdayButton.setChecked(true);
		
		applyRepeat();
	}

	public void onCancelClick(View view) {
		finish();
	}

	public void onConfirmClick(View view) {
		// Example: the workday preset with no manual changes gives "1111100".
		String repeat = buildRepeatString();
		Intent intent = new Intent(this, ClockEditActivity.class);
		intent.putExtra("repeat", repeat);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void applyRepeat() {
		// Null or empty input, or input of the wrong length, leaves the boxes as they are. Any
		// character other than '1' counts as unchecked.
		if (TextUtils.isEmpty(repeatDays)) {
		} else {
			if (repeatDays.length() != 7) {
				return;
			} else {
				day0Box.setChecked(repeatDays.charAt(0) == '1');
				day1Box.setChecked(repeatDays.charAt(1) == '1');
				day2Box.setChecked(repeatDays.charAt(2) == '1');
				day3Box.setChecked(repeatDays.charAt(3) == '1');
				day4Box.setChecked(repeatDays.charAt(4) == '1');
				day5Box.setChecked(repeatDays.charAt(5) == '1');
				day6Box.setChecked(repeatDays.charAt(6) == '1');
			}
		}
	}

	/**
	 * Builds the string in box order from day0Box to day6Box, the same order applyRepeat reads, so
	 * a returned string loads back into the same boxes.
	 */
	private String buildRepeatString() {
		String repeatDays = "";
		if (day0Box.isChecked()) {
			repeatDays += "1";
		} else {
			repeatDays += "0";
		}
		if (day1Box.isChecked()) {
			repeatDays += "1";
		} else {
			repeatDays += "0";
		}
		if (day2Box.isChecked()) {
			repeatDays += "1";
		} else {
			repeatDays += "0";
		}
		if (day3Box.isChecked()) {
			repeatDays += "1";
		} else {
			repeatDays += "0";
		}
		if (day4Box.isChecked()) {
			repeatDays += "1";
		} else {
			repeatDays += "0";
		}
		if (day5Box.isChecked()) {
			repeatDays += "1";
		} else {
			repeatDays += "0";
		}
		if (day6Box.isChecked()) {
			repeatDays += "1";
		} else {
			repeatDays += "0";
		}
		return repeatDays;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a preset also calls this listener; returning here stops those calls from
		// changing the boxes again.
		if(!isChecked) {
			return;
		}
		// The presets are kept exclusive by hand: the chosen one sets all seven boxes, shows its
		// own underline and unchecks the other two.
		if (buttonView == everydayButton) {
			day0Box.setChecked(true);
			day1Box.setChecked(true);
			day2Box.setChecked(true);
			day3Box.setChecked(true);
			day4Box.setChecked(true);
			day5Box.setChecked(true);
			day6Box.setChecked(true);
			
			everydayLine.setVisibility(View.VISIBLE);
			workdayLine.setVisibility(View.GONE);
			weekendLine.setVisibility(View.GONE);
			
			workdayButton.setChecked(false);
			weekendButton.setChecked(false);
		} else if (buttonView == workdayButton) {
			day0Box.setChecked(true);
			day1Box.setChecked(true);
			day2Box.setChecked(true);
			day3Box.setChecked(true);
			day4Box.setChecked(true);
			day5Box.setChecked(false);
			day6Box.setChecked(false);
			
			everydayLine.setVisibility(View.GONE);
			workdayLine.setVisibility(View.VISIBLE);
			weekendLine.setVisibility(View.GONE);
			
			everydayButton.setChecked(false);
			weekendButton.setChecked(false);
		} else if (buttonView == weekendButton) {
			day0Box.setChecked(false);
			day1Box.setChecked(false);
			day2Box.setChecked(false);
			day3Box.setChecked(false);
			day4Box.setChecked(false);
			day5Box.setChecked(true);
			day6Box.setChecked(true);
			
			everydayLine.setVisibility(View.GONE);
			workdayLine.setVisibility(View.GONE);
			weekendLine.setVisibility(View.VISIBLE);
			
			everydayButton.setChecked(false);
			workdayButton.setChecked(false);
		}
	}

	/**
	 * Tapping a day row flips only its box; the preset button and its underline stay as they are
	 * even when the days no longer match them.
	 */
	public void onItemClick(View view) {
		switch (view.getId()) {
		case R.id.radio0_wrapper:
			day0Box.setChecked(!day0Box.isChecked());
			break;
		case R.id.radio1_wrapper:
			day1Box.setChecked(!day1Box.isChecked());
			break;
		case R.id.radio2_wrapper:
			day2Box.setChecked(!day2Box.isChecked());
			break;
		case R.id.radio3_wrapper:
			day3Box.setChecked(!day3Box.isChecked());
			break;
		case R.id.radio4_wrapper:
			day4Box.setChecked(!day4Box.isChecked());
			break;
		case R.id.radio5_wrapper:
			day5Box.setChecked(!day5Box.isChecked());
			break;
		case R.id.radio6_wrapper:
			day6Box.setChecked(!day6Box.isChecked());
			break;
		default:
			break;
		}
	}
}
