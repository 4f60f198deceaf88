/*
 * Sends cloud config messages to the shared Logger at level 3 with tag "CloudConfig".
 */
package com.zentezo.component.cloudconfig.util;

import com.zentezo.component.basetool.common.Logger;

public final class Logger2 {
    public static final void log(String str) {
        Logger.Companion.getLogger().log(3, "CloudConfig", str);
    }
}
