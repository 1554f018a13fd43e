/*
 * Shows the Weibo tab of the follow page: friends who can be followed and friends who can be
 * invited. On resume, until one friend list has loaded, it checks the stored binding. If a binding
 * is stored, it hides the bind panel, shows a progress dialog and requests weiboFriends. If not,
 * the bind button starts single sign-on authorization through a handler created on first use. A
 * valid token is saved, then uploaded with uploadAuthInfo, and that response triggers the friend
 * request. The host must pass activity results to setSsoHandlerCallBack so authorization can
 * finish.
 */
package com.belvara.nvshen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FollowModel;
import com.belvara.nvshen.model.InviteModel;
import com.belvara.nvshen.model.WeiboInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FollowInviteAdapter;
import unnamed.AppPreferences;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.SinaAccessToken;
import unnamed.WeiboAuthInfo;
import unnamed.WeiboSsoHandler;
import unnamed.WeiboException;

/**
 * 我的关注页面--新浪微博页面
 */
public class PagerWeiboView extends RelativeLayout implements View.OnClickListener, JsonRequestCallback {

    /** 微博 Web 授权类，提供登陆等功能 */
    private WeiboAuthInfo authInfo = null;

    /**
     * Created together with authInfo on the first bind tap; until then setSsoHandlerCallBack does
     * nothing.
     */
    private WeiboSsoHandler ssoHandler = null;

    private TextView emptyView;

    private RelativeLayout logoutView;
    private Button bindButton;
    /**
     * Sent with the weiboFriends request; set from the stored nickname or from the authorized uid
     * in uploadAuthInfo.
     */
    String openId;

    private FollowInviteAdapter adapter;

    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    /** OAuth2.0 授权回调页 */
    private static final String REDIRECT_URL = "http://m.app.example";

    /**
     * Comma-separated permission list requested during authorization.
     */
    private static final String SCOPE = "email," +
            "direct_messages_read," +
            "direct_messages_write," +
            "friendships_groups_read," +
            "friendships_groups_write," +
            "statuses_to_me_read," +
            "follow_app_official_microblog";

    /**
     * Set on the first weiboFriends response, even an empty one; after that onResume no longer
     * reloads.
     */
    private boolean friendsLoaded = false;
    
    public PagerWeiboView(Context context) {
        super(context);
    }

    public PagerWeiboView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerWeiboView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final ListView listview = (ListView) findViewById(R.id.listview);
        logoutView = (RelativeLayout) findViewById(R.id.logout);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText("绑定微博账号，邀请更多好友");

        bindButton = (Button) findViewById(R.id.btn_pager_bind);
        bindButton.setOnClickListener(this);
        // Starts with empty lists, which setList replaces once friends arrive.
        adapter = new FollowInviteAdapter(getContext(), new ArrayList<FollowModel>(), new ArrayList<InviteModel>());
        listview.setAdapter(adapter);
    }

    public void onResume() {
        //Load the friends until they have been loaded once.
        if (! friendsLoaded) {
            checkBindState();
        }
    }

    /**
     * Returns true when bind info is stored; in that case it also starts the friend request, so a
     * bound user's bind tap reloads friends and does not authorize again.
     */
    private boolean checkBindState() {
        WeiboInfo weiboInfo = AppPreferences.getWeiboBindInfo(getContext());

        boolean isSuccess = false;
        if (weiboInfo != null) {
            isSuccess = true;
        }
        if (isSuccess) {
            Log.i("devtrace", "openId = " + openId);
            // The stored nickname is what gets sent as openId.
            openId = weiboInfo.nickname;
            logoutView.setVisibility(View.GONE);
            // The host context must be an Activity; the dialog is dismissed by the weiboFriends
            // response or by any failure.
            DialogUtils.launchDialogProgress((Activity) getContext());
            requestWeiboFriends();
        } else {
            //如果没有绑定任何新浪微博账号
            emptyView.setText("绑定微博账号，邀请更多好友");
            logoutView.setVisibility(View.VISIBLE);
        }
        return isSuccess;
    }

    private void requestWeiboFriends(){
        RequestParams params = new RequestParams();
        params.put("operationType", "weiboFriends");
        params.put("openId", openId);
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * Forwards the host's activity result to the handler so the authorization flow can complete.
     */
    public void setSsoHandlerCallBack(int requestCode, int resultCode, Intent data){
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pager_bind:
                // checkBindState runs first, so authorization starts only when no binding is
                // stored.
                if (!checkBindState()) {
                    if (authInfo == null) {
                        authInfo = new WeiboAuthInfo(getContext(), WEIBO_APP_KEY, REDIRECT_URL, SCOPE);
                        ssoHandler = new WeiboSsoHandler((Activity) getContext(), authInfo);
                    }
                    ssoHandler.authorize(new PagerWeiboView.WeiboAuthListener());
                }
                break;
        }
    }

    private void uploadAuthInfo(String accessToken , String openId, String type){
        RequestParams params = new RequestParams();
        params.put("operationType", "uploadAuthInfo");
        params.put("accessToken", accessToken);
        params.put("openId", openId);
        // Records the uid so the friend request that follows this upload sends the newly
        // authorized id.
        this.openId = openId;
        params.put("type", type);
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // Two separate checks on the request's operationType send each response to its own
        // handling.
        String operationType = (String) requestParams.get("operationType");
        if (operationType.equals("uploadAuthInfo")) {
            Log.i("devtrace", "uploadAuthInfo.jsonObject:" + jsonObject.toString());
            logoutView.setVisibility(View.GONE);
            // A successful upload leads straight into the friend request.
            requestWeiboFriends();
        }
        if (operationType.equals("weiboFriends")) {
            // Marked loaded before parsing, so an empty answer also stops later reloads on resume.
            friendsLoaded = true;
            DialogUtils.cancelDialogProgress();
            Log.i("devtrace", "weiboFriends.jsonObject:" + jsonObject.toString());

            JSONArray array0 = JsonUtils.getJSONArray(jsonObject, "followableList");
            List<FollowModel> list0 = new ArrayList<FollowModel>();
            List<InviteModel> list1 = new ArrayList<InviteModel>();
            // Null or non-object entries are skipped; a missing array leaves the list empty.
            if (array0 != null && array0.length() > 0) {
                for (int i = 0; i < array0.length(); i++) {
                    JSONObject json = JsonUtils.getJSONObject(array0, i);
                    if (json != null) {
                        FollowModel model = new FollowModel(json);
                        //this model is one of the weibo user list,
                        //So ,should be set no been follow.
                        model.isLike = false;
                        list0.add(model);
                    }
                }
            }
            JSONArray array1 = JsonUtils.getJSONArray(jsonObject, "inviteList");
            if (array1 != null && array1.length() > 0 ) {
                for (int i = 0; i < array1.length(); i++) {
                    JSONObject json = JsonUtils.getJSONObject(array1, i);
                    if (json != null) {
                        InviteModel model = new InviteModel(json);
                        list1.add(model);
                    }
                }
            }
            // With nothing to show, the panel returns with the bind button hidden and a no-friends
            // message.
            if (list0.size() == 0 && list1.size() == 0 ){
                logoutView.setVisibility(View.VISIBLE);
                bindButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("没有可添加的微博好友");
            } else {
                // The invite address and text go to the adapter together with both lists.
                String inviteUrl = JsonUtils.getString(jsonObject, "inviteUrl");
                String inviteContent = JsonUtils.getString(jsonObject, "inviteContent");
                adapter.setList(list0, list1, inviteUrl, inviteContent);
            }
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        // Every failed request dismisses the dialog; the error text is shown only when it is
        // non-empty.
        DialogUtils.cancelDialogProgress();
        if(!TextUtils.isEmpty(errorStr)){
            Toast.makeText(getContext(), errorStr, Toast.LENGTH_SHORT).show();
        }
    }

    //微博认证授权回调类
    class WeiboAuthListener implements unnamed.WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // A valid token is stored locally and then uploaded; otherwise the "code" value from
            // the result bundle is shown after the failure text.
            SinaAccessToken accessToken = SinaAccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                AppPreferences.saveSinaBindInfo(getContext(), accessToken.getUid(), accessToken.getToken(), accessToken.getExpiresTime());
                uploadAuthInfo(accessToken.getToken(), accessToken.getUid(), "weibo");
            } else {
                String code = values.getString("code");
                Toast.makeText(getContext(),
                        getContext().getResources().getString(R.string.auth_fail) + code, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException exception) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.auth_exception)
                    + exception.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.auth_cancel),
                    Toast.LENGTH_LONG).show();
        }
    }

}
