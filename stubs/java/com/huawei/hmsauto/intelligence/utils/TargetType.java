// Stand-in for the HarmonyOS car voice SDK type com.huawei.hmsauto.intelligence.utils.TargetType.
package com.huawei.hmsauto.intelligence.utils;

public enum TargetType {
    MEDIA
}
