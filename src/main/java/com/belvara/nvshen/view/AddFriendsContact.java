/*
 * A layout view that lists the user's phone contacts in two groups returned by the server: people
 * who can be followed and people who can be invited. onResume either reloads the device address
 * book in a background task, when KeyboardUtils2.needReloadContacts is set, or reuses the list
 * cached in AppApplication. The numbers are joined into a comma-terminated string and posted as an
 * "addressBookFriends" request. requestFinished turns followableList and inviteList into model
 * lists, fills each entry's local name by phone lookup and hands them to the adapter.
 * onFinishInflate must run before onResume, because it creates emptyView and adapter.
 */
package com.belvara.nvshen.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.Contact;
import com.belvara.nvshen.model.FollowModel;
import com.belvara.nvshen.model.InviteModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ContactAdapter;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils2;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class AddFriendsContact extends RelativeLayout implements JsonRequestCallback {

	/**
	 * Null until onResume reads the cache or the load task delivers a non-empty list;
	 * findNameByPhone returns "" while it is null.
	 */
	private List<Contact> contacts;

	
	//--- views ---
	private TextView emptyView;
	//--- adapter ---
	private ContactAdapter adapter;
	
	// for cellphone
	private Pattern phonePattern = Pattern.compile("^0?1[3458]\\d{9}$");
	
	public AddFriendsContact(Context context) {
		super(context);

	}

	public AddFriendsContact(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AddFriendsContact(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Called from ContactLoadTask's background thread; rows come sorted by display name with
	 * localized collation.
	 */
	private List<Contact> readContacts() {
		Uri contractUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// querying contact data store
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
		String sortBy = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED";
		Cursor cursor = getContext().getContentResolver().query(contractUri,
                projection, null, null, sortBy);
		List<Contact> contacts = new ArrayList<Contact>();
		if (cursor != null) {
			Contact contact = null;
			int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			while (cursor.moveToNext()) {
				contact = new Contact();
				contact.phoneNumber = cursor.getString(phoneIndex);
				contact.displayName = cursor.getString(nameIndex);
				// Rows missing a number or a name are skipped.
				if(TextUtils.isEmpty(contact.phoneNumber) 
						|| TextUtils.isEmpty(contact.displayName)){
					continue;
				}
				// Spaces and hyphens are removed before matching, so "138-0000 0000" becomes
				// "13800000000". The pattern then needs an optional 0, a 1, one of 3, 4, 5 or 8,
				// and nine digits: 11 digits, or 12 with the leading 0.
				contact.phoneNumber = contact.phoneNumber.replaceAll(" ", "");
				contact.phoneNumber = contact.phoneNumber.replaceAll("-","");
				Matcher phoneMatcher = phonePattern.matcher(contact.phoneNumber);
				if(!phoneMatcher.find()){
					continue;
				}
				//----如果相同的手机号，没有添加----
				boolean isSamePhone = false;
				// A linear scan over the kept contacts, so the first row for a number wins and
				// later duplicates are dropped.
				for(Contact c : contacts){
					if(contact.phoneNumber.equals(c.phoneNumber)){
						isSamePhone = true;
						break;
					}
				}
				if(!isSamePhone){
					contacts.add(contact);	
				}
			}
			cursor.close();
		}
		return contacts;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//-----  findViews  ---
		ListView listview = (ListView) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.empty);
		//-----  listview  ---
		adapter = new ContactAdapter(getContext(), new ArrayList<>(), new ArrayList<>());
		listview.setAdapter(adapter);
		
	}

	//-----  获取手机通信录的好友  -------
	private void requestAddressBookFriends(String nums) {
		RequestParams params = new RequestParams();
		params.put("operationType", "addressBookFriends");
		params.put("nums", nums);
		RequestManager.getInstance().requestPost(params, this);
	}

	//----------  onResume  ---------
	public void onResume(){
		// The reload flag takes priority and is cleared at once, so the next onResume skips the
		// address book unless the flag is set again. The load task carries on the flow from here.
		if(KeyboardUtils2.needReloadContacts){
			emptyView.setVisibility(View.GONE);
			KeyboardUtils2.needReloadContacts = false;
			
			DialogUtils.launchDialogProgress((Activity)getContext());
			//-----  读取系统通信录  ---
			new ContactLoadTask().execute();
			return;
		}
		// Only runs while contacts is null; once it is set, even to an empty cached list, later
		// calls do nothing unless the reload flag is on.
		if(contacts == null){
			//---- 应用内缓存 ----
			contacts = AppApplication.getInstance().getContactList();
			//---- 如果contacts有值，就说明已经读取过通信录 ---
			if(contacts != null && contacts.size() > 0){
				// Builds "13800000000,13900000000," with a trailing comma after every number.
				String nums = "";
				for(Contact c : contacts){
					nums += (c.phoneNumber + ",");
				}
				//-----  获取手机通信录的好友  -------
				DialogUtils.launchDialogProgress((Activity)getContext());
				requestAddressBookFriends(nums);
				return;
			}
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		// The progress dialog is closed first, whatever the response contains.
		DialogUtils.cancelDialogProgress();
		//-----  可以关注的好友  --
		JSONArray followableList = JsonUtils.getJSONArray(jsonObject, "followableList");
		List<FollowModel> follows = new ArrayList<FollowModel>();
		//----- 可以邀请的好友 ----
		List<InviteModel> invites = new ArrayList<InviteModel>();
		
		if(followableList != null && followableList.length() > 0){
			JSONObject json = null;
			FollowModel follow = null;
			
			for(int i = 0 ; i < followableList.length() ; i++){
				json = JsonUtils.getJSONObject(followableList, i);
				if(json != null){
					follow = new FollowModel(json);
					// thirdNick is the local contact name for the number, or "" when no contact
					// matches.
					follow.thirdNick = findNameByPhone(follow.mobileNo);
					follow.isLike = false;
					follows.add(follow);
				}
			}
		}
		
		JSONArray inviteList = JsonUtils.getJSONArray(jsonObject, "inviteList");
		if(inviteList != null && inviteList.length() > 0){
			JSONObject json = null;
			InviteModel invite = null;
			for(int i = 0 ; i < inviteList.length() ; i++)	{
				json = JsonUtils.getJSONObject(inviteList,i);
				if(json != null){
					invite = new InviteModel(json);
					invite.thirdNick = findNameByPhone(invite.mobileNo);
					invites.add(invite);
				}
			}
		}
		String inviteUrl = JsonUtils.getString(jsonObject, "inviteUrl");
		String inviteContent = JsonUtils.getString(jsonObject, "inviteContent");
		//-----  设置邀请文案  ---
		adapter.setInvite(inviteUrl, inviteContent);
		//----- 刷新adapter   ---
		adapter.setList(follows, invites);
		// The adapter is updated even when both lists are empty, so old rows are replaced before
		// the empty view shows.
		if(follows.size() == 0 && invites.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Exact string match against the stored numbers, which have spaces and hyphens removed; the
	 * first match wins.
	 */
	private String findNameByPhone(String phoneNume) {
		if(contacts != null && !TextUtils.isEmpty(phoneNume)){
			for(Contact c : contacts){
				if(phoneNume.equals(c.phoneNumber)){
					return c.displayName;
				}
			}
		}
		return "";
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		// A null or empty error shows no toast, but the dialog is still closed.
		if(!TextUtils.isEmpty(errorStr)){
			Toast.makeText(getContext(), errorStr, Toast.LENGTH_SHORT).show();
		}
	}
	
	//----  读通讯录  ---
	private class ContactLoadTask extends AsyncTask<String, Object, List<Contact>>{
		@Override
		protected List<Contact> doInBackground(String... params) {
			return readContacts();
		}
		@Override
		protected void onPostExecute(List<Contact> result) {
            // onPostExecute runs on the UI thread, so onContactsLoaded can touch views and fields.
            onContactsLoaded(result);
		}
		
		protected void onContactsLoaded( List<Contact> result) {
			// A non-empty result replaces contacts, is cached, and starts the server request; the
			// progress dialog stays open until requestFinished or requestFailed closes it.
			if(result != null && result.size() > 0){
				contacts = result;
				//----- 通讯录格式：  手机号,手机号,    ------
				String nums = "";
				for(Contact c : result){
					nums += (c.phoneNumber + ",");
				}
				
				//-------应用内缓存---
				AppApplication.getInstance().saveContactList(result);
				//-----  获取手机通信录的好友  -------
				requestAddressBookFriends(nums);
			}else{
				//-----应用内缓存---
				AppApplication.getInstance().saveContactList(new ArrayList<Contact>());
				
				// This branch closes the dialog itself, because no request follows to close it.
				DialogUtils.cancelDialogProgress();
				adapter.setList(new ArrayList<FollowModel>(), new ArrayList<InviteModel>());
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
}
