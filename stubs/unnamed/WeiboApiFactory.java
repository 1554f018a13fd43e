// Stand-in for the Weibo SDK's share API factory (WeiboShareSDK): a share is recorded in
// sdkstub.StubAccounts.shared and accepted.
package unnamed;

import android.content.Context;

import com.sina.weibo.sdk.api.VideoObject;

import sdkstub.StubAccounts;

public class WeiboApiFactory {

    public static WeiboApi createWeiboAPI(Context context, String appKey) {
        return new WeiboApi() {
            @Override
            public void registerApp() {
            }

            @Override
            public boolean sendRequest(WeiboShareRequest request) {
                VideoObject video = request.message.a;
                StubAccounts.shared.add("weibo-video: " + video.k + " | " + video.l + " | " + video.h);
                return true;
            }
        };
    }
}
