/*
 * Plain mutable record of one session's settings, filled by the caller and handed to the engine;
 * its fields are read and written directly, with no checks.
 */
package com.dorvinia.lizhifm.liveinteractive.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The settings of one interactive session.
 */
public class InteractiveInfo {
    public Context mContext;
    public int mEngineType;
    public ArrayList<String> mDispatchAddress;
    public ArrayList<String> mDispatchBackupAddress;
    /**
     * Defaults to an empty JSON object rather than null.
     */
    public String mDispatchRespond = "{}";
    public String mAppKey;
    public String mChannelId;
    public String mToken;
    public long mUid;
    /**
     * 3 is audience; any other mode broadcasts.
     */
    public int mLiveMode;
    public int mRole;
    public String mExtra = "";
    public String mVersion;
    /**
     * 0 pulls through the voice engine, 1 rtmp, 2 http-flv; the first entry is tried first.
     */
    public int[] mPullTypes = new int[]{0};
    public long mProtocolIntervalMs = 999999;
    public int mRealPullType;
    public int mNoPubDataInRoom;
    public int mTcpPullInterval;
    public String mDnsHost;
    public String mStreamUrl;
    public int mSyncType;
    public int mSdkType;
    public long mBaseTime;
    public int mPollingInterval;

    @Override
    public String toString() {
        // Only some fields are printed; the token, context and dispatch addresses are left out.
        return "InteractiveInfo{appKey=" + mAppKey + ", channelId=" + mChannelId + ", uid=" + mUid
                + ", liveMode=" + mLiveMode + ", pullTypes=" + Arrays.toString(mPullTypes)
                + ", realPullType=" + mRealPullType + ", streamUrl=" + mStreamUrl + "}";
    }
}
