package com.belvara.nvshen.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import unnamed.PushHandler;

/**
 * 个推透传消息。SDK 的广播中 "action" 为 10001 时 "payload" 是消息内容，格式与小米推送相同
 * （"TransmissionTemplate:…" 透传，其余如 "rid:123"、"mid:…"、"sjump:feeds" 打开对应页面）。
 */
public class GexinSdkMsgReceiver extends BroadcastReceiver {
    /** 个推 PushConsts.GET_MSG_DATA */
    private static final int GET_MSG_DATA = 10001;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.getInt("action") != GET_MSG_DATA) {
            return;
        }
        byte[] payload = bundle.getByteArray("payload");
        if (payload == null) {
            return;
        }
        String data = new String(payload);
        Log.d("kop", "gexin receiver " + data);
        int index = data.indexOf(':');
        if (index > 0 && "TransmissionTemplate".equals(data.substring(0, index))) {
            new PushHandler().doTransmissionTemplate(context, data.substring(index + 1));
        } else {
            new PushHandler().gotoPage(context, data);
        }
    }

    /**
     * 打开推送内容或链接指定的页面，如 "rid:123"（铃音详情）、"mid:…"（用户主页）、"sjump:feeds"
     */
    public static void gotoAssignPage(Activity activity, String content) {
        if (!TextUtils.isEmpty(content)) {
            new PushHandler().gotoPage(activity, content);
        }
    }
}
