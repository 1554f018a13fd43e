/*
 * Shows the clock usage description with a toggle that tracks root access. refreshSwitchState
 * turns the switch on and locks it when KeyboardUtils.isInstallGuard reports true or a fixed
 * system file exists. Turning it on otherwise opens a dialog; agreeing locks the switch on and
 * saves the root flag to preferences.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvara.nvshen.R;

import java.io.File;

import unnamed.AppPreferences;
import unnamed.KeyboardUtils;
import unnamed.AgreeListener;
import unnamed.HiddenKnowRootDialog;

public class ClockUseDescActivity extends BaseActivity{
	private ToggleButton switchButton;
	private boolean rootGranted = false;
	
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setChecked calls elsewhere re-enter this listener, but they happen with isChecked
            // false or with rootGranted already true, so the dialog never reopens itself.
            if (!rootGranted&&isChecked) {
            	showRootDialog();
             }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clockuse_desc);
			
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.clock_use_desc);
		switchButton = (ToggleButton)findViewById(R.id.switchOnOff); 
		switchButton.setOnCheckedChangeListener(checkChangeListener);
		// Runs after the listener is attached, which is why rootGranted is set before
		// setChecked(true).
		refreshSwitchState();
	}
	
	private void refreshSwitchState(){
		if (KeyboardUtils.isInstallGuard()||new File("/system/app/guard.apk").exists()){
			rootGranted = true;
			switchButton.setChecked(true);
			switchButton.setEnabled(false);
		}
	}
	
	private void showRootDialog(){
		// The switch stays off until the user agrees in the dialog; refusing leaves it off.
		switchButton.setChecked(false);
		HiddenKnowRootDialog dialog = new HiddenKnowRootDialog(this);
		dialog.setSettingText(R.string.right_setting);
		dialog.setRootCallback(new AgreeListener() {
			
			@Override
			public void onRefuse() {}
			
			@Override
			public void onAgree() {
				rootGranted = true;
				switchButton.setChecked(true);
				switchButton.setEnabled(false);
				AppPreferences.saveRootInfo(ClockUseDescActivity.this, true);
			}
		});
		dialog.show();
	}
}
