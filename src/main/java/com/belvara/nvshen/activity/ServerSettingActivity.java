/*
 * Builds a preference screen that lists servers as checkboxes under the "content" category, taking
 * names and addresses from two parallel string arrays. Picking a different server goes through
 * serverChangeListener to switchServer. switchServer saves the address, updates
 * AppConfig.serverAddress, sends a logout request, cancels delayed alarms and closes this screen
 * and the main tab screen. It then restarts at the login screen in a fresh task.
 */
package com.belvara.nvshen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.RequestParams;
import unnamed.Logger;
import unnamed.ServerStore;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.AppConfig;

public class ServerSettingActivity extends PreferenceActivity {
	
	/**
	 * Filled once in addServerPreferences; the listener walks it to uncheck every server before
	 * the clicked one becomes checked.
	 */
	private List<CheckBoxPreference> serverItems = new ArrayList<CheckBoxPreference>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before addServerPreferences, which looks up the "content" category defined in
		// this XML.
		addPreferencesFromResource(R.xml.server_settings);
		
		addServerPreferences();
	}

	private void addServerPreferences() {
		String[] names = getResources().getStringArray(R.array.server_names);
		// Read by the same index as names, so it needs at least as many entries as names.
		String[] servers = getResources().getStringArray(R.array.servers);
		PreferenceCategory content = (PreferenceCategory) this.findPreference("content");
		for (int i = 0; i < names.length; i++) {
			CheckBoxPreference item = new CheckBoxPreference(this);
			// Keys are "000" plus the index, e.g. index 2 gives "0002".
			item.setKey("000" + i);
			item.setTitle(names[i]);
			item.setSummary(servers[i]);
			item.setOnPreferenceChangeListener(serverChangeListener);
			serverItems.add(item);
			content.addPreference(item);
			// An item starts checked only when no server has been saved and its address equals the
			// current AppConfig.serverAddress.
			if (ServerStore.getServer(this) == null && AppConfig.serverAddress.equals(servers[i])) {
				item.setChecked(true);
			}
		}
	}

	// Only an unchecked server can be selected; the checked one cannot be unchecked.
	Preference.OnPreferenceChangeListener serverChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			CheckBoxPreference currItem = (CheckBoxPreference) preference;
			// Clearing every item and then returning true lets the framework apply the new checked
			// value to the clicked item alone, so it ends up the only one checked.
			if (!currItem.isChecked()) {
				for (CheckBoxPreference item : serverItems) {
					item.setChecked(false);
				}
				// The summary holds the server address set in addServerPreferences.
				ServerSettingActivity.this.switchServer(currItem.getSummary().toString());
				return true;
			}
			return false;
		}
	};

	@SuppressLint("InlinedApi")
	private void switchServer(String server) {
		Logger.forever("change server: " + server);
		ServerStore.saveServer(this, server);
		AppConfig.serverAddress = server;
		AppApplication.getInstance().quit();
		
		logout();
		RingtoneActivity.cancelAllDelayAlarm();
		finish();
		MainTabActivity.instance.finish();
		Intent intent = new Intent(ServerSettingActivity.this, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK drops the existing activity stack, so the login screen
		// starts as the new root.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	private void logout() {
		RequestParams params = new RequestParams();
		params.put("operationType", "logout");
		
		// Both callbacks are empty, so the outcome of the logout request is ignored.
		RequestManager.getInstance().requestPost(params, new JsonRequestCallback() {
			@Override
			public void requestFinished(RequestParams url, JSONObject response) {
			}

			@Override
			public void requestFailed(RequestParams url, String errorStr) {
			}
		});
	}
}
