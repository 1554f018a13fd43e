/*
 * Shows a two-step overlay guide: a tap on the root hides the first guide view and shows the
 * second, and a tap while the second is visible closes the screen. onCreate looks up both views,
 * then places the second one horizontally from the display width. Every key event, back included,
 * is consumed, so tapping through is the only way out.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belvara.nvshen.R;

public class GuideUseActivity extends Activity {

	private GuideViews guides = new GuideViews();

	class GuideViews {
		View guide1;
		View guide2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_use);

		guides.guide1 = findViewById(R.id.guide1);
		guides.guide2 = findViewById(R.id.guide2);

		setGuideMargin();
	}

	public void onRootClick(View view) {
		if (guides.guide1.getVisibility() == View.VISIBLE) {
			guides.guide1.setVisibility(View.INVISIBLE);
			guides.guide2.setVisibility(View.VISIBLE);
		} else if (guides.guide2.getVisibility() == View.VISIBLE) {
			finish();
		}
	}

	/**
	 * 计算边偏
	 */
	private void setGuideMargin() {
		WindowManager manager = getWindow().getWindowManager();

		Display display = manager.getDefaultDisplay();

		int w = display.getWidth();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guides.guide2
				.getLayoutParams();
		// Three eighths of the width less half the dimension, with integer truncation: a 1080 px
		// width and a 240 px dimension give (3240 - 960) / 8 = 285 px.
		lp.leftMargin = (w * 3 - (int) getResources().getDimension(
				R.dimen.dp80)
				* 4) / 8;

		guides.guide2.setLayoutParams(lp);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// 拦截所有按键，包括返回键
		return true;
	}
}
