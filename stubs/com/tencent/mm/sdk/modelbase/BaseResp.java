// Stand-in for the WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp), handed to
// the app's WXEntryActivity through IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
