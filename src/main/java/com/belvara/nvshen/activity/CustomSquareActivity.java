/*
 * Reuses the square screen with swipe-back enabled and turns its sexButton into a back button that
 * simply closes the activity.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.view.View;

import com.belvara.nvshen.R;

public class CustomSquareActivity extends SquareActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(true);
		sexButton.setBackgroundResource(R.drawable.btn_back_bg);
		sexButton.setText("返回");
		
		sexButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	
}
