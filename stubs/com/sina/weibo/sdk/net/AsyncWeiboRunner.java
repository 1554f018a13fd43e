// Stand-in for the Weibo SDK's API runner (com.sina.weibo.sdk.net.AsyncWeiboRunner). It answers
// the Weibo API calls the app makes from the stand-in Weibo account of sdkstub.StubAccounts:
// users/show gives the account's profile (uid and token must match it), statuses/upload and
// friendships/create are recorded in StubAccounts.shared and succeed. Anything else, or users/show
// without the account, fails with a WeiboException.
package com.sina.weibo.sdk.net;

import org.json.JSONException;
import org.json.JSONObject;

import sdkstub.StubAccounts;
import unnamed.WeiboException;

public class AsyncWeiboRunner {

    public static String request(String url, WeiboParameters params, String method) {
        try {
            if (url.endsWith("/users/show.json")) {
                if (StubAccounts.weiboUid == null || !StubAccounts.weiboUid.equals(params.values.get("uid"))
                        || !StubAccounts.weiboToken.equals(params.values.get("access_token"))) {
                    throw new WeiboException("invalid_access_token");
                }
                return new JSONObject().put("id", StubAccounts.weiboUid).put("name", StubAccounts.weiboNickname)
                        .put("screen_name", StubAccounts.weiboNickname)
                        .put("profile_image_url", StubAccounts.weiboAvatarUrl).toString();
            } else if (url.endsWith("/statuses/upload.json")) {
                StubAccounts.shared.add("weibo: " + params.values.get("status"));
                return new JSONObject().put("text", params.values.get("status")).toString();
            } else if (url.endsWith("/friendships/create.json")) {
                StubAccounts.shared.add("weibo-follow: " + params.values.get("uid"));
                return new JSONObject().put("id", params.values.get("uid")).toString();
            }
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage());
        }
        throw new WeiboException("unsupported request: " + url);
    }

    /** Answers later on the main thread. */
    public static void requestAsync(final String url, final WeiboParameters params, final String method,
                                    final RequestListener listener) {
        StubAccounts.post(() -> {
            String response;
            try {
                response = request(url, params, method);
            } catch (WeiboException e) {
                listener.onWeiboException(e);
                return;
            }
            listener.onComplete(response);
        });
    }
}
