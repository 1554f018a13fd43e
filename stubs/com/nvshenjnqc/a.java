// Stand-in for the second offer wall's SDK (`com.nvshenjnqc.a` as the code names it): an ad
// service, so showOffers opens nothing and no credit is given.
package com.nvshenjnqc;

import android.app.Activity;

public class a {

    public static void initGoogleContext(Activity activity, String appId) {
    }

    public static void setCustomActivity(String className) {
    }

    public static void setCustomService(String className) {
    }

    public static void setCurrentUserID(Activity activity, String userId) {
    }

    public static void showOffers(Activity activity) {
    }
}
