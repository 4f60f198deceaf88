/*
 * Work mode codes; -1 marks an unknown mode, 0 to 3 are concrete modes.
 */
package com.prilania.opensdk.protocol.car.event;

public interface WorkModeEvent extends CarEvent {
    int UNKNOWN_MODE = -1;

    int USER_MODE = 0;

    int TRANSPORT_MODE = 1;

    /**
     * view mode
     */
    int SHOW_MODE = 2;

    /**
     * update mode
     */
    int OTA_MODE = 3;

}
