package com.belvara.nvshen;

public final class AppPermissions {

    /**
     * Push-specific permissions.
     */
    public static final class PushPermissions {
        /**
         * Both permission strings contain the package name com.belvara.nvshen.
         */
        public static final String getuiServicePermission = "getui.permission.GetuiService.com.belvara.nvshen";

        public static final String mipushReceivePermission = "com.belvara.nvshen.permission.MIPUSH_RECEIVE";
    }
}
