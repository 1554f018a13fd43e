/*
 * Signs a user in through QQ (client or web), WeChat or Weibo. Each path first gets the provider's
 * user id, then queryThirdPartLogin asks the server whether that id is bound. A bound profile goes
 * straight to registerFinish with isRegister false; an unbound one, or a failed query, fetches the
 * provider's profile and registers through registerThirdUser with isRegister true. All server
 * replies arrive at one requestCallback, which dispatches on operationType. A successful
 * registerFinish stores the cookie, user, alarm-sync flag and bind info, gives a new user an 08:00
 * alarm, opens MainTabActivity and finishes this activity.
 */
package com.belvara.nvshen.util.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.ShareManager;
import com.belvara.nvshen.activity.BaseActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.RingDetailActivity;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils2;
import unnamed.LoginObservable;
import unnamed.Logger;
import unnamed.RandomCodeGenerator;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.SinaAccessToken;
import unnamed.StringUtils;
import unnamed.WeiboAuthInfo;
import unnamed.WeiboAuthListener;
import unnamed.WeiboException;
import unnamed.WeiboSsoHandler;

public class ThirdLoginActivity extends BaseActivity {

    private static final String QQ_TYPE = "QQ";
    private static final String WEIBO_TYPE = "WEIBO";
    private static final String WEIXIN_TYPE = "WEIXIN";
    private static final String WEBQQ_TYPE = "WEBQQ";

    private WeiboAuthHelper weiboHelper;
    /**
     * Shared by every server request here; the reply carries back the same RequestParams that was
     * posted, so operationType and the other sent values can be read again. The progress dialog is
     * cancelled first on every reply, and an uploadAuthInfo success only logs.
     */
    JsonRequestCallback requestCallback = new JsonRequestCallback() {

        @Override
        public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
            DialogUtils.cancelDialogProgress();
            if (requestParams.get("operationType").equals("queryThirdPartLogin")) {
                Logger.d("rowan", "queryThirdPartLogin success");
                onQueryThirdPartLoginSuccess(requestParams, jsonObject);
            } else if (requestParams.get("operationType").equals("registerFinish")) {
                Logger.d("rowan", "registerFinish success");
                onRegisterFinishSuccess(requestParams, jsonObject, requestParams.get("userType").toString());
            } else if (requestParams.get("operationType").equals("uploadAuthInfo")) {
                Logger.d("rowan", "uploadAuthInfo success");
            }
        }

        @Override
        public void requestFailed(RequestParams requestParams, String errorStr) {
            DialogUtils.cancelDialogProgress();
            if (requestParams.get("operationType").equals("queryThirdPartLogin")) {
                // A failed query is handled like an unbound account, so the flow continues into
                // fetching the provider profile and registering instead of stopping.
                onQueryThirdPartLoginFailed(requestParams);
            } else {
                Toast.makeText(ThirdLoginActivity.this, errorStr, Toast.LENGTH_LONG).show();
            }
        }
    };

    private Activity getActivity() {
        return this;
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// 回到界面时确保进度框已关闭
    	DialogUtils.cancelDialogProgress();
    }

    // login qq

    public void loginQQ() {

    	Analytics.onEvent(getActivity(), "ns_e_login", QQ_TYPE);
    	
        DialogUtils.launchDialogProgress(getActivity());
        // logout runs first on the shared Tencent instance, so any earlier session on it is
        // dropped before login starts with the listed scopes.
        Tencent tencent = QQLoginHelper.get().getTencent();
        tencent.logout(getActivity());

        tencent.login(getActivity(), "get_simple_userinfo,get_app_friends,page", new QqLoginListener());
    }

    // login weixin

    public void loginWeixin() {
    	Analytics.onEvent(getActivity(), "ns_e_login", WEIXIN_TYPE);

        IWXAPI wxApi = WeixinAuthHelper.get().getWeixin();
        // Without the WeChat app only a toast is shown and no progress dialog is opened.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_wechat), Toast.LENGTH_LONG).show();
        } else {

            DialogUtils.launchDialogProgress(getActivity());

            // The callback is registered before sendReq so the authorization result has a listener
            // when WeixinAuthHelper delivers it.
            WeixinAuthHelper.get().registerWXCallback(new WeixinAuthCallback());

            SendAuth.Req req = new SendAuth.Req();
            
            req.scope = "snsapi_userinfo";
            req.state = "wx_login";

            boolean flag =  wxApi.sendReq(req);
            Logger.d("rowan", "weixin send flag: " + flag);
        }
    }

    /**
     * Created on first use. loginWeibo reads the field directly after calling this getter, which
     * depends on that call coming first.
     */
    private WeiboAuthHelper getWeiboHelper() {
        if (weiboHelper == null)
            weiboHelper = new WeiboAuthHelper(getActivity());
        return weiboHelper;
    }

    // login wei bo

    public void loginWeibo() {

    	Analytics.onEvent(getActivity(), "ns_e_login", WEIBO_TYPE);
        DialogUtils.launchDialogProgress(getActivity());

        WeiboAuthInfo weiboAuthInfo = getWeiboHelper().getWeibo();
        WeiboSsoHandler ssoHandler = new WeiboSsoHandler(getActivity(), weiboAuthInfo);
        weiboHelper.setSsoHandler(ssoHandler);

        // The SSO result comes back through onActivityResult, which forwards it to this handler's
        // authorizeCallBack.
        ssoHandler.authorize(new WeiboLoginListener());
    }

    /**
     * thirdPartId and thirdType are put in the params so onQueryThirdPartLoginSuccess and
     * onQueryThirdPartLoginFailed can read them back from the reply.
     */
    private void queryThirdPartLogin(final String thirdUserId, final String thirdType) {
        RequestParams params = new RequestParams();
        params.put("operationType", "queryThirdPartLogin");
        params.put("thirdPartId", thirdUserId);
        params.put("thirdType", thirdType);

        RequestManager.getInstance().requestPost(params, requestCallback);
    }

    class WeixinAuthCallback implements WeixinAuthHelper.WeixinCallback {

        @Override
        public void onCancel() {
            DialogUtils.cancelDialogProgress();
        }

        @Override
        public void onSuccess(String code) {
            Logger.d("rowan", "WXCallback code: " + code);

            // The code is exchanged for a token, and the progress dialog stays open until that
            // exchange or the later query ends.
            WeixinAuthHelper.get().requestToken(code, new WeixinAccessTokenCallback());
        }

        @Override
        public void onFailure() {
            DialogUtils.cancelDialogProgress();
            Toast.makeText(getActivity(), "auth fail", Toast.LENGTH_LONG).show();
        }
    }

    class WeixinAccessTokenCallback implements
            WeixinAuthHelper.WeixinHttpCallback {

        @Override
        public void onSuccess(JSONObject response) {
            Logger.d("rowan", "WXAccessTokenCallback success");

            // The openid taken from the token response is the id sent to the bind query under
            // WEIXIN.
            String openId = JsonUtils.getJSONString(response, "openid");
            queryThirdPartLogin(openId, WEIXIN_TYPE);
        }

        @Override
        public void onFailure(String error) {
            Logger.d("rowan", "WXAccessTokenCallback failure");
            DialogUtils.cancelDialogProgress();
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }
    }

    class WeiboLoginListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            DialogUtils.cancelDialogProgress();
        }

        @Override
        public void onComplete(Bundle values) {
            Logger.d("rowan", "WeiboCallback onComplete");

            SinaAccessToken accessToken = SinaAccessToken.parseAccessToken(values);
            // The token is stored on the helper even when invalid; requestWeiboUserProfile and
            // saveThirdBindInfo later read it from there.
            getWeiboHelper().setOauth2AccessToken(accessToken);

            if (accessToken.isSessionValid()) {
                Logger.d("rowan", "WeiboCallback isSessionValid");

                queryThirdPartLogin(accessToken.getUid(), WEIBO_TYPE);
            } else {
                Logger.d("rowan", "WeiboCallback isSessionInValid");
                DialogUtils.cancelDialogProgress();
                // An invalid session shows the code value from the returned bundle.
                String code = values.getString("code");
                Toast.makeText(getActivity(), "Auth fail : " + code, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            DialogUtils.cancelDialogProgress();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*
     * 拉起qq客户端授权activity的回调 保存openid、accesstoken和expireIn后查询是否已绑定
     */
    class QqLoginListener implements IUiListener {

        @Override
        public void onCancel() {
            DialogUtils.cancelDialogProgress();
        }

        @Override
        public void onComplete(Object arg0) {
            // The openid, token and expiry are set on the shared Tencent instance before querying,
            // because requestQqUserProfile and saveThirdBindInfo read them back from it.
            JSONObject object = (JSONObject) arg0;
            String openid = object.optString("openid");
            String access_token = object.optString("access_token");
            String expires_in = object.optString("expires_in");

            Tencent tencent = QQLoginHelper.get().getTencent();
            tencent.setOpenId(openid);
            tencent.setAccessToken(access_token, expires_in);

            Logger.d_sailor("Local QQ openId: " + openid);

            queryThirdPartLogin(openid, QQ_TYPE);
        }

        @Override
        public void onError(UiError arg0) {
            DialogUtils.cancelDialogProgress();
            Toast.makeText(getActivity(), arg0.errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /*
     * 抓取qq用户信息的结果
     */
    class QqUserInfoListener implements IUiListener {

        private Tencent tencent;

        QqUserInfoListener(Tencent tencent) {
            this.tencent = tencent;
        }

        @Override
        public void onCancel() {
            DialogUtils.cancelDialogProgress();
        }

        @Override
        public void onComplete(Object arg0) {

            JSONObject response = (JSONObject) arg0;

            String icon = "";
            String nick = "";
            String gender = "";

            // A reply counts as valid only when ret is 0. Otherwise the nick becomes "qq_"
            // followed by five random digits, the gender becomes the male string and the icon
            // stays "".
            if (response != null && response.optInt("ret", -1) == 0) {

                icon = response.optString("figureurl_qq_2");
                nick = response.optString("nickname");
                gender = response.optString("gender");
            } else {

                nick = "qq_" + RandomCodeGenerator.generateRandom5Numbers();
                gender = getActivity().getString(R.string.male);
            }
            registerThirdUser(tencent.getOpenId(), nick, gender, icon, QQ_TYPE);

            DialogUtils.cancelDialogProgress();
        }

        @Override
        public void onError(UiError arg0) {

            // On error the same fallback nick and gender are used, but the icon passed is null
            // rather than "".
            String nick = "qq_" + RandomCodeGenerator.generateRandom5Numbers();
            String gender = getActivity().getString(R.string.male);
            registerThirdUser(tencent.getOpenId(), nick, gender, null, QQ_TYPE);

            DialogUtils.cancelDialogProgress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is offered to the Weibo SSO handler once one exists, whatever the
        // request code.
        if (getWeiboHelper().getSsoHandler() != null) {
            getWeiboHelper().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }

        // 处理qq客户端授权返回的登录数据
        if (requestCode == 10100) {
            // Only requestCode 10100 with resultCode 10101 hands the data to the QQ SDK, which
            // continues the client login through a new QqLoginListener.
            if (resultCode == 10101) {

                Tencent tencent = QQLoginHelper.get().getTencent();
                tencent.handleLoginData(data, new QqLoginListener());
            }
        }
        //处理web登录流程
        if (resultCode == 1101) {

            String openId = data.getStringExtra("openId");
            String accessToken = data.getStringExtra("token");
            String expires_in = data.getStringExtra("expires_in");

            Logger.d_sailor("Web qq login success openId: " + openId);

            Tencent tencent = QQLoginHelper.get().getTencent();
            tencent.setOpenId(openId);
            tencent.setAccessToken(accessToken, expires_in);

            queryThirdPartLogin(openId, WEBQQ_TYPE);
        } else if (resultCode == 1202) {

            Logger.d_sailor("Web qq login failure");
            Toast.makeText(getActivity(), R.string.qq_auth_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The profile arrives as a JSON string inside the reply and is parsed again. It counts as
     * bound only if it parses and has a non-null userId; the nick, icon and gender then come from
     * the server profile.
     */
    private void onQueryThirdPartLoginSuccess(RequestParams requestParams, JSONObject response) {

        String profile = JsonUtils.getString(response, "profile");
        JSONObject json = JsonUtils.toJSONObject(profile);

        if(json !=null && !json.isNull("userId")) {
            String thirdUserId = requestParams.get("thirdPartId").toString();
            String thirdType = requestParams.get("thirdType").toString();
            String userNick = JsonUtils.getString(json, "userNick");
            String avatar = JsonUtils.getString(json, "userIcon");
            String gender = JsonUtils.getString(json, "gender");
            registerFinish(thirdUserId, userNick, avatar, thirdType, gender, false);
        } else {
            onQueryThirdPartLoginFailed(requestParams);
        }
    }

    private void onQueryThirdPartLoginFailed(RequestParams requestParams) {

        // A type not listed below does nothing, which leaves any progress dialog as it is.
        String userType = requestParams.get("thirdType").toString();
        //如果未绑定,获取相应的用户第三方信息并注册
        if (QQ_TYPE.equals(userType)) {
            requestQqUserProfile(requestParams);
        } else if (WEIXIN_TYPE.equals(userType)) {
            requestWeixinUserProfile(requestParams);
        } else if (WEIBO_TYPE.equals(userType)) {
            requestWeiboUserProfile(requestParams);
        } else if (WEBQQ_TYPE.equals(userType)) {
            requestWebQqUserProfile(requestParams);
        }
    }

    private void requestQqUserProfile(RequestParams requestParams) {

        Logger.d("rowan", "requestTencentUserProfile");
        Tencent tencent = QQLoginHelper.get().getTencent();
        // A QQ session that is no longer valid only shows a toast, and registration does not
        // continue.
        if (!tencent.isSessionValid()) {
            Toast.makeText(getActivity(), "invalid : ", Toast.LENGTH_LONG).show();
        } else {

            DialogUtils.launchDialogProgress(getActivity());
            UserInfo info = new UserInfo(getActivity(), tencent.getQQToken());
            info.getUserInfo(new QqUserInfoListener(tencent));
        }
    }

    private void requestWeixinUserProfile(RequestParams requestParams) {

        Logger.d("rowan", "requestWeiXinUserProfile");
        DialogUtils.launchDialogProgress(getActivity());
        WeixinAuthHelper.get().requestUser(new WeixinUserInfoCallback());
    }

    class WeixinUserInfoCallback implements WeixinAuthHelper.WeixinHttpCallback {

        @Override
        public void onSuccess(JSONObject response) {

            Logger.d("rowan", "WXUserCallback success: " + response.toString());

            String openId = JsonUtils.getJSONString(response, "openid");
            String nick = JsonUtils.getJSONString(response, "nickname");
            int genderType = JsonUtils.getInt(response, "sex");
            // A sex value of 1 maps to the male string; any other value, including 0, maps to the
            // female string.
            String gender = (genderType == 1) ? getActivity().getString(R.string.male) : getActivity().getString(R.string.female);
            String avatar = JsonUtils.getJSONString(response, "headimgurl");
            registerThirdUser(openId, nick, gender, avatar, WEIXIN_TYPE);

            DialogUtils.cancelDialogProgress();
        }

        @Override
        public void onFailure(String error) {

            Logger.d("rowan", "WXUserCallback failure");
            DialogUtils.cancelDialogProgress();
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }
    }

    private void requestWeiboUserProfile(RequestParams requestParams) {

        Logger.d("rowan", "requestWeiboUserProfile");
        DialogUtils.launchDialogProgress(getActivity());

        // This token is the one WeiboLoginListener stored. The official account is followed before
        // the profile is fetched.
        final SinaAccessToken accessToken = getWeiboHelper().getOauth2AccessToken();

        ShareManager.followOfficialWeibo(accessToken);

        // The HTTP call runs on a worker thread. Any exception leaves json as a body containing
        // error_code, so WeiboUserInfoTask takes its fallback branch, and the result is handed
        // back to the UI thread.
        Thread thread = new Thread() {

            public void run() {

                com.sina.weibo.sdk.net.WeiboParameters params = new com.sina.weibo.sdk.net.WeiboParameters();
                params.put("uid", Long.parseLong(accessToken.getUid()));
                params.put("access_token", accessToken.getToken());

                String url = "https://api.weibo.com/2/users/show.json";

                String json = "{error_code:-1}";
                try {
                    json = com.sina.weibo.sdk.net.AsyncWeiboRunner.request(url, params, "GET");
                } catch (Exception e) {
                }
                getActivity().runOnUiThread(new WeiboUserInfoTask(accessToken, json));
            }
        };
        thread.start();
    }

    class WeiboUserInfoTask implements Runnable {

        private SinaAccessToken accessToken;
        private String data;

        WeiboUserInfoTask(SinaAccessToken accessToken, String data) {
            this.accessToken = accessToken;
            this.data = data;
        }

        @Override
        public void run() {

            JSONObject response = JsonUtils.toJSONObject(data);

            String icon = "";
            String nick = "";
            String gender = "";

            // A body that fails to parse or has any error_code key gives the nick login_weibo plus
            // "_" and five random digits, with the male gender and an empty icon.
            if (response != null && !response.has("error_code")) {

                icon = response.optString("profile_image_url");
                nick = response.optString("name");
                gender = response.optString("gender");
            } else {
                nick = getActivity().getString(R.string.login_weibo) + "_" + RandomCodeGenerator.generateRandom5Numbers();
                gender = getActivity().getString(R.string.male);
            }

            registerThirdUser(accessToken.getUid(), nick, gender, icon, WEIBO_TYPE);
            DialogUtils.cancelDialogProgress();
        }
    }


    /**
     * The token and openId read here are the ones onActivityResult set for the web QQ path.
     */
    private void requestWebQqUserProfile(RequestParams requestParams) {
        final String accessToken = QQLoginHelper.get().getTencent().getAccessToken();
        final String openId = QQLoginHelper.get().getTencent().getOpenId();

        DialogUtils.launchDialogProgress(getActivity());

        QQLoginHelper.get().requestWebQQInfo(accessToken, openId, new QQLoginHelper.QQInfoCallback() {

            @Override
            public void onSuccess(JSONObject response) {

                String icon = response.optString("figureurl_qq_2");
                String nick = response.optString("nickname");
                String gender = response.optString("gender");

                // The web profile is used without a ret check, unlike QqUserInfoListener.
                registerThirdUser(openId, nick, gender, icon, WEBQQ_TYPE);

                DialogUtils.cancelDialogProgress();
            }

            @Override
            public void onFailure() {

                String nick = "qq_" + RandomCodeGenerator.generateRandom5Numbers();
                String gender = getActivity().getString(R.string.male);
                registerThirdUser(openId, nick, gender, null, WEBQQ_TYPE);

                DialogUtils.cancelDialogProgress();
            }
        });
    }

    /**
     * isRegister is sent as "1" or "0", and onRegisterFinishSuccess reads it back from these
     * params to choose its branch. Device and client id fields go with every call, and ifa is
     * always empty.
     */
    private void registerFinish(final String thirdUserId, final String userNick,
                                final String thirdIcon, final String userType, final String gender, final boolean isRegister) {

        RequestParams params = new RequestParams();
        params.put("operationType", "registerFinish");
        params.put("thirdUserId", thirdUserId);
        params.put("userNick", userNick);
        params.put("thirdUserIcon", thirdIcon);
        params.put("userType", userType);
        params.put("registerGender", gender);

        // 设备信息
        params.put("mac", AppApplication.getInstance().getMacAddress());
        params.put("imei", AppApplication.getInstance().getIMEI());
        params.put("imsi", AppApplication.getInstance().getIMSI());
        params.put("model", android.os.Build.MODEL);
        params.put("os", android.os.Build.VERSION.RELEASE);
        params.put("ifa", "");

        // app信息
        params.put("clientId", AppApplication.getInstance().generatelientId());

        int isRegisterInt = isRegister? 1:0;
        params.put("isRegister", isRegisterInt+"");

        DialogUtils.launchDialogProgress(getActivity());
        RequestManager.getInstance().requestPost(params, requestCallback);
    }


    private void onRegisterFinishSuccess(RequestParams requestParams, JSONObject response, final String userType) {

        // The cookie and user are stored before saveThirdBindInfo posts uploadAuthInfo, so that
        // request goes out after the new login state is saved.
        saveCookie(response);
        saveCurrentUser(response);
        applyAlarmSync(response);

        saveThirdBindInfo(userType);

        boolean isRegister = "1".equals(requestParams.get("isRegister").toString());

        if (isRegister) {
            //如果是第一次登录，需要先请求获取主人的信息，并且把闹钟随机设置一个时间
            finishRegister(requestParams, response);
        } else {
            Intent i = new Intent(getActivity(), MainTabActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(i);
        }

        // Runs in both branches after the next activity has started. The login observers are
        // notified only after that.
        getActivity().finish();

        //通知该MobApp已切换到已登录状态
        LoginObservable.get().loginSuccess();
    }


    private void saveCookie(JSONObject response) {
        String cookie = JsonUtils.getString(response, "cookie");
        AppApplication.getInstance().setCookie(cookie);
    }

    private void saveCurrentUser(JSONObject response) {
        CurrentUser m = new CurrentUser();
        m.nsId = JsonUtils.getString(response, "userId");
        m.avatar = JsonUtils.getString(response, "icon");
        m.nick = JsonUtils.getString(response, "userNick");

        AppApplication.getInstance().setUser(m);
    }

    private void applyAlarmSync(JSONObject response) {
        String hasAlarm = JsonUtils.getString(response, "hasAlarm");
        Log.i("quill", "hasAlarm = " + hasAlarm);
        AppPreferences.saveAlarmSynchronization(this, hasAlarm);
        AppApplication.getInstance().requestFetchInstant();
        // When RingDetailActivity is the current screen, its refreshPending flag is set.
        if(RingDetailActivity.instance!=null && KeyboardUtils2.currentActivityClass == RingDetailActivity.class){
            RingDetailActivity.instance.refreshPending = true;
        }
    }

    private void saveThirdBindInfo(final String userType) {

        // Only QQ and WEIBO save bind info and upload tokens. WEIXIN and WEBQQ logins skip both.
        if (QQ_TYPE.equals(userType)) {
            Tencent tencent = QQLoginHelper.get().getTencent();
            AppPreferences.saveQQBindInfo(getActivity(), tencent.getOpenId(), tencent.getAccessToken(), String.valueOf(tencent.getExpiresIn()));

            uploadAuthInfo(tencent.getAccessToken(), tencent.getOpenId(), QQ_TYPE);
        } else if (WEIBO_TYPE.equals(userType)) {
            SinaAccessToken accessToken = getWeiboHelper().getOauth2AccessToken();
            AppPreferences.saveSinaBindInfo(getActivity(), accessToken.getUid(), accessToken.getToken(), accessToken.getExpiresTime());

            uploadAuthInfo(accessToken.getToken(), accessToken.getUid(), WEIBO_TYPE);
        }
    }

    private void uploadAuthInfo(String accessToken, String openId, String type) {

        RequestParams params = new RequestParams();
        params.put("operationType", "uploadAuthInfo");
        params.put("accessToken", accessToken);
        params.put("openId", openId);
        // The type is sent in lower case, so "QQ" becomes "qq" and "WEIBO" becomes "weibo".
        params.put("type", type.toLowerCase());

        RequestManager.getInstance().requestPost(params, requestCallback);
    }

    private void registerThirdUser(String thirdUserId, String nick, String gender, String icon, String thirdType) {

        String female = getActivity().getString(R.string.female);
        String sex;
        //如果不是女的，那就默认代表是男的
        if(female.equals(gender)){
            sex = "f";
        }else{
            sex = "m";
        }
        //防止某些情况下，第三方授权后未能返回一个有效的第三方用户，就自动把clientId设置为主人的openId
        thirdUserId = StringUtils.isNull(thirdUserId) ? AppApplication.getInstance().generatelientId():thirdUserId;

        registerFinish(thirdUserId, nick, icon, thirdType, sex, true);
    }

    /**
     * Reached only when isRegister was "1". requestFetchInstant runs here again after
     * applyAlarmSync.
     */
    private void finishRegister(RequestParams requestParams, JSONObject response) {

        AppApplication.getInstance().requestFetchInstant();
        JSONObject profileJson = JsonUtils.getJSONObject(response, "nsProfile");
        // Without nsProfile no default alarm is created, but registration still finishes and
        // MainTabActivity opens with isRegister true.
        if (profileJson != null) {
            UserProfileItemNvShen userProfileItemNvShen = new UserProfileItemNvShen(profileJson);
            new AlarmSyncCallback(this).createRandomClock(userProfileItemNvShen, "08:00");
        }

        //注册成功之后初始化其他操作

        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();

        Intent i = new Intent(getActivity(), MainTabActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("isRegister",true);
        getActivity().startActivity(i);
    }
}
