// Stand-in for the Domob offer wall (`f` is the name the code uses): an ad service, so nothing is
// opened; loading reports the wall as closed, later on the main thread, with no credit.
package cn.domob.data;

import android.app.Activity;

import sdkstub.StubAccounts;

public class f {
    private b listener;

    public f(Activity activity, String publisherId, String userId) {
    }

    /** The code sets the listener right after this call, so the close is reported afterwards. */
    public void loadOfferWall() {
        StubAccounts.post(() -> {
            if (listener != null) {
                listener.onAddWallClose();
            }
        });
    }

    public void setAddWallListener(b listener) {
        this.listener = listener;
    }

    public interface b {
        void onAddWallSucess();

        void onAddWallFailed(e error);

        void onAddWallClose();
    }
}
