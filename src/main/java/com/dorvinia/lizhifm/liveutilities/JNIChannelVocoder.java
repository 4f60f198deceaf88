/*
 * Voice-changing wrapper whose native work is split between ApmRtmpdump (alloc, process, set) and
 * its own native resetStrength and release. All of these are keyed by an instance id that the
 * object itself never keeps. The only Java state is the strength level, and that is all the
 * Parcelable form carries, so an unparcelled copy knows the strength but owns no native instance.
 * When both change, setStrength should come before setStyle, because setStyle forwards the stored
 * strength along with the style.
 */
package com.dorvinia.lizhifm.liveutilities;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

/**
 *变声
 */
public class JNIChannelVocoder implements Parcelable {
    public static final Parcelable.Creator<JNIChannelVocoder> CREATOR = new Parcelable.Creator<JNIChannelVocoder>() {
        public JNIChannelVocoder createFromParcel(Parcel source) {
            return new JNIChannelVocoder(source);
        }

        public JNIChannelVocoder[] newArray(int size) {
            return new JNIChannelVocoder[size];
        }
    };
    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }
    /**
     * For every constant, 0 through 23, mValue equals the ordinal, so the stored value and the
     * position in values() can be used interchangeably.
     */
    public enum VocoderType implements Parcelable {
        Defalt(0),
        sheep(1),
        horse(2),
        stream(3),
        cow(4),
        cello(5),
        flute1(6),
        gorilla(7),
        harmonic(8),
        horse_low_grunt(9),
        werewolf(10),
        robot(11),
        piano(12),
        pig(13),
        scrape(14),
        string(15),
        string1(16),
        pinknoise(17),
        crow(18),
        creaking(19),
        flowing_sand(20),
        other(21),
        man(22),
        women(23)
        ;
        private int mValue;

        public static final Creator<VocoderType> CREATOR = new Creator<VocoderType>() {
            public VocoderType createFromParcel(Parcel source) {
                // Reads the int that writeToParcel wrote and indexes values() with it; the round
                // trip works only because each mValue matches its constant's position.
                return VocoderType.values()[source.readInt()];
            }

            public VocoderType[] newArray(int size) {
                return new VocoderType[size];
            }
        };
        VocoderType(int value) {
            mValue = value;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mValue);
        }

        public int describeContents() {
            return 0;
        }

    }


    /**
     * Kept so that each later setStyle call sends the latest level; starts at 0.
     */
    private float mStrength = 0.f;

    public long init() { return ApmRtmpdump.alloc(); }
    /**
     * Stores the level before pushing it to the native instance, so both the live instance and the
     * next setStyle see it.
     */
    public void setStrength(long instanceid,float level) {
        mStrength = level;
        resetStrength(instanceid,level);
    }
    private native void resetStrength(long instanceid,float level);
    public int process(long instanceid,short[] pData, int nSamples) { return ApmRtmpdump.process(instanceid, pData, nSamples); }
    /**
     * filepath is a prefix joined by plain concatenation, so it needs its own trailing separator:
     * a prefix ending in "/" with type cow gives that prefix plus "cow.wav". Defalt, man and women
     * have no case here, so for them the prefix is passed unchanged.
     */
    public void  setStyle(long instanceid,VocoderType type,String filepath) {
        String path = filepath;
        switch (type) {
            case Defalt:
            break;
            case sheep:
            {
                path +="sheep.wav";
            }
            break;
            case horse:
            {
                path +="horse.wav";
            }
            break;
            case stream:
            {
                path +="stream.wav";
            }
            break;
            case cow:
            {
                path +="cow.wav";
            }
            break;
            case cello:
            {
                path +="cello.wav";
            }
            break;
            case flute1:
            {
                path +="flute1.wav";
            }
            break;
            case gorilla:
            {
                path +="gorilla.wav";
            }
            break;
            case harmonic:
            {
                path +="harmonic.wav";
            }
            break;
            case horse_low_grunt:
            {
                path +="horse_low_grunt.wav";
            }
            break;
            case werewolf:
            {
                path +="werewolf.wav";
            }
            break;
            case robot:
            {
                path +="robot.wav";
            }
            break;
            case piano:
            {
                path +="piano.wav";
            }
            break;
            case creaking:
            {
                path +="creaking.wav";
            }
            break;
            case pig:
            {
                path +="pig.wav";
            }
            break;
            case scrape:
            {
                path +="scrape.wav";
            }
            break;
            case string:
            {
                path +="string.wav";
            }
            break;
            case string1:
            {
                path +="string1.wav";
            }
            break;
            case pinknoise:
            {
                path +="pinknoise.wav";
            }
            break;
            case crow:
            {
                path +="crow.wav";
            }
            break;
            case flowing_sand:
            {
                path +="flowing_sand.wav";
            }
            break;
            case other:
            {
                path +="other.wav";
            }
            break;
        }
        // The native side gets the ordinal, not mValue, together with the current strength.
        setStyle(instanceid,type.ordinal(),mStrength,path);
    }
    private void setStyle(long instanceid,int type,float level,String path) { ApmRtmpdump.set(instanceid, type, level, path); }
    public native void release(long instanceid);

    /**
     * Restores only the strength, mirroring writeToParcel.
     */
    protected JNIChannelVocoder(Parcel in) {
        this.mStrength = in.readFloat();
    }

    public JNIChannelVocoder() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.mStrength);
    }
}
