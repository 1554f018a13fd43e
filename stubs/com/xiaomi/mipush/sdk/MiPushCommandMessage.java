// Stand-in for the Xiaomi push SDK's command result (MiPushCommandMessage), e.g. a registration
// whose first argument is the push token.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final List<String> arguments;

    public MiPushCommandMessage(String command, List<String> arguments) {
        this.command = command;
        this.arguments = arguments;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }
}
