// Stand-in for the HarmonyOS car voice SDK type com.huawei.hmsauto.intelligence.utils.MediaInfo.
package com.huawei.hmsauto.intelligence.utils;

public class MediaInfo {
}
