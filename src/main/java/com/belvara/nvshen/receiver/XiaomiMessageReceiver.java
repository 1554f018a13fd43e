/*
 * Handles the push SDK's callbacks: pass-through messages are routed to PushHandler on the main
 * thread, and command results supply a token stored on AppApplication. A message whose text before
 * the first ':' is "TransmissionTemplate" has the rest handed to doTransmissionTemplate. Any other
 * non-empty message goes whole to gotoPage.
 */
package com.belvara.nvshen.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvara.nvshen.AppApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.PushHandler;

public class XiaomiMessageReceiver extends PushMessageReceiver {

    /**
     * 接收服务器推送的透传消息
     */
    @Override
    public void onReceiveMessage(final Context context, MiPushMessage message) {
        final String data = message.getContent();
        Log.d("kop", "receiver" + data);
        if (!TextUtils.isEmpty(data)) {
            // PushHandler always runs on the main thread, not on the thread that delivered the
            // message.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PushHandler pushHandler = new PushHandler();
                    // Splits at the first colon. "TransmissionTemplate:{...}" passes "{...}" on.
                    // With no colon, index is -1, so the prefix is empty and the whole text goes
                    // to gotoPage.
                    int index = data.indexOf(':');
                    String indexContent = index >= 0 ? data.substring(0, index) : "";
                    String content = data.substring(index + 1);
                    if (!TextUtils.isEmpty(indexContent) && indexContent.equals("TransmissionTemplate")) {
                        pushHandler.doTransmissionTemplate(context, content);
                    } else {
                        pushHandler.gotoPage(context, data);
                    }
                }
            });
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String getSimpleDate() {
        // "HH" is a 24-hour clock, so 14:05 and 02:05 print differently.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        Log.d("kop", "command = " + command);
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null rather than throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // The first argument is stored as the token whatever the command is, as long as it is
        // non-empty.
        if (!TextUtils.isEmpty(cmdArg1)) {
            AppApplication.getInstance().setXiaomiToken(cmdArg1);
        }
        Log.d("kop", "cmdArg1 = " + cmdArg1);  //token
        Log.d("kop", "cmdArg2 = " + cmdArg2);
    }
}
