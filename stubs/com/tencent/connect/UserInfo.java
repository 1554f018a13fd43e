// Stand-in for the QQ SDK's profile request (com.tencent.connect.UserInfo): answers from the
// stand-in QQ account in sdkstub.StubAccounts, with the keys of QQ's get_user_info reply.
package com.tencent.connect;

import android.app.Activity;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import sdkstub.StubAccounts;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Activity activity, QQToken token) {
        this.token = token;
    }

    /** Profile of the signed-in stand-in account; cancel when it is not set or is another one. */
    public void getUserInfo(final IUiListener listener) {
        StubAccounts.post(() -> {
            if (StubAccounts.qqOpenId == null || !StubAccounts.qqOpenId.equals(token.openId)) {
                listener.onCancel();
                return;
            }
            try {
                JSONObject json = new JSONObject().put("ret", 0)
                        .put("nickname", StubAccounts.qqNickname)
                        .put("figureurl_qq_2", StubAccounts.qqAvatarUrl);
                listener.onComplete(json);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
