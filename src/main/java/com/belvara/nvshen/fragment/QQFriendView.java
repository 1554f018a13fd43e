/*
 * Shows the user's QQ friends as a follow list, or a bind prompt when preferences hold no QQ
 * credentials. Once the layout is inflated, setupView picks a branch. With no credentials, the
 * bind button starts a QQ login; on success the credentials are saved and setupView runs again.
 * With credentials, it installs a list adapter and starts two server requests in a row:
 * uploadAuthInfo posts the token, and requestFinished routes each reply by its "operationType"
 * parameter, first into requestQQFriends and then into parseFriends. parseFriends fills the
 * adapter and keeps the invite text that shareInvite later sends through the SDK.
 */
package com.belvara.nvshen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FollowModel;
import com.belvara.nvshen.model.QQInfo;
import com.belvara.nvshen.util.loginregister.QQLoginHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.FriendsAdapter;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class QQFriendView extends RelativeLayout implements View.OnClickListener,
		JsonRequestCallback {
	/**
	 * SDK handle from QQLoginHelper, assigned only by the two-argument constructor, which is the
	 * one XML inflation calls.
	 */
	private Tencent tencent;
	/**
	 * Also assigned only by the two-argument constructor. It is cast to Activity for login,
	 * sharing and progress dialogs, so the view must sit inside an Activity.
	 */
	private Context context;
	/**
	 * Created only on the bound branch of setupView; parseFriends replaces its data.
	 */
	private FriendsAdapter adapter;
	/**
	 * Share summary text: filled from the friends reply's "inviteContent", and shareInvite falls
	 * back to the app name while it is still null.
	 */
	private String inviteContent;

	public QQFriendView(Context context) {
		super(context);
	}

	public QQFriendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		tencent = QQLoginHelper.get().getTencent();
	}

	/**
	 * setupView looks up children by id, so it can only run once inflation has attached them, not
	 * in the constructor.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setupView();
	}

	private void setupView() {
		// Both status views are hidden first, so a rerun after login starts from the same state.
		findViewById(R.id.noResult).setVisibility(GONE);
		findViewById(R.id.logout).setVisibility(GONE);
		if (AppPreferences.getQQBindInfo(context) == null) {
			// 未绑定QQ登录
			((TextView) findViewById(R.id.empty))
					.setText(R.string.qq_nolog_prompt);
			// The bind button's click reaches onClick, which starts the QQ login.
			findViewById(R.id.btn_pager_bind).setOnClickListener(this);
			findViewById(R.id.logout).setVisibility(VISIBLE);
		} else {
			// 请求QQ好友
			ListView listView = (ListView) findViewById(R.id.listview);
			// On older Android releases a header must be added before setAdapter, so this order
			// matters.
			addInviteHeader(listView);
			adapter = new FriendsAdapter(context);
			listView.setAdapter(adapter);
			QQInfo qqInfo = AppPreferences.getQQBindInfo(context);
			// Starts the request chain; the reply arrives in requestFinished.
			uploadAuthInfo(qqInfo.accessToken, qqInfo.openId);
		}
	}

	/**
	 * Called after a successful login, so the credentials saved there now select the friends
	 * branch of setupView.
	 */
	private void reloadView() {
		setupView();
	}

	/**
	 * Reuses a generic header layout for the invite row; its button click is routed through
	 * onClick to shareInvite.
	 */
	private void addInviteHeader(ListView listView) {
		View head = View.inflate(context, R.layout.head_nearby_ringcustom, null);
		((TextView) head.findViewById(R.id.text))
				.setText(R.string.qq_friend_invite_text);
		Button action = (Button) head.findViewById(R.id.btn_headring_custom);
		action.setText(R.string.qq_friend_invite);
		action.setOnClickListener(this);
		listView.addHeaderView(head);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pager_bind:
			// The SDK session is dropped first, so the login dialog does not reuse an earlier
			// session.
			tencent.logout(context);
			// "all" is the scope string passed to the SDK; the result is delivered to
			// LoginListener.
			tencent.login((Activity) context, "all", new LoginListener());
			break;
		case R.id.btn_headring_custom:
			shareInvite();
			break;
		}
	}

	private void shareInvite() {
		// Until a friends reply has supplied invite text, the app name serves as the summary.
		inviteContent = inviteContent == null ? getStringById(R.string.app_name)
				: inviteContent;
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("appName", getStringById(R.string.app_name));
		bundle.putString("title", getStringById(R.string.app_name));
		bundle.putString("summary", inviteContent);
		bundle.putString("imageUrl",
				"http://img.alarmapp.example/invite_icon.png");
		bundle.putString("targetUrl", "http://m.alarmapp.example");
		// On the bound branch nothing else hands the stored credentials to the SDK object, so they
		// are applied here before sharing.
		QQInfo qqInfo = AppPreferences.getQQBindInfo(context);
		if (qqInfo != null) {
			tencent.setOpenId(qqInfo.openId);
			tencent.setAccessToken(qqInfo.accessToken, qqInfo.expiresIn);
		}
		tencent.shareToQQ((Activity) context, bundle, new InviteListener());
	}

	/**
	 * Reads openid, access_token and expires_in from the login response; optString yields "" for
	 * any key that is missing.
	 */
	class LoginListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Logger.d("QQFriendView", "QQLoginListener success");
			JSONObject object = (JSONObject) response;
			String openid = object.optString("openid"); // 从返回的JSON数据中获取openId！
			String access_token = object.optString("access_token"); // 从返回的JSON数据中获取内部调用token！！
			String expires_in = object.optString("expires_in"); // 从返回的JSON数据中获取过期时间！
			tencent.setOpenId(openid);
			tencent.setAccessToken(access_token, expires_in);
			// Saving makes AppPreferences.getQQBindInfo non-null, which is what switches setupView
			// to the friends branch.
			AppPreferences.saveQQBindInfo(context, openid, access_token,
					expires_in);
			reloadView();
		}

		@Override
		public void onCancel() {
			Logger.d("QQFriendView", "QQLoginListener onCancel");
		}

		@Override
		public void onError(UiError error) {
			Toast.makeText(context, "onError : " + error.errorDetail,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A completed share shows a toast and records an analytics event; a share error hides the list
	 * and shows the no-result view.
	 */
	class InviteListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Toast.makeText(context, R.string.qq_friend_invite_success,
					Toast.LENGTH_LONG).show();
			Analytics.onEvent(context, "ns_e_addfriends_qq_invite");
		}

		@Override
		public void onCancel() {
			Logger.d("QQFriendView", "QQInviteListener onCancel");
		}

		@Override
		public void onError(UiError error) {
			Logger.d("QQFriendView", "QQInviteListener error: " + error.errorDetail);
			showListFailure();
		}

	}

	/**
	 * The request params object comes back to requestFinished, which reads openId from it to make
	 * the second request.
	 */
	private void uploadAuthInfo(String access_token, String openId) {
		RequestParams request = new RequestParams();
		request.put("operationType", "uploadAuthInfo");
		request.put("accessToken", access_token);
		request.put("openId", openId);
		request.put("type", "qq");
		// This dialog is dismissed in requestFinished or requestFailed.
		DialogUtils.launchDialogProgress((Activity) context);
		RequestManager.getInstance().requestPost(request, this);
	}

	/**
	 * Dispatches on the "operationType" the request was sent with: an upload reply triggers the
	 * friends request, and a friends reply is parsed. Any other type only closes the dialog.
	 */
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject json) {
		// Closed first so both branches end the dialog; requestQQFriends then opens a fresh one
		// for the second step.
		DialogUtils.cancelDialogProgress();
		if (requestParams.get("operationType").equals("uploadAuthInfo")) {
			Logger.d("QQFriendView", "uploadAuthInfo success");
			String openId = requestParams.get("openId").toString();
			requestQQFriends(openId);
		} else if (requestParams.get("operationType").equals("qqFriends")) {
			Logger.d("QQFriendView", "qqFriends success : " + json.toString());
			parseFriends(json);
		}
	}

	/**
	 * A failure at either step ends the chain: the no-result view, a toast and a log line naming
	 * the operation.
	 */
	@Override
	public void requestFailed(RequestParams requestParams, String status) {
		showNoResult();
		DialogUtils.cancelDialogProgress();
		Toast.makeText(context, R.string.request_failure, Toast.LENGTH_LONG)
				.show();
		Logger.d("QQFriendView",
				requestParams.get("operationType") + "  " + status);
	}

	/**
	 * Also hides the bind prompt view so it does not overlap the no-result view.
	 */
	private void showNoResult() {
		findViewById(R.id.logout).setVisibility(GONE);
		findViewById(R.id.noResult).setVisibility(VISIBLE);
	}

	private void showListFailure() {
		findViewById(R.id.listview).setVisibility(GONE);
		showNoResult();
	}

	private void requestQQFriends(String openId) {
		RequestParams request = new RequestParams();
		request.put("operationType", "qqFriends");
		request.put("openId", openId);
		DialogUtils.launchDialogProgress((Activity) context);
		RequestManager.getInstance().requestPost(request, this);
		Logger.d("QQFriendView", "requestQQFriends");
	}

	/**
	 * The invite text is kept even when the list is empty. A null or empty "followableList" shows
	 * the no-result view; otherwise the adapter gets the parsed models.
	 */
	private void parseFriends(JSONObject json) {
		inviteContent = JsonUtils.getString(json, "inviteContent");
		JSONArray friendArr = JsonUtils.getJSONArray(json, "followableList");
		if (friendArr == null || friendArr.length() == 0) {
			showNoResult();
		} else {
			List<FollowModel> fms = parseFollowList(friendArr);
			adapter.setData(fms);
		}
	}

	/**
	 * An entry that throws JSONException is logged and skipped, so three entries with the second
	 * malformed yield two models. Each model's isLike is forced to false.
	 */
	private static List<FollowModel> parseFollowList(JSONArray array) {
		List<FollowModel> result = new ArrayList<FollowModel>();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			try {
				FollowModel fm = new FollowModel(array.getJSONObject(i));
				fm.isLike = false;
				result.add(fm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private String getStringById(int id) {
		return context.getResources().getString(id);
	}
}
