// Stand-in (not any vendor's code): the settings and records shared by the SDK stand-ins in stubs/
// (QQ, WeChat, Weibo sign-in/share, Getui push). A test or a local run sets the accounts.
package sdkstub;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class StubAccounts {

    /** QQ account handed back by Tencent.login / UserInfo; null openId = not set (sign-in cancels). */
    public static String qqOpenId, qqToken, qqNickname, qqAvatarUrl;

    /** Weibo account handed back by WeiboSsoHandler.authorize and users/show; null uid = not set. */
    public static String weiboUid, weiboToken, weiboNickname, weiboAvatarUrl;

    /** Auth code the stand-in WeChat hands to WXEntryActivity; null = not set (sign-in cancels). */
    public static String weixinCode;

    /** Seconds a stand-in sign-in stays valid (90 days). */
    public static final String EXPIRES_IN = "7776000";

    /** What was shared or posted, in order, e.g. "qq: title | summary | url". */
    public static final List<String> shared = new ArrayList<String>();

    /** Set once Getui's PushManager.initialize ran. */
    public static boolean getuiInitialized;

    /** Delivers an SDK callback later on the main thread, as the real SDKs do. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
