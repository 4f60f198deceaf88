/*
 * Static helpers for driving events: they turn a gear property value into an int, read one
 * settings value and name power states for logs.
 */
package com.prilania.opensdk.carmanager.event;

import android.car.hardware.CarPropertyValue;
import android.content.Context;
import android.provider.Settings;

import com.prilania.opensdk.protocol.car.event.DrivingEvent;

public class DrivingEventUtils implements DrivingEvent  {

  /**
   * Returns 0 for a null value or a non-Integer payload; an Integer comes back as its int value.
   */
  public static int parseGear(final CarPropertyValue gear) {
    if (gear == null) {
      return 0;
    }
    Object value = gear.getValue();
    if (value instanceof Integer) {
      return Integer.parseInt(value.toString());
    }
    return 0;
  }



  /**
   * Only the key sec_screen_enable is served. It is read under another settings name, with 1 when
   * that setting is unset; any other key returns 0 without a lookup.
   */
  public static int getSettingInt(Context context, String key) {
    if ("sec_screen_enable".equals(key)) {
      if ("sec_screen_enable".equals(key)) {
        key = "chj_codriver_screen_auto_close";
      }
      return Settings.System.getInt(context.getContentResolver(), key, 1);
    }
    return 0;
  }


  /**
   * Used only for log text; states outside 1 to 5 read as unknown.
   */
  public static String powerStateName(int state) {
    switch (state) {

      case 1:
        return "partly.work";
      case 2:
        return "normal";
      case 3:
        return "pre.sleep";
      case 4:
        return "sleep";
      case 5:
        return "abnormal";
    }
    return "unknown";
  }
}
