/*
 * Holds EffectPlayerType, an enum passed through a Parcel as its int value and read back by
 * position in values().
 */
package com.dorvinia.lizhifm.livebroadcast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Types of the broadcast's audio data.
 */
public class LiveBroadcastAudioData {
    public enum EffectPlayerType implements Parcelable{
        /**
         * The numeric values equal the ordinals, and CREATOR maps the written int back through
         * values(), so reordering or renumbering constants breaks decoding.
         */
        STARTPOINT(0), ONECYCLE(1), unknown(2);

        private int mValue;
        EffectPlayerType(int paramInt)
        {
            this.mValue = paramInt;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(mValue);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the content flags are 0.
            return 0;
        }

        public static final Creator<EffectPlayerType> CREATOR = new Creator<EffectPlayerType>() {
            @Override
            public EffectPlayerType createFromParcel(final Parcel in) {
                // A value outside 0..2 throws ArrayIndexOutOfBoundsException.
                return values()[in.readInt()];
            }

            @Override
            public EffectPlayerType[] newArray(final int size) {
                // Lets Parcel build arrays of this type; every slot starts as null.
                return new EffectPlayerType[size];
            }
        };
    }
}
