// Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent). Sign-in completes with the
// stand-in QQ account in sdkstub.StubAccounts (cancel when unset); shares are recorded in
// StubAccounts.shared and reported as done. Callbacks come later on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import sdkstub.StubAccounts;

public class Tencent {
    private String openId;
    private String accessToken;
    private long expiresIn;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        deliverLogin(listener);
    }

    /** The QQ client's result passed back through onActivityResult: the same stand-in sign-in. */
    public void handleLoginData(Intent data, IUiListener listener) {
        deliverLogin(listener);
    }

    private void deliverLogin(final IUiListener listener) {
        StubAccounts.post(() -> {
            if (StubAccounts.qqOpenId == null) {
                listener.onCancel();
                return;
            }
            setOpenId(StubAccounts.qqOpenId);
            setAccessToken(StubAccounts.qqToken, StubAccounts.EXPIRES_IN);
            try {
                listener.onComplete(new JSONObject().put("openid", StubAccounts.qqOpenId)
                        .put("access_token", StubAccounts.qqToken)
                        .put("expires_in", StubAccounts.EXPIRES_IN));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresIn = expiresAt = 0;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    /** expiresIn is in seconds from now; an empty or unreadable value leaves the session expired. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        try {
            this.expiresIn = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            this.expiresIn = 0;
        }
        expiresAt = this.expiresIn > 0 ? System.currentTimeMillis() + this.expiresIn * 1000 : 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresAt;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq: " + params.getString("title") + " | " + params.getString("summary") + " | "
                + params.getString("targetUrl"), listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone: " + params.getString("title") + " | " + params.getString("summary") + " | "
                + params.getString("targetUrl"), listener);
    }

    private void share(String entry, final IUiListener listener) {
        StubAccounts.shared.add(entry);
        StubAccounts.post(() -> listener.onComplete(new JSONObject()));
    }
}
