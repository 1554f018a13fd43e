// Stand-in for the Getui push SDK's entry point (PushManager): initialize only records that it
// ran (sdkstub.StubAccounts.getuiInitialized); no push service is started.
package com.igexin.sdk;

import android.content.Context;

import sdkstub.StubAccounts;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        StubAccounts.getuiInitialized = true;
    }
}
