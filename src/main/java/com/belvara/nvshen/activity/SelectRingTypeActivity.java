/*
 * Lets the user pick a snooze delay of none, 1, 5 or 10 and sends it back to the caller in the
 * "delay" extra. Four radio buttons are kept mutually exclusive by onCheckedChanged, not by a
 * group. The incoming value checks one of them at start, and onConfirmClick turns the checked
 * button back into the same string form.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvara.nvshen.R;

public class SelectRingTypeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private RadioButton noDelayButton;
	private RadioButton delay1Button;
	private RadioButton delay5Button;
	private RadioButton delay10Button;
	/**
	 * The "delay" extra as received; it may be null.
	 */
	private String delayValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_ring_type);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText("小睡设置");

		delayValue = getIntent().getStringExtra("delay");

		noDelayButton = (RadioButton) findViewById(R.id.radio0);
		delay1Button = (RadioButton) findViewById(R.id.radio1);
		delay5Button = (RadioButton) findViewById(R.id.radio2);
		delay10Button = (RadioButton) findViewById(R.id.radio3);

		noDelayButton.setOnCheckedChangeListener(this);
		delay1Button.setOnCheckedChangeListener(this);
		delay5Button.setOnCheckedChangeListener(this);
		delay10Button.setOnCheckedChangeListener(this);

		applyDelay();
	}

	public void onCancelClick(View view) {
		finish();
	}

	public void onConfirmClick(View view) {
		Intent intent = new Intent(this, ClockEditActivity.class);
		intent.putExtra("delay", buildDelayValue());
		setResult(RESULT_OK , intent);
		finish();
	}

	private void applyDelay() {
		if (TextUtils.isEmpty(delayValue)) {
			// Null or empty input means no delay. A non-empty value other than "1", "5" or "10"
			// leaves every button unchecked.
			noDelayButton.setChecked(true);
			return;
		}
		if ("1".equals(delayValue)) {
			delay1Button.setChecked(true);
		} else if ("5".equals(delayValue)) {
			delay5Button.setChecked(true);
		} else if ("10".equals(delayValue)) {
			delay10Button.setChecked(true);
		}
	}

	private String buildDelayValue() {
		if (noDelayButton.isChecked()) {
			// No delay is sent back as an empty string, the same value that applyDelay reads as no
			// delay.
			return "";
		} else if (delay1Button.isChecked()) {
			return "1";
		} else if (delay5Button.isChecked()) {
			return "5";
		} else if (delay10Button.isChecked()) {
			return "10";
		}
		// Reached when no button is checked, for example after an unknown incoming value, so that
		// case also gives back no delay.
		return "";
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the other buttons calls this listener again with false, and the early return
		// ends those nested calls.
		if(!isChecked) {
			return;
		}
		if (noDelayButton != buttonView) {
			noDelayButton.setChecked(false);
		}
		if (delay1Button != buttonView) {
			delay1Button.setChecked(false);
		}
		if (delay5Button != buttonView) {
			delay5Button.setChecked(false);
		}
		if (delay10Button != buttonView) {
			delay10Button.setChecked(false);
		}
	}

	public void onItemClick(View view) {
		switch (view.getId()) {
		case R.id.radio0_wrapper:
			// Tapping the row of a checked button unchecks it and leaves none checked; confirming
			// then returns the empty string.
			noDelayButton.setChecked(!noDelayButton.isChecked());
			break;
		case R.id.radio1_wrapper:
			delay1Button.setChecked(!delay1Button.isChecked());
			break;
		case R.id.radio2_wrapper:
			delay5Button.setChecked(!delay5Button.isChecked());
			break;
		case R.id.radio3_wrapper:
			delay10Button.setChecked(!delay10Button.isChecked());
			break;
		default:
			break;
		}
	}
}
