// Stand-in for the Weibo SDK's single sign-on (SsoHandler): completes with the stand-in Weibo
// account of sdkstub.StubAccounts (bundle keys uid, access_token, expires_in), or cancels when
// it is unset; the answer comes later on the main thread.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import sdkstub.StubAccounts;

public class WeiboSsoHandler {

    public WeiboSsoHandler(Activity activity, WeiboAuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        StubAccounts.post(() -> {
            if (StubAccounts.weiboUid == null) {
                listener.onCancel();
                return;
            }
            Bundle values = new Bundle();
            values.putString("uid", StubAccounts.weiboUid);
            values.putString("access_token", StubAccounts.weiboToken);
            values.putString("expires_in", StubAccounts.EXPIRES_IN);
            listener.onComplete(values);
        });
    }

    /** The stand-in answers directly, so no Weibo client result comes back through here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
