/*
 * Hosts a panel of share buttons that send per-channel content to Weibo, QQ, QQ Zone, WeChat chat
 * or timeline, SMS, or the clipboard. Content is stored per channel through setSocialContent or
 * setAllSocialContent, and it has to be set before the matching button is clicked. onClick runs
 * each button's share path and then reports the chosen ShareType to the registered ShareCallback.
 * The WeChat, QQ and Weibo clients are created on first need and then reused. A Weibo share may
 * first run an SSO authorization; its result arrives through onActivityResult and
 * WeiboAuthCallback, which then posts the status.
 */
package com.belvara.nvshen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.QQInfo;
import com.belvara.nvshen.model.SocialShareModel;
import com.belvara.nvshen.model.WeiboInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.KeyboardUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.SinaAccessToken;
import unnamed.WeiboAuthInfo;
import unnamed.WeiboAuthListener;
import unnamed.WeiboSsoHandler;
import unnamed.WeiboException;

public class SharePanelView extends LinearLayout implements View.OnClickListener, JsonRequestCallback {

	// 微信
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Created on first need by setShareParams or shareWeixin and registered with WECHAT_APP_ID,
	 * then kept for later shares.
	 */
	private IWXAPI wxApi = null;

	//QQ
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * Created by the first shareQQ call and seeded with the stored QQ binding, if one exists;
	 * later calls reuse it without reloading the binding.
	 */
	private Tencent tencent = null;

	// 新浪微博
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Passed to WeiboAuthInfo as its third argument when Weibo authorization is set up.
     */
    private static final String SHARE_URL = "http://m.share-site.example";

	/**
	 * Values reported to ShareCallback; SNS is sent for the SMS button and WEIXIN_FRIENDS for the
	 * WeChat timeline button.
	 */
	public enum ShareType {
		WEIBO,QQ,WEIXIN,WEIXIN_FRIENDS,QQ_ZONE,SNS,COPY
	}

	/**
	 * Selects the layout changes made by setSharePanelType; NORMAL leaves the panel as it was
	 * inflated.
	 */
	public enum PanelType {
		NORMAL,CLOCK,HOMEWALL
	}

	/**
	 * Built once from the saved Weibo binding on the first Weibo click, then updated in place when
	 * authorization succeeds, so later clicks can share directly.
	 */
	private SinaAccessToken weiboAccessToken = null;

	private WeiboAuthInfo weiboAuthInfo = null;

	/**
	 * Created together with weiboAuthInfo on the first Weibo click that lacks a valid session;
	 * onActivityResult forwards results to it.
	 */
	private WeiboSsoHandler weiboSsoHandler = null;

	/**
	 * Notified after a button's share action has been started, not after the share completes.
	 */
	public interface ShareCallback {
		void onShare(ShareType sharetype, View v);
	}

	private ShareCallback shareCallback = null;

	public void registerShareCallback(ShareCallback shareCallback) {
		this.shareCallback = shareCallback;
	}

	private Context context;

	private String ringId;

	private String masterId;

	public SharePanelView(Context context) {
		super(context);
		this.context = context;
		
	}

	public SharePanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		// Listeners are attached here because the child views exist only after inflation, so the
		// panel must be inflated from a layout that contains every one of these ids.
		super.onFinishInflate();

		findViewById(R.id.weibo).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.wechat_friend).setOnClickListener(this);
		findViewById(R.id.wechat_timeline).setOnClickListener(this);
		findViewById(R.id.qzone).setOnClickListener(this);
		findViewById(R.id.sms).setOnClickListener(this);
		findViewById(R.id.copy).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}
    /**
     * CLOCK hides row3 with GONE, which frees its space, and hides the SMS button with INVISIBLE,
     * which keeps it. HOMEWALL shows the blacklist button, labelled add when tag is "0" and remove
     * for any other tag, including null.
     */
    public void setSharePanelType(PanelType panelType, String tag){
        if(panelType == PanelType.CLOCK){
            findViewById(R.id.row3).setVisibility(GONE);
            findViewById(R.id.sms).setVisibility(INVISIBLE);
        }else if(panelType == PanelType.HOMEWALL){
            boolean isAdd = "0".equals(tag);
            String btnTitle = isAdd ? context.getResources().getString(R.string.add_blacklist):context.getResources().getString(R.string.remove_blacklist);
            TextView textView = (TextView)findViewById(R.id.blacklist);
            textView.setText(btnTitle);
            // The tag travels with the button, so whoever handles it can read back which blacklist
            // state it was shown for.
            textView.setTag(tag);
            textView.setVisibility(VISIBLE);
        }
    }


	@Override
	public void onClick(View v) {

		// Each case starts its share and then calls notifyShare, so the callback fires even when
		// the share waits on Weibo authorization or stops because WeChat is not installed.
		switch (v.getId()) {
		case R.id.copy:
			ClipboardManager cmgr = 
					(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Text and link are joined with one space; the SMS body uses the same format, while
			// Weibo joins them with no separator.
			cmgr.setText(copyContent.content + " " + copyContent.link);
			Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();
			notifyShare(ShareType.COPY,v);
			break;
		case R.id.weibo:
			// The cached token is built only once; with no saved binding its fields are cleared,
			// and a binding saved later is not reread by this instance.
			if (weiboAccessToken == null) {
				weiboAccessToken = new SinaAccessToken();
				WeiboInfo weiboInfo = AppPreferences
						.getWeiboBindInfo(context);
				if (weiboInfo != null) {
					weiboAccessToken.setToken(weiboInfo.accessToken);
					weiboAccessToken.setExpiresTime(weiboInfo.expiresTime);
					weiboAccessToken.setUid(weiboInfo.nickname);
				} else {
					weiboAccessToken.setToken(null);
					weiboAccessToken.setExpiresTime(0);
					weiboAccessToken.setUid(null);
				}
			}

			// 有可用的缓存，直接用该缓存帐号进行分享
			if (weiboAccessToken.isSessionValid()) {
				shareWeibo();
			} else {
				// The auth info and the SSO handler are created together, so a non-null
				// weiboAuthInfo means a handler exists. The cast requires the panel's context to
				// be an Activity, or it throws ClassCastException.
				if (weiboAuthInfo == null) {
					weiboAuthInfo = new WeiboAuthInfo(context,
							WEIBO_APP_KEY,
							SHARE_URL,
							"email,direct_messages_read,direct_messages_write," +
									"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
									"follow_app_official_microblog");

					weiboSsoHandler = new WeiboSsoHandler((Activity) context,
							weiboAuthInfo);

				}
				// Authorization completes asynchronously; WeiboAuthCallback posts the status once
				// a valid token arrives.
				weiboSsoHandler.authorize(new WeiboAuthCallback());
			}
			notifyShare(ShareType.WEIBO,v);
			break;
		case R.id.qq:
			shareQQ(false);
			notifyShare(ShareType.QQ,v);
			break;
		case R.id.wechat_friend:
			shareWeixin(false);
			notifyShare(ShareType.WEIXIN,v);
			break;
		case R.id.wechat_timeline:
			shareWeixin(true);
			notifyShare(ShareType.WEIXIN_FRIENDS,v);
			break;
		case R.id.qzone:
			shareQQ(true);
			notifyShare(ShareType.QQ_ZONE,v);
			break;
		case R.id.sms:
			// An smsto: URI with no recipient opens a message composer, and the body is passed in
			// the sms_body extra.
			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", smsContent.content + " " + smsContent.link);
			context.startActivity(it);
			notifyShare(ShareType.SNS,v);
			break;
		default:
			break;
		}
	}
	/**
	 * Does nothing when no callback has been registered.
	 */
	private void notifyShare(ShareType shareType,View v){
		if(shareCallback != null){
			shareCallback.onShare(shareType, v);
		}
	}
	 /**
     * 设置关键内容：
     * <ul>
     * <li>ringId</li>
     * <li>masterId</li>
     * </ul>
     */
    public void setShareParams(String ringId, String masterId) {
		// 微信
		if (wxApi == null) {
			// Only the first call creates and registers the WeChat client; ringId and masterId are
			// overwritten on every call.
			wxApi = WXAPIFactory
					.createWXAPI(context, WECHAT_APP_ID);
			wxApi.registerApp(WECHAT_APP_ID);
		}
        this.ringId = ringId;
        this.masterId = masterId;
    }

    private SocialShareModel weiboContent, wechatTimelineContent, wechatContent, qqContent, qzoneContent, smsContent,copyContent;

	/**
	 * 设置分享面板中某个分享方式的分享内容
	 * @param channel 分享方式，有0到6
	 * @param social 分享内容 
	 */
	public void setSocialContent(String channel, SocialShareModel social) {
		// Channels "0" to "6" map in order to weibo, wechat timeline, wechat chat, qq, qzone, sms
		// and copy; any other string, or null, changes nothing.
		if ("0".equals(channel))
			weiboContent = social;
		else if ("1".equals(channel))
			wechatTimelineContent = social;
		else if ("2".equals(channel))
			wechatContent = social;
		else if ("3".equals(channel))
			qqContent = social;
		else if ("4".equals(channel))
			qzoneContent = social;
		else if ("5".equals(channel))
			smsContent = social;
		else if("6".equals(channel))
			copyContent = social;
	}
	
	/**
	 * 设置所有的分享内容
	 * @param social 分享内容
	 */
	public void setAllSocialContent(SocialShareModel social) {
		// All seven channels point at the same model instance, so a later change to its fields
		// shows in every channel.
		weiboContent = wechatTimelineContent = wechatContent =qqContent = 
				qzoneContent = smsContent = copyContent = social;
	}

	// 新浪微博回调
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		// The handler exists only after a Weibo authorization has been started; before that the
		// result is ignored.
		if (weiboSsoHandler != null) {
			weiboSsoHandler.authorizeCallBack(requestCode, responseCode, data);
		}
	}

	/**
	 * Handles the SSO result. All three outcomes report through toasts, and only a valid token
	 * leads to a share.
	 */
	class WeiboAuthCallback implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			SinaAccessToken accessToken = SinaAccessToken
					.parseAccessToken(values);
			if (accessToken.isSessionValid()) {
				// The new binding is saved for later panels, and the token and expiry are copied
				// into the cached token, so later clicks in this panel skip authorization.
				AppPreferences.saveSinaBindInfo(context,
						accessToken.getUid(), accessToken.getToken(),
						accessToken.getExpiresTime());
				weiboAccessToken.setToken(accessToken.getToken());
				weiboAccessToken.setExpiresTime(accessToken.getExpiresTime());
				shareWeibo();
			} else {
				// When the token is invalid, the bundle's code value is appended to the failure
				// text.
				String code = values.getString("code");
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.auth_fail)
								+ code, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context,
					context.getResources().getString(R.string.auth_cancel),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.auth_exception)
							+ e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// 分享微博
	private void shareWeibo() {
		// Falls back to the launcher icon when no bitmap comes back for the image URL, so the
		// upload always carries a picture.
		Bitmap bitmap = ImageViewEx.getBitmap(weiboContent.imgUrl);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
		}
		com.sina.weibo.sdk.net.WeiboParameters params = new com.sina.weibo.sdk.net.WeiboParameters();
		params.put("access_token", weiboAccessToken.getToken());
		params.put("status", weiboContent.content + weiboContent.link);
		params.put("pic", bitmap);

		// Failures are printed and shown in a toast. Success is also shown in a toast.
		try {
			// The request runs asynchronously and the listener shows a toast on success or
			// failure; the catch covers only errors thrown while issuing the request.
			com.sina.weibo.sdk.net.AsyncWeiboRunner.requestAsync(
					"https://upload.api.weibo.com/2/statuses/upload.json", params, "POST",
					new com.sina.weibo.sdk.net.RequestListener() {
						@Override
						public void onWeiboException(WeiboException exception) {
							exception.printStackTrace();
							Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onComplete(String response) {
							Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT)
									.show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isFriends true targets the WeChat timeline and false a chat session; the matching content
	 * model supplies the image, text and link.
	 */
	private void shareWeixin(boolean isFriends) {

		String url = "", text = "", title = "";
		// The local named title holds the model's link, which becomes the page URL below.
		url = isFriends ? wechatTimelineContent.imgUrl : wechatContent.imgUrl;
		text = isFriends ? wechatTimelineContent.content : wechatContent.content;
		title = isFriends ? wechatTimelineContent.link : wechatContent.link;
		// 微信
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(
					context.getApplicationContext(), WECHAT_APP_ID);
			wxApi.registerApp(WECHAT_APP_ID);
		}

		if (wxApi.isWXAppInstalled()) {
			// 生成缩略图
            Bitmap thumbBmp = ImageViewEx.getBitmap(url);
            if (thumbBmp == null) {
                thumbBmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
            }

            // Chat messages use the share_title string as title and the text as description;
            // timeline messages put the text in the title and leave the description empty.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = title;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = context.getResources().getString(R.string.share_title);
            msg.description = text;
            if(isFriends){
                msg.title = text;
                msg.description = "";
            }
            msg.thumbData = KeyboardUtils.bmpToByteArray(thumbBmp, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds makes each transaction string differ from the one
            // before.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            req.scene = isFriends ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
		} else {
			Toast.makeText(context, R.string.no_wechat,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * isZone true shares to QQ Zone and false to a QQ chat; both casts require the panel's context
	 * to be an Activity.
	 */
	private void shareQQ(boolean isZone) {
		// QQ分享
		if (tencent == null) {
			tencent = Tencent.createInstance(QQ_APP_ID,
					context.getApplicationContext());
			QQInfo qqInfo = AppPreferences
					.getQQBindInfo(context);
			if (qqInfo != null) {
				tencent.setOpenId(qqInfo.openId);
				tencent.setAccessToken(qqInfo.accessToken, qqInfo.expiresIn);
			} else {
				tencent.setOpenId(null);
				tencent.setAccessToken(null, null);
			}
		}

		// Every callback is empty, so QQ share results produce no feedback.
		IUiListener listenter = new IUiListener() {
			@Override
			public void onComplete(Object response) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(UiError error) {
			}
		};
		String url = "", link = "", text = "";
		url = isZone ? qzoneContent.imgUrl : qqContent.imgUrl;
		link = isZone ? qzoneContent.link : qqContent.link;
		text = isZone ? qzoneContent.content : qqContent.content;
		Bundle bundle = new Bundle();
		bundle.putString(
				"title",
				context.getResources().getString(
						R.string.share_title));
		bundle.putString("targetUrl", link);
		bundle.putString("summary", text);
		// QQ Zone takes imageUrl as a list of URLs while QQ chat takes a single string, so the
		// same key is filled differently for each target.
		if (isZone) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(url);
			bundle.putStringArrayList("imageUrl",
					imageUrls);
			tencent.shareToQzone((Activity) context, bundle, listenter);
		} else {
			bundle.putString("imageUrl", url);
			tencent.shareToQQ((Activity) context, bundle, listenter);
		}
	}


	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		// Shows the reported string when a JSON request succeeds; the response itself is not read.
		Toast.makeText(context,R.string.reported, Toast.LENGTH_LONG).show();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		// Shows the raw error text from a failed request.
		Toast.makeText(context,errorStr, Toast.LENGTH_LONG).show();
	}
}
