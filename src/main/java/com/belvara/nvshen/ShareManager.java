/*
 * Sends share content from the app to Weibo, QQ, Qzone and WeChat through their SDKs, behind a
 * singleton that is created on first use. For a Weibo text share, the code first reads a saved
 * token. If that token is not valid, an SSO authorization runs, and its listener resumes the same
 * upload once a token arrives, so the host Activity must forward its onActivityResult here. QQ and
 * Qzone share one Tencent instance: its credentials are loaded once and saved again after each
 * successful share. WeChat requests go out through wxApi without waiting for an answer, and the
 * WithResp variants park the result listener in static fields of KeyboardUtils2. Listeners receive
 * a channel code: "0" for Weibo, "3" for QQ, "4" for Qzone, or the caller's own channel for
 * WeChat.
 */
package com.belvara.nvshen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.belvara.nvshen.model.QQInfo;
import com.belvara.nvshen.model.SocialShareModel;
import com.belvara.nvshen.model.WeiboInfo;
import com.belvara.nvshen.view.ImageViewEx;
import com.sina.weibo.sdk.api.VideoObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.BitmapUtils;
import unnamed.KeyboardUtils;
import unnamed.KeyboardUtils2;
import unnamed.IdGenerator;
import unnamed.SinaAccessToken;
import unnamed.WeiboApi;
import unnamed.WeiboApiFactory;
import unnamed.WeiboAuthInfo;
import unnamed.WeiboAuthListener;
import unnamed.WeiboException;
import unnamed.WeiboShareRequest;
import unnamed.WeiboSsoHandler;

/**
 * 分享管理类。
 */
public class ShareManager {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static ShareManager sharedInstance;
    private IWXAPI wxApi = null;
    private Tencent tencent = null;
    /**
     * Permissions requested during Weibo authorization, joined into one comma-separated string.
     */
    private static final String WEIBO_SCOPE =
            "email,"
                    + "direct_messages_read,"
                    + "direct_messages_write,"
                    + "friendships_groups_read,"
                    + "friendships_groups_write,"
                    + "statuses_to_me_read,"
                    + "follow_app_official_microblog";
    /**
     * Created together with ssoHandler on the first share that needs authorization and reused
     * afterwards, so both stay bound to the Activity passed on that first call.
     */
    private WeiboAuthInfo weiboAuth = null;
    private WeiboSsoHandler ssoHandler = null;
    /**
     * Created and registered lazily by shareVideoToWeibo, then reused.
     */
    private WeiboApi weiboApi;

    /**
     * Creates and registers wxApi with the application context, so wxApi is already set before any
     * WeChat share method runs.
     */
    private ShareManager() {
        Context mContext = AppApplication.getInstance();
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }


    /**
     * Returns the single instance, building it on first use, which also registers with WeChat.
     */
    public static ShareManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ShareManager();
        }
        return sharedInstance;
    }

    /**
     * 分享到新浪微博
     *
     * @param context  必须是Activity
     * @param title    分享标题
     * @param shareUrl 分享的Url
     * @param imgUrl   分享的展示图片
     * @param listener 回调
     */
    public void shareToWeibo(final Activity context, String title, String shareUrl,
                             String imgUrl, final ShareListener listener, final String ringId) {
        // 定义token,内部来判断是否有效，当不需要微博提示授权时可以直接拿过来分享；
        SinaAccessToken mWeiboToken = null;
        if (mWeiboToken == null) {
            mWeiboToken = new SinaAccessToken();
            // The token is rebuilt from the Weibo bind info saved in preferences on every call;
            // without saved info it holds a null token, a null uid and a zero expiry time.
            WeiboInfo weiboInfo = AppPreferences.getWeiboBindInfo(context);
            if (weiboInfo != null) {
                mWeiboToken.setToken(weiboInfo.accessToken);
                mWeiboToken.setExpiresTime(weiboInfo.expiresTime);
                mWeiboToken.setUid(weiboInfo.nickname);
            } else {
                mWeiboToken.setToken(null);
                mWeiboToken.setExpiresTime(0L);
                mWeiboToken.setUid(null);
            }
        }
        // With a usable saved token the upload starts at once; otherwise authorization runs, and
        // WeiboAuthListenerImpl performs the same upload from its onComplete with the same
        // arguments.
        if (mWeiboToken.isSessionValid()) {
            shareToWeiboWithToken(mWeiboToken, title, shareUrl, imgUrl, listener, ringId);
        } else {
            // 授权回调
            if (weiboAuth == null) {
                weiboAuth = new WeiboAuthInfo(context, "YOUR_WEIBO_APP_KEY",
                        "http://share.example", WEIBO_SCOPE);
                ssoHandler = new WeiboSsoHandler(context, weiboAuth);
            }
            // The listener gets the application context rather than the Activity, plus the pending
            // token object, which it fills in after authorization succeeds.
            ssoHandler.authorize(new WeiboAuthListenerImpl(AppApplication.getInstance(), title,
                    shareUrl, imgUrl, listener, ringId, mWeiboToken));
        }
    }

    /**
     * Hands a video message to the Weibo client through weiboApi. The status passed to listener
     * under channel "0" is only the boolean that sendRequest returns at once.
     */
    public void shareVideoToWeibo(final Context context, String title, String shareUrl,
                                  String imgUrl, String videoUrl, final ShareListener listener, final String ringId) {
        // 获取视频封面,有可能为空
        Bitmap bmp = ImageViewEx.getBitmap(imgUrl);
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(AppApplication.getInstance().getResources(),
                    R.drawable.ic_launcher);
        }

        if (weiboApi == null) {
            weiboApi = WeiboApiFactory.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
            weiboApi.registerApp();
        }

        com.sina.weibo.sdk.api.a weiboMessage = new com.sina.weibo.sdk.api.a();
        weiboMessage.a = buildVideoObject(context, title, imgUrl, videoUrl);

        WeiboShareRequest request = new WeiboShareRequest();
        // The current time in milliseconds serves as the transaction tag, e.g. "1234" for a clock
        // reading of 1234 ms.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        if (weiboApi.sendRequest(request)) {
            if (listener != null) {
                listener.onShareStatus("0", ringId, true);
            }
        } else {
            if (listener != null) {
                listener.onShareStatus("0", ringId, false);
            }
        }
    }

    /**
     * Fills the SDK video object from a new GUID, the share_title string resource, the caller's
     * content and videoUrl.
     */
    private VideoObject buildVideoObject(Context context, String content, String imageUrl,
                                         String videoUrl) {
        VideoObject videoObject = new VideoObject();
        videoObject.j = IdGenerator.generateGUID();
        videoObject.k = context.getResources().getString(R.string.share_title);
        videoObject.l = content;
        videoObject.h = videoUrl;
        videoObject.q = videoUrl;
        videoObject.r = videoUrl;
        videoObject.p = videoUrl;
        videoObject.s = 10;
        return videoObject;
    }


    /**
     * Posts an asynchronous friendships/create call with the app key, the given token and a fixed
     * uid. Both callbacks are empty, so the caller learns nothing of the outcome. accessToken must
     * be non-null because getToken is called on it directly.
     */
    public static void followOfficialWeibo(SinaAccessToken accessToken) {
        com.sina.weibo.sdk.net.WeiboParameters params = new com.sina.weibo.sdk.net.WeiboParameters();
        params.put("source", "YOUR_WEIBO_APP_KEY");
        params.put("access_token", accessToken.getToken());
        params.put("uid", "YOUR_OFFICIAL_WEIBO_UID");
        com.sina.weibo.sdk.net.AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/friendships/create.json",
                params, "POST", new com.sina.weibo.sdk.net.RequestListener() {
                    @Override
                    public void onComplete(String response) {
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {

                    }
                });
    }

    public void shareToQQ(Activity context, String title, String shareUrl, String imgUrl,
                          String ringId) {
        // Passes a null listener, so QQ shares show only toasts and report no status.
        shareWebpageToTencent(context, false, title, shareUrl, imgUrl, null, ringId);
    }

    public void shareToQQZone(final Activity context, String title, String shareUrl, String imgUrl,
                              ShareListener listener, String ringId) {
        shareWebpageToTencent(context, true, title, shareUrl, imgUrl, listener, ringId);
    }

    public void shareToWechat(Activity context, String title, String shareUrl, String imgUrl) {
        // Passes isTimeline false, so the page goes to a WeChat chat.
        shareWebpageToWechat(context, false, title, shareUrl, imgUrl);
    }

    public void shareToWechatFriend(Activity context, String title, String shareUrl, String imgUrl) {
        // Passes isTimeline true, so despite the Friend name this posts to the WeChat timeline.
        shareWebpageToWechat(context, true, title, shareUrl, imgUrl);
    }

    /**
     * Shares a video link to WeChat when social is non-null: the timeline when social.channel is
     * "2", a chat otherwise. It sends through the wxApi set up by the constructor, without an
     * installation check.
     */
    public void shareVideoToWechatFriendWithResp(Activity context, SocialShareModel social,
                                                 ShareListener listener, String ringId) {
        if (social != null) {
            // sendReq returns before WeChat answers, so the listener, ringId and channel are
            // parked in static fields for the later response. Each call overwrites them, so only
            // the latest share's values are held.
            KeyboardUtils2.shareListener = listener;
            KeyboardUtils2.shareRingId = ringId;
            KeyboardUtils2.shareChannel = social.channel;
            // 初始化一个WXVideoObject对象
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = social.link;

            WXMediaMessage msg = new WXMediaMessage(video);
            // The content text serves as both title and description.
            msg.title = social.content;
            msg.description = social.content;

            // Falls back to the launcher icon when no bitmap is available for social.imgUrl, so a
            // thumbnail can always be built.
            Bitmap bmp = ImageViewEx.getBitmap(social.imgUrl);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(AppApplication.getInstance().getResources(),
                        R.drawable.ic_launcher);
            }

            // The thumbnail is forced to exactly 100 by 100 pixels, ignoring aspect ratio, before
            // it is converted to bytes for thumbData.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);

            msg.thumbData = KeyboardUtils.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Yields "video" followed by the current milliseconds, e.g. "video1234".
            req.transaction = buildTransactionId("video");
            req.message = msg;
            req.scene =
                    "2".equals(social.channel) ? SendMessageToWX.Req.WXSceneTimeline
                            : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }

    public void shareToWechatFriendWithResp(Activity context, SocialShareModel social,
                                            ShareListener listener, String ringId) {
        // Same webpage flow as shareWebpageToWechat, but the target comes from social.channel and
        // the listener is parked for the response.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        // These are stored before the install check, so they are overwritten even when WeChat is
        // missing and only a toast is shown.
        KeyboardUtils2.shareListener = listener;
        KeyboardUtils2.shareRingId = ringId;
        KeyboardUtils2.shareChannel = social.channel;
        if (wxApi.isWXAppInstalled()) {
            Bitmap bmp = ImageViewEx.getBitmap(social.imgUrl);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(
                        AppApplication.getInstance().getResources(), R.drawable.ic_launcher);
            }

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = social.link;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // Fixed title; the share text goes into the description instead.
            msg.title = "来自女神叫你起床";
            msg.description = social.content;

            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);

            msg.thumbData = KeyboardUtils.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            // Channel "2" selects the timeline; any other value, including null, selects a chat.
            req.scene =
                    "2".equals(social.channel) ? SendMessageToWX.Req.WXSceneTimeline
                            : SendMessageToWX.Req.WXSceneSession;

            wxApi.sendReq(req);
        } else {
            Toast.makeText(context, R.string.no_wechat, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends the current milliseconds to type, or returns the milliseconds alone when type is
     * null; type "video" at 1234 ms gives "video1234".
     */
    private String buildTransactionId(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Callback for share results: channel is the platform code, ringId is passed through unchanged
     * from the share call, and status is true on success.
     */
    public interface ShareListener {
        public void onShareStatus(String channel, String ringId, boolean status);
    }

    /**
     * Must be called from the host Activity's onActivityResult so the Weibo SSO flow can finish.
     * It does nothing until shareToWeibo has started an authorization.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads a status with a picture to Weibo asynchronously using the given token, and reports
     * channel "0" to listener from the request callbacks.
     */
    private void shareToWeiboWithToken(SinaAccessToken weiboToken, String title, String shareUrl,
                                       String imgUrl, ShareListener listener, String rindId) {
        // Picture lookup order: ImageViewEx's bitmap for imgUrl, then a local file at imgUrl
        // through BitmapUtils, then the launcher icon as a last resort.
        Bitmap bmp = ImageViewEx.getBitmap(imgUrl);
        if (bmp == null) {
            bmp = BitmapUtils.getBitmapFromLocal(imgUrl);
        }
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(AppApplication.getInstance().getResources(),
                    R.drawable.ic_launcher);
        }

        com.sina.weibo.sdk.net.WeiboParameters params = new com.sina.weibo.sdk.net.WeiboParameters();
        params.put("access_token", weiboToken.getToken());
        params.put("status", title + shareUrl);
        params.put("pic", bmp);

        try {
            com.sina.weibo.sdk.net.AsyncWeiboRunner.requestAsync(
                    "https://upload.api.weibo.com/2/statuses/upload.json", params,
                    "POST", new com.sina.weibo.sdk.net.RequestListener() {

                        @Override
                        public void onWeiboException(WeiboException arg0) {
                            arg0.printStackTrace();
                            if (listener != null) {
                                listener.onShareStatus("0", rindId, false);
                            }

                        }

                        @Override
                        public void onComplete(String arg0) {
                            // Success shows a toast through the application context before
                            // notifying listener.
                            Toast.makeText(AppApplication.getInstance(), "分享成功",
                                    Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onShareStatus("0", rindId, true);
                            }
                        }
                    });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here, and in that case
            // listener is not called.
            e.printStackTrace();
        }

    }

    /**
     * 分享到微信平台
     *
     * @param isTimeline true为分享到朋友圈
     */
    private void shareWebpageToWechat(Context context, boolean isTimeline, String title,
                                      String shareUrl, String imgUrl) {
        // 替换为自己的appid
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        if (wxApi.isWXAppInstalled()) {
            Bitmap bmp = ImageViewEx.getBitmap(imgUrl);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(
                        AppApplication.getInstance().getResources(), R.drawable.ic_launcher);
            }

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // For a chat, the title is the share_title resource and the description is the
            // caller's title. For the timeline, the caller's title moves into the title and the
            // description becomes empty, e.g. "Wake up" gives title "Wake up" and description "".
            msg.title = context.getResources().getString(R.string.share_title);
            msg.description = title;
            if (isTimeline) {
                msg.title = msg.description;
                msg.description = "";
            }

            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);

            msg.thumbData = KeyboardUtils.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Transaction tag is "img" plus the current milliseconds, e.g. "img1234".
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            req.scene =
                    isTimeline ? SendMessageToWX.Req.WXSceneTimeline
                            : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } else {
            // When WeChat is not installed, nothing is sent and only this toast appears.
            Toast.makeText(context, R.string.no_wechat, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param isQzone 是否分享到空间
     */
    private void shareWebpageToTencent(final Activity context, boolean isQzone, String title,
                                       String shareUrl, String imgUrl, final ShareListener listener, final String ringId) {
        // The Tencent instance and its saved openId and token are set only on first use; later
        // shares reuse whatever credentials it holds at that point.
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
            QQInfo qqInfo = AppPreferences.getQQBindInfo(context);
            if (qqInfo != null) {
                tencent.setOpenId(qqInfo.openId);
                tencent.setAccessToken(qqInfo.accessToken, qqInfo.expiresIn);
            } else {
                tencent.setOpenId(null);
                tencent.setAccessToken(null, null);
            }
        }
        // Channel code reported to listener: "4" for Qzone, "3" for QQ.
        final String channel = isQzone ? "4" : "3";
        IUiListener listenter = new IUiListener() {

            @Override
            public void onError(UiError arg0) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onShareStatus(channel, ringId, false);
                }
            }

            @Override
            public void onComplete(Object arg0) {
                // After a successful share, the instance's current openId, token and expiry are
                // written back to preferences.
                AppPreferences.saveQQBindInfo(context, tencent.getOpenId(),
                        tencent.getAccessToken(), String.valueOf(tencent.getExpiresIn()));
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onShareStatus(channel, ringId, true);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling reports failure like onError but shows no toast.
                if (listener != null) {
                    listener.onShareStatus(channel, ringId, false);
                }
            }
        };

        // Both targets receive the share_title resource as title, the caller's title as summary
        // and shareUrl as the target.
        Bundle bundle = new Bundle();
        bundle.putString("title",
                context.getResources().getString(R.string.share_title));
        bundle.putString("targetUrl", shareUrl);
        bundle.putString("summary", title);
        // Qzone takes the image as a one-element list under imageUrl, while QQ takes it as a
        // single string under the same key.
        if (isQzone) {
            ArrayList<String> images = new ArrayList<String>();
            images.add(imgUrl);
            bundle.putStringArrayList("imageUrl", images);
            tencent.shareToQzone(context, bundle, listenter);
        } else {
            bundle.putString("imageUrl", imgUrl);
            tencent.shareToQQ(context, bundle, listenter);
        }
    }

    /**
     * Holds the share arguments while Weibo authorization runs, then resumes the upload once a
     * valid token arrives. It is an inner class so it can call shareToWeiboWithToken on the outer
     * instance.
     */
    class WeiboAuthListenerImpl implements WeiboAuthListener {

        Context context;
        String title;
        String shareUrl;
        String imgUrl;
        ShareListener listener;
        String ringId;
        SinaAccessToken weiboToken;

        public WeiboAuthListenerImpl(Context mContext, String title, String shareUrl, String imgUrl,
                                     ShareListener listener, String ringId, SinaAccessToken mWeiboToken) {
            this.title = title;
            this.shareUrl = shareUrl;
            this.imgUrl = imgUrl;
            this.context = mContext;
            this.listener = listener;
            this.ringId = ringId;
            this.weiboToken = mWeiboToken;
        }

        /**
         * Cancel and exception only show a toast; listener is not called in either case.
         */
        @Override
        public void onCancel() {
            Toast.makeText(context,
                    context.getResources().getString(R.string.auth_cancel),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            SinaAccessToken accessToken = SinaAccessToken.parseAccessToken(values);
            // A valid token is saved to preferences and its token string is copied into the
            // pending token before uploading. On failure, the "code" value from the bundle is
            // appended to the auth_fail message.
            if (accessToken.isSessionValid()) {
                // 保存 Token
                AppPreferences.saveSinaBindInfo(context, accessToken.getUid(),
                        accessToken.getToken(), accessToken.getExpiresTime());
                weiboToken.setToken(accessToken.getToken());

                shareToWeiboWithToken(weiboToken, title, shareUrl, imgUrl, listener, ringId);
            } else {
                String code = values.getString("code");
                Toast.makeText(context,
                        context.getResources().getString(R.string.auth_fail) + code,
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.auth_exception) + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

    }
}
