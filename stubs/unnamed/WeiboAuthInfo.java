// Stand-in for the Weibo SDK's app registration (AuthInfo): app key, redirect url and scopes.
package unnamed;

import android.content.Context;

public class WeiboAuthInfo {
    public WeiboAuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
