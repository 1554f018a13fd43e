/*
 * Shows the user's invite statistics and shares an invite link to QQ, Qzone, WeChat chats, WeChat
 * Moments and Weibo. Each onCreate and onResume opens a progress dialog and posts an "invite"
 * request. requestFinished fills the counters and the inviter line, stores the share title and
 * link through setShareParams, and closes the dialog; requestFailed also closes it. The share
 * methods read the shareTitle, shareUrl and shareImageUrl fields, so they use the last server
 * values, or null before the first response. The QQ, WeChat and Weibo clients are created lazily
 * and kept for the activity's life, and saved QQ and Weibo logins are restored from
 * AppPreferences.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.QQInfo;
import com.belvara.nvshen.model.WeiboInfo;
import com.belvara.nvshen.view.ImageViewEx;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.KeyboardUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.DialogUtils;
import unnamed.SinaAccessToken;
import unnamed.WeiboAuthInfo;
import unnamed.WeiboAuthListener;
import unnamed.WeiboSsoHandler;
import unnamed.WeiboException;

public class InviteFriendsActivity extends BaseActivity implements
		JsonRequestCallback {
	/**
	 * Platform credentials for the WeChat, QQ and Weibo SDKs. WEIBO_SCOPE is the comma-separated
	 * permission list requested during Weibo authorization.
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String WEIBO_REDIRECT_URL = "http://m.redirect.example";
	private static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog";

	private Context context;

	private TextView titleText;
	private TextView userCountText; // 已邀请用户数
	private TextView sbCountText; // 获得神币奖励数
	private TextView invitedMeText; // 邀请我的人
	/**
	 * Name of the user's inviter from the last response. Empty means none is set; both the label
	 * in requestFinished and onInviteMeClick test for this.
	 */
	private String inviteMe;
	/**
	 * Invite link from the server, reused as the share URL.
	 */
	private String inviteLink;

	/**
	 * Both colours are resolved once per instance from the application resources: the plain text
	 * colour, and the colour for numbers and the inviter name.
	 */
	int textColor = AppApplication.getInstance().getResources()
			.getColor(R.color.color_text);
	int highlightColor = AppApplication.getInstance().getResources()
			.getColor(R.color.color_private_tab_text_p);

	// 微信好友
	private IWXAPI wxApi = null;

	// QQ
	private Tencent tencent = null;

	// 微博
	private SinaAccessToken weiboAccessToken = null;
	/**
	 * Both are created together on the first Weibo share that needs a login, then reused.
	 * onActivityResult forwards results only once the handler exists.
	 */
	private WeiboAuthInfo weiboAuth = null;
	private WeiboSsoHandler weiboSsoHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invite_friends);
		context = this;

		findViewById(R.id.title_back).setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("邀请好友");

		userCountText = (TextView) findViewById(R.id.user_count);
		sbCountText = (TextView) findViewById(R.id.sb_count);
		invitedMeText = (TextView) findViewById(R.id.invited_me);

		// The dialog is closed in requestFinished or requestFailed.
		DialogUtils.launchDialogProgress(this);

		loadInviteInfo(); // this is an async method
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On first start this also runs right after onCreate, so that launch posts the request
		// twice. On each later return to the screen, for example from InvitedMeActivity, the stats
		// are fetched again.
		DialogUtils.launchDialogProgress(this);
		loadInviteInfo(); // this is an async method
	}

	/**
	 * Posts a request whose only parameter is operationType=invite. The response comes back to
	 * this activity through requestFinished or requestFailed.
	 */
	private void loadInviteInfo() {
		RequestParams params = new RequestParams();
		params.put("operationType", "invite");
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObj) {
		// getString throws JSONException when a key is missing. A partial response then updates
		// only the views before that key and skips setShareParams, but the dialog is still closed
		// after the catch.
		try {
			String nb = jsonObj.getString("nb");
			String count = jsonObj.getString("count");
			inviteMe = jsonObj.getString("inviteMe");
			inviteLink = jsonObj.getString("link");

			// Only the number is highlighted. With count "12" the text has 8 characters and the
			// ranges are 0-4, 4-6 and 6-8; the 4 is the length of the fixed prefix before %s.
			String info = String.format("我已邀请%s用户", count);
			setHighlightedText(userCountText, info,
					new ColorRange(textColor, 0, 4), new ColorRange(
							highlightColor, 4, 4 + count.length()),
					new ColorRange(textColor, 4 + count.length(), info.length()));

			// Same scheme with a 2-character prefix: nb "50" gives ranges 0-2, 2-4 and 4-8.
			info = String.format("获得%s神币奖励", nb);
			setHighlightedText(sbCountText, info,
					new ColorRange(textColor, 0, 2), new ColorRange(
							highlightColor, 2, 2 + nb.length()),
					new ColorRange(textColor, 2 + nb.length(), info.length()));

			// With no inviter, the arrow and a prompt are shown. Otherwise the arrow is hidden and
			// the inviter's name is shown in the highlight colour.
			if (TextUtils.isEmpty(inviteMe)) {
				findViewById(R.id.invite_arrow).setVisibility(View.VISIBLE);
				invitedMeText
						.setTextColor(getResources().getColor(
								R.color.color_login_line));
				invitedMeText.setText("免费领神币");
			} else {
				findViewById(R.id.invite_arrow).setVisibility(View.GONE);
				invitedMeText.setTextColor(highlightColor);
				invitedMeText.setText(inviteMe);
			}

			// set share params
			String shareTitle = jsonObj.getString("shareTitle");
			String shareUrl = inviteLink;
			String ringId = "";
			String masterId = "";
			String shareImgUrl = "";
			setShareParams(shareTitle, shareImgUrl, shareUrl, ringId, masterId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DialogUtils.cancelDialogProgress();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
	}

	public void onInviteListClick(View v) {
		Intent intent = new Intent(this, InvitedListActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the inviter search only while no inviter is set. Once inviteMe is non-empty, a tap
	 * does nothing.
	 */
	public void onInviteMeClick(View v) {
		if (TextUtils.isEmpty(inviteMe)) {
			Intent intent = new Intent(this, InvitedMeActivity.class);
			startActivity(intent);
		}
	}

	public void onInviteQQClick(View v) {
		shareToQQ(false);
	}

	/**
	 * Builds the Weibo token once, from the saved bind info, or as an empty token with expiry 0
	 * when none is saved. A valid session shares at once; otherwise SSO authorization starts and
	 * SinaShareAuthListener shares after a successful login.
	 */
	public void onInviteSinaClick(View v) {
		if (weiboAccessToken == null) {
			weiboAccessToken = new SinaAccessToken();
			WeiboInfo info = AppPreferences.getWeiboBindInfo(context);
			if (info != null) {
				weiboAccessToken.setToken(info.accessToken);
				weiboAccessToken.setExpiresTime(info.expiresTime);
				weiboAccessToken.setUid(info.nickname);
			} else {
				weiboAccessToken.setToken(null);
				weiboAccessToken.setExpiresTime(0);
				weiboAccessToken.setUid(null);
			}
		}

		if (weiboAccessToken.isSessionValid()) {
			shareToWeibo();
		} else {
			if (weiboAuth == null) {
				weiboAuth = new WeiboAuthInfo(context, WEIBO_APP_KEY,
						WEIBO_REDIRECT_URL, WEIBO_SCOPE);

				weiboSsoHandler = new WeiboSsoHandler((Activity) context,
						weiboAuth);
			}

			weiboSsoHandler.authorize(new SinaShareAuthListener());
		}
	}

	public void onInviteWXClick(View v) {
		shareToWechat(false);
	}

	public void onInviteQQZoneClick(View v) {
		shareToQQ(true);
	}

	public void onInviteWXZoneClick(View v) {
		shareToWechat(true);
	}

	/**
	 * Applies one ForegroundColorSpan per range. Ranges are start-inclusive, end-exclusive
	 * character offsets and must lie within s, or setSpan throws IndexOutOfBoundsException. An
	 * empty string or no ranges leaves the TextView unchanged.
	 */
	private void setHighlightedText(TextView tv, String s, ColorRange... ranges) {
		if (!TextUtils.isEmpty(s) && ranges.length > 0) {
			SpannableString text = new SpannableString(s);
			for (int i = 0; i < ranges.length; i++) {
				ColorRange mySpan = ranges[i];
				text.setSpan(new ForegroundColorSpan(mySpan.color),
						mySpan.start, mySpan.end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tv.setText(text);
		}
	}

	/**
	 * A colour plus [start, end) character offsets, consumed by setHighlightedText.
	 */
	private class ColorRange {
		private int color;
		private int start;
		private int end;

		private ColorRange(int color, int start, int end) {
			this.color = color;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Share content read by every share method. It is set only through setShareParams and stays
	 * null until that runs.
	 */
	private String shareTitle;
	private String shareImageUrl;
	private String shareUrl;

	/**
	 * Also creates and registers the WeChat API if needed. shareToWechat has the same guard, so
	 * either can run first.
	 */
	public void setShareParams(String shareTitle, String shareImageUrl,
			String shareUrl, String ringId, String masterId) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
			wxApi.registerApp(WX_APP_ID);
		}
		this.shareTitle = shareTitle;
		this.shareImageUrl = shareImageUrl;
		this.shareUrl = shareUrl;
	}

	// Sina Weibo share

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to the Weibo SSO handler once it exists, so the login
		// started by authorize can report to SinaShareAuthListener. Results arriving before the
		// first Weibo login attempt are dropped.
		if (weiboSsoHandler != null) {
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives the Weibo SSO outcome. On a valid token it saves the uid, token and expiry to
	 * preferences, copies the token and expiry into the cached weiboAccessToken so later taps skip
	 * login, and shares. Every other outcome shows a toast.
	 */
	class SinaShareAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			SinaAccessToken accessToken = SinaAccessToken.parseAccessToken(values);
			if (accessToken.isSessionValid()) {
				AppPreferences.saveSinaBindInfo(context, accessToken.getUid(),
						accessToken.getToken(), accessToken.getExpiresTime());
				// weiboAccessToken is not null here, because onInviteSinaClick creates it before
				// calling authorize.
				weiboAccessToken.setToken(accessToken.getToken());
				weiboAccessToken.setExpiresTime(accessToken.getExpiresTime());
				shareToWeibo();
			} else {
				// The failure toast appends the bundle's "code" value, which prints as "null" when
				// the key is absent.
				String code = values.getString("code");
				Toast.makeText(
						context,
						getResources().getString(R.string.auth_fail)
								+ code, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context,
					getResources().getString(R.string.auth_cancel),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context,
					getResources().getString(R.string.auth_exception)
							+ e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The status text is shareTitle followed directly by shareUrl. The attached picture is the
	 * cached share image, or the launcher icon when none is available. Success shows a toast;
	 * errors are printed and shown in a toast.
	 */
	private void shareToWeibo() {
		Bitmap bmp = ImageViewEx.getBitmap(shareImageUrl);

		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
		}

		WeiboParameters params = new WeiboParameters();
		params.put("access_token", weiboAccessToken.getToken());
		params.put("status", shareTitle + shareUrl);
		params.put("pic", bmp);

		try {
			// The upload is asynchronous and its result arrives at the RequestListener. The catch
			// covers only exceptions thrown while starting the request.
			com.sina.weibo.sdk.net.AsyncWeiboRunner.requestAsync(
					"https://upload.api.weibo.com/2/statuses/upload.json",
					params, "POST", new RequestListener(){

						@Override
						public void onWeiboException(WeiboException arg0) {
							arg0.printStackTrace();
							Toast.makeText(InviteFriendsActivity.this,
									"分享失败", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onComplete(String arg0) {
							Toast.makeText(InviteFriendsActivity.this,
									"分享成功", Toast.LENGTH_SHORT).show();
						}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// WeChat share
	private void shareToWechat(boolean toTimeline) {
		// Same lazy creation and registration as in setShareParams.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
			wxApi.registerApp(WX_APP_ID);
		}

		// Shares only when the WeChat app is installed; otherwise a toast is shown.
		if (wxApi.isWXAppInstalled()) {
			// Falls back to the launcher icon when no cached bitmap exists for the share image
			// URL.
			Bitmap bmp = ImageViewEx.getBitmap(shareImageUrl);
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
			}

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = context.getResources().getString(R.string.share_title);
			msg.description = shareTitle;
			// WeChat carries the thumbnail as bytes, so the picture is scaled to 100x100 before
			// conversion.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			msg.thumbData = KeyboardUtils.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();

			// Timestamp-based transaction id, so requests get distinct values unless two are sent
			// in the same millisecond.
			req.transaction = "img" + System.currentTimeMillis();
			req.message = msg;
			// true posts to Moments (timeline); false posts to a chat (session).
			req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		} else {
			Toast.makeText(context, R.string.no_wechat, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// QQ share
	private void shareToQQ(boolean toZone) {
		// The Tencent instance is created once, with the application context. It restores the
		// saved openId and token, or clears them when none are saved.
		if (tencent == null) {
			tencent = Tencent.createInstance(QQ_APP_ID,
					context.getApplicationContext());
			QQInfo info = AppPreferences.getQQBindInfo(context);
			if (info != null) {
				tencent.setOpenId(info.openId);
				tencent.setAccessToken(info.accessToken, info.expiresIn);
			} else {
				tencent.setOpenId(null);
				tencent.setAccessToken(null, null);
			}
		}

		// All three callbacks are empty, so share success, failure and cancel give no feedback.
		IUiListener listenter = new IUiListener() {
			public void onError(UiError paramUiError) {
			}

			public void onComplete(Object paramObject) {
			}

			public void onCancel() {
			}
		};

		Bundle bundle = new Bundle();
		bundle.putString("title",
				context.getResources().getString(R.string.share_title));
		bundle.putString("targetUrl", shareUrl); // 分享跳转URL
		bundle.putString("summary", shareTitle); // 分享内容

		// Qzone takes the image as a list of URLs under imageUrl, while a QQ chat share takes a
		// single string under the same key.
		if (toZone) {
			ArrayList<String> images = new ArrayList<String>();
			images.add(shareImageUrl);
			bundle.putStringArrayList("imageUrl", images);

			tencent.shareToQzone((Activity) context, bundle, listenter);
		} else {
			bundle.putString("imageUrl", shareImageUrl);
			tencent.shareToQQ((Activity) context, bundle, listenter);
		}
	}
}
