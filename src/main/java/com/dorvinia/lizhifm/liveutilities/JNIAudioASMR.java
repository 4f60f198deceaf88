/*
 * Loads the audioasmr native library and turns mono audio into stereo. init creates a native
 * instance set up for 512-sample frames. The public process feeds the input through the native
 * processor one frame at a time and interleaves the two returned channels.
 */
package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

public class JNIAudioASMR {
    private int FARAMELEN = 512;
    private int CHANNELS = 2;
    private short[] databuf = new short[FARAMELEN];
    private short[] outLeft = new short[FARAMELEN];
    private short[] outRight = new short[FARAMELEN];

    static {
        LibraryLoader.loadLibrary("audioasmr");
    }


    public long init(int nRate) {
        return init(nRate, FARAMELEN);
    }

    private native long init(int nRate, int nFrameLen);

    private native int process(long instanceid, short[] left, int nFrameLen, short[] outleft, short[] outright);

    public native void setRotate(long instanceid, boolean on, boolean rev);

    public native void setDistance(long instanceid, float distance);

    public native void setDiraction(long instanceid, int direction);

    public native int getDiraction(long instanceid);

    public native void release(long instanceid);


    /**
     * @param instanceid 实例ID
     * @param input      单声道输入
     * @param len        数据长度
     * @param output     双声道输出
     * @return 数据长度 len
     */
    public int process(long instanceid, short[] input, int len, short[] output) {
        // Only whole frames are processed. len 1200 gives 2 rounds covering 1024 samples, so the
        // last 176 are left out, yet 1200 is still returned; output needs room for 2048 shorts.
        int round = len / FARAMELEN;
        for (int i = 0; i < round; i++) {
            System.arraycopy(input, i * FARAMELEN, databuf, 0, FARAMELEN);
            process(instanceid, databuf, FARAMELEN, outLeft, outRight);
            for (int j = 0; j < FARAMELEN; j++) {
                // Left and right samples land at even and odd slots: frame 1, sample 3 writes
                // indices 1030 and 1031.
                output[i * CHANNELS * FARAMELEN + CHANNELS * j] = outLeft[j];
                output[i * CHANNELS * FARAMELEN + CHANNELS * j + 1] = outRight[j];
            }
        }
        return len;
    }

}
