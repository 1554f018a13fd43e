package com.belvara.nvshen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvara.nvshen.util.loginregister.WeixinAuthHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import unnamed.KeyboardUtils2;

/**
 * WeChat returns here after a sign-in or a share. A sign-in hands its code to the callback
 * registered on WeixinAuthHelper; a share reports to the listener ShareManager left in
 * KeyboardUtils2. The screen has no UI and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeixinAuthHelper.get().getWeixin().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeixinAuthHelper.get().getWeixin().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WeixinAuthHelper.WeixinCallback callback = WeixinAuthHelper.get().getWXCallback();
            if (callback == null) {
                return;
            }
            if (resp.errCode == BaseResp.ERR_OK) {
                callback.onSuccess(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
                callback.onCancel();
            } else {
                callback.onFailure();
            }
        } else if (KeyboardUtils2.shareListener != null) {
            // 分享结果
            KeyboardUtils2.shareListener.onShareStatus(KeyboardUtils2.shareChannel,
                    KeyboardUtils2.shareRingId, resp.errCode == BaseResp.ERR_OK);
        }
    }
}
