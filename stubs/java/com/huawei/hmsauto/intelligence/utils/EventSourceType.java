// Stand-in for the HarmonyOS car voice SDK type com.huawei.hmsauto.intelligence.utils.EventSourceType.
package com.huawei.hmsauto.intelligence.utils;

public enum EventSourceType {
    VOICE
}
