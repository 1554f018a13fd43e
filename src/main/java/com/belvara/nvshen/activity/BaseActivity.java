/*
 * Base screen for the app's activities. Each instance registers in a shared map under its class
 * name on create and leaves it on destroy, and every screen gets left-edge swipe-back. The static
 * inBackground flag tracks the whole app's move between background and foreground. On the first
 * resume after background it starts the fetch and the poller, and requests location unless the top
 * activity is in the excluded list. On stop, once the app has left the foreground, it stops the
 * poller, saves state and runs analytics on a worker thread.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.RechargeResultPoller;
import com.belvara.nvshen.view.swipeback.lib.SwipeBackLayout;
import com.belvara.nvshen.view.swipeback.lib.app.SwipeBackActivity;

import unnamed.Analytics;
import unnamed.BufferRingFile;
import unnamed.KeyboardUtils;
import unnamed.KeyboardUtils2;
import unnamed.Logger;

public class BaseActivity extends SwipeBackActivity {
	/**
	 * Static, so it is shared by every subclass; it starts true so the first resume in the process
	 * counts as coming to the foreground.
	 */
	public static boolean inBackground = true;
	/**
	 * Holds the resume timestamp until onPause, which overwrites it with the elapsed milliseconds.
	 */
	private long 		resumeTime;
	SwipeBackLayout     swipeBackLayout;
	
	/**
	 * Matched against the simple class name of the stack-top activity; a match skips the location
	 * request on returning to the foreground.
	 */
	private String[] noLocationActivities = {
		"SplashActivity",
		"LoginActivity",
		"ThirdLoginActivity",
		"PhoneLoginActivity",
		"RegisterActivity",
		"FindPasswordActivity",
		"InputSMSCodeActivity",
		"RegisterFinishActivity",
		"ResetPasswordActivity"
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The key is the fully qualified class name, so two live instances of one class share a
		// single entry and the later one replaces the earlier.
		KeyboardUtils2.activityMap.put(getClass().getName(), this);		
		super.onCreate(savedInstanceState);		
		Analytics.updateOnlineConfig(this);
		swipeBackLayout = getSwipeBackLayout();
		// set the edge tracking enabled
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		//set the sensitivity
		swipeBackLayout.setSensitivity(this, 0.08f);
	}
	
    /**
     * Uses swipeBackLayout, which is only assigned in onCreate, so call it after super.onCreate.
     */
    protected void enableLeftSwipe() {
		swipeBackLayout.setFromLef(true);
    }		

	@Override
	protected void onResume() {
		super.onResume();	
		resumeTime = System.currentTimeMillis();
		
		// The flag is cleared at once, so later resumes while moving between the app's own screens
		// skip this block.
		if(inBackground) {
			Logger.debug("kop", "goto foreground");
			inBackground = false;
			AppApplication.getInstance().requestFetchInstant();
			RechargeResultPoller.getInstance().startQuery();

			// Location defaults to needed, and a null stack top also leads to a request.
			boolean isNeedLocation = true;
			Activity topActivity = KeyboardUtils2.getStackTopActivity();
			if(topActivity != null) {
				String topActivityName = topActivity.getClass().getSimpleName(); 
				for(int i=0; i<noLocationActivities.length; i++) {
					if(noLocationActivities[i].equals(topActivityName)) {
						isNeedLocation = false;
						break;
					}
				}
			}			
			if(isNeedLocation) {
				AppApplication.getInstance().requestLocation();
			}
		}
		
		String name = getClass().getName();
		int index = name.lastIndexOf(".");
		if(index != -1) {
		}	
	}

	@Override
	protected void onPause() {
		super.onPause();
		// For example, resumed at 10000 and paused at 12500 gives 2500, logged as
		// "<title>页面,2500".
		resumeTime = System.currentTimeMillis()-resumeTime;

		String name = getClass().getName();
		int index = name.lastIndexOf(".");
		if(index != -1) {
		}	
		
		KeyboardUtils.printTraceLog(getActivityName() + "," + resumeTime);
	}	

	@Override
	protected void onDestroy() {
		KeyboardUtils2.activityMap.remove(getClass().getName());		
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both conditions must hold, so this block runs once for each background transition even
		// when several activities stop.
		if(!KeyboardUtils2.isMyAppForeground() && !inBackground) {
			Logger.debug("kop", "goto back");
			inBackground = true;
			RechargeResultPoller.getInstance().stopQuery();
            String cookie = AppApplication.getInstance().getCookie();
            // The trace log is uploaded only when the cookie is non-empty.
            if(!TextUtils.isEmpty(cookie)) {
            	KeyboardUtils.uploadTraceLog();
            }			
			KeyboardUtils.gotoBack();	
			BufferRingFile.writeObjectToFile(true);
			// Runs on a worker thread so the two 5-second sleeps do not block the main thread;
			// Analytics.onPause follows onResume by about 10 seconds.
			new Thread(){
				@Override
				public void run() {
					Analytics.onResume(BaseActivity.this);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Analytics.onPause(BaseActivity.this);
				}
			}.start();	
		}
	}

	/**
	 * Public with a View parameter so it can serve as a layout onClick handler.
	 */
	public void onBackClick(View view) {
		finish();
	}
	
	/**
	 * Empty here; subclasses override it to react to the title bar's right button.
	 */
	public void onRightClick(View view) {

	}
	
	/**
	 * Returns the title text with "页面" appended, e.g. "修改密码" gives "修改密码页面", or "unknow" when
	 * there is no title_text view or its text is empty.
	 */
	public String getActivityName() {
		String name = "unknow";
		TextView nameText = (TextView)findViewById(R.id.title_text);
		if(nameText != null) {
			String n = nameText.getText().toString();
			if(!TextUtils.isEmpty(n)) {
				name = n + "页面";
			}
		}
		return name;
	}	
}
