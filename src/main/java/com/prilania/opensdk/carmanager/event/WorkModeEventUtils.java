/*
 * Maps raw work modes to SDK codes and holds a list of supported modes.
 */
package com.prilania.opensdk.carmanager.event;

import com.prilania.opensdk.protocol.car.event.WorkModeEvent;

import java.util.ArrayList;
import java.util.List;

public class WorkModeEventUtils implements WorkModeEvent {
  /**
   * Holds 0, 1, 3 and 4 once the class loads; the public list can be changed by any caller.
   */
  public static final List<Integer> supportedModes = new ArrayList<>(4);

  /**
   * 0, 1 and 2 pass through, 3 and 4 both become 3, and anything else gives -1. For example, raw
   * mode 4 is reported as 3.
   */
  public static int toWorkModeCode(final int workMode) {
    switch (workMode) {
      case 0:
        return 0;
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
      case 4:
        return 3;
      default:
        return -1;
    }
  }

  static {
    supportedModes.add(0);
    supportedModes.add(1);
    supportedModes.add(3);
    supportedModes.add(4);
  }
}
