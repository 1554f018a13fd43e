// Stand-in for the Xiaomi push SDK's receiver base (PushMessageReceiver). A delivered broadcast
// (action com.xiaomi.mipush.RECEIVE_MESSAGE) carries either a "command" extra with a
// "command_arguments" string list, handed on as a MiPushCommandMessage to onCommandResult, or a
// "content" extra, handed on as a MiPushMessage to onReceiveMessage.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command != null) {
            onCommandResult(context, new MiPushCommandMessage(command,
                    intent.getStringArrayListExtra("command_arguments")));
        } else {
            onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("content")));
        }
    }

    public abstract void onReceiveMessage(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);
}
