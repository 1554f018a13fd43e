/*
 * Hub screen for choosing an alarm ring: each handler starts the matching clock screen, and the
 * only state it passes is a gender code in the "gender" extra. Random rings use "2", "1" and "0"
 * for female, male and either, and hot rings use "f" and "m". The exclusive-content link is shown
 * underlined.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;

public class SelectRingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_ring);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.title_text);
		tv.setText(R.string.select_ring_title);
		tv.setVisibility(View.VISIBLE);
		setupExclusiveText();
	}

	private void setupExclusiveText() {
		TextView exclusiveText = (TextView)findViewById(R.id.ring_exclusive);
		String exclusiveString = getResources().getString(R.string.select_ring_exclusive);
		// The resource string is wrapped in <u> tags and passed through Html.fromHtml so that it
		// is drawn underlined.
		exclusiveText.setText(Html.fromHtml("<u>" + exclusiveString + "</u>"));
	}

	/**
	 * 点击女声随机闹铃
	 * 
	 * @param view
	 */
	public void onRandomFemaleClick(View view) {
		Intent intent = new Intent(this, ClockEditRdmActivity.class);
		intent.putExtra("gender", "2");
		startActivity(intent);
	}

	/**
	 * 点击男声随机闹铃
	 * 
	 * @param view
	 */
	public void onRandomMaleClick(View view) {
		Intent intent = new Intent(this, ClockEditRdmActivity.class);
		intent.putExtra("gender", "1");
		startActivity(intent);
	}

	/**
	 * Sends "0", unlike the "1" and "2" of the single-gender random handlers.
	 */
	public void onRandomClick(View view) {
		// 随机闹铃，男女都随机
		Intent intent = new Intent(this, ClockEditRdmActivity.class);
		intent.putExtra("gender", "0");
		startActivity(intent);
	}

	/**
	 * 点击男生热门闹铃
	 * 
	 * @param view
	 */
	public void onHotMaleClick(View view) {
		Intent intent = new Intent(this, ClockHotRingsActivity.class);
		// The hot-ring screen takes letter codes for gender, not the numeric codes used for random
		// rings.
		intent.putExtra("gender", "m");
		startActivity(intent);
	}

	/**
	 * 点击女生热门闹铃
	 * 
	 * @param view
	 */
	public void onHotFemaleClick(View view) {
		Intent intent = new Intent(this, ClockHotRingsActivity.class);
		intent.putExtra("gender", "f");
		startActivity(intent);
	}

	/**
	 * 点击独家内容
	 * 
	 * @param view
	 */
	public void onExclusiveClick(View view) {
		// No extras are passed; the exclusive list does not depend on gender.
		Intent intent = new Intent(this, ClockRingsActivity.class);
		startActivity(intent);
	}
}
