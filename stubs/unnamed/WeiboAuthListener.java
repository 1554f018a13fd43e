// Stand-in for the Weibo SDK's sign-in listener (WeiboAuthListener; the code also named it WeiboAuthenticationListener).
package unnamed;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
