// Stand-in for the HarmonyOS car voice SDK type com.huawei.hmsauto.intelligence.utils.PlayStatusType.
package com.huawei.hmsauto.intelligence.utils;

public enum PlayStatusType {
    PLAYING,
    STOP,
    UNAVAILABLE
}
