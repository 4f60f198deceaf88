package com.dorvinia.lizhifm.livebroadcast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *直播推流Module
 */

public class LiveBroadcastStreamPushModule extends Thread {
    public void startRtmpInit(String rtmpUrl){
    }

    public void onRtmpInitFinished(){
    }

    public void handleRtmpInitSuccess(boolean isSuc){
    }



    /**
     * Sample and byte counts of recorded audio, handed to the file save callbacks.
     */
    public static class AudioInfo implements Parcelable {
        public long sampleCount;
        public long byteCount;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // sampleCount goes before byteCount, and the Parcel constructor reads them in that
            // order, so both sides must change together.
            dest.writeLong(sampleCount);
            dest.writeLong(byteCount);
        }

        public static final Parcelable.Creator<AudioInfo> CREATOR = new Parcelable.Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel source) {
                return new AudioInfo(source);
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };

        /**
         * Leaves both counts at zero.
         */
        public AudioInfo() {
        }

        protected AudioInfo(Parcel in) {
            sampleCount = in.readLong();
            byteCount = in.readLong();
        }
    }
}
