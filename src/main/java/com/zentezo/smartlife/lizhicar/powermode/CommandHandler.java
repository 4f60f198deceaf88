/*
 * Forwards a command string from a start Intent to PowerModeManager, but only when the app runs on
 * the power-mode channel.
 */
package com.zentezo.smartlife.lizhicar.powermode;

import android.content.Intent;

import com.zentezo.smartlife.lizhicar.channel.ChannelManager;
import com.zentezo.smartlife.lizhicar.ext.Logger2;

public final class CommandHandler {
    public static final CommandHandler instance = new CommandHandler();

    private CommandHandler() {
    }

    /**
     * A null intent or a missing "command" extra becomes an empty string, so onCommand always
     * receives a non-null value, logged first with the channel signature.
     */
    public final void handleCommand(Intent intent) {
        if (ChannelManager.INSTANCE.isPowerModeChannel()) {
            String command = "";
            if (intent != null) {
                final String extra = intent.getStringExtra("command");
                if (extra != null) {
                    command = extra;
                }
            }
            Logger2.infoSelf(this, "onStartCommand,command=" + command + ",channel=" + ChannelManager.INSTANCE.getChannelSignature());
            PowerModeManager.INSTANCE.onCommand(command);
        }
    }
}
