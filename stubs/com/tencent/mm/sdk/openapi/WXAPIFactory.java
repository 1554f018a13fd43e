// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). The stand-in
// WeChat is always "installed"; it answers every request the way WeChat does, by starting the
// app's <package>.wxapi.WXEntryActivity with the answer in the intent: a sign-in gets the auth
// code sdkstub.StubAccounts.weixinCode (user cancel when unset); a share is recorded in
// StubAccounts.shared and answered as done.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import sdkstub.StubAccounts;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "stub_wx_type";
    private static final String EXTRA_ERR = "stub_wx_err";
    private static final String EXTRA_CODE = "stub_wx_code";
    private static final String EXTRA_STATE = "stub_wx_state";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public void registerApp(String id) {
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                Intent answer = entryIntent("auth");
                if (StubAccounts.weixinCode == null) {
                    answer.putExtra(EXTRA_ERR, BaseResp.ERR_USER_CANCEL);
                } else {
                    answer.putExtra(EXTRA_ERR, BaseResp.ERR_OK).putExtra(EXTRA_CODE, StubAccounts.weixinCode);
                }
                answer.putExtra(EXTRA_STATE, req.state);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                StubAccounts.shared.add((req.scene == SendMessageToWX.Req.WXSceneTimeline ? "wechat-timeline: "
                        : "wechat: ") + req.message.title + " | " + req.message.description + " | " + req.message.url);
                context.startActivity(entryIntent("share").putExtra(EXTRA_ERR, BaseResp.ERR_OK));
                return true;
            }

            private Intent entryIntent(String type) {
                return new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_TYPE, type);
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String type = intent.getStringExtra(EXTRA_TYPE);
                if (type == null) {
                    return false;
                }
                BaseResp resp;
                if (type.equals("auth")) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else {
                    resp = new BaseResp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
