// Stand-in for the QQ SDK's session token (com.tencent.connect.auth.QQToken), handed to UserInfo.
package com.tencent.connect.auth;

public class QQToken {
    public final String openId;
    public final String accessToken;

    public QQToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
