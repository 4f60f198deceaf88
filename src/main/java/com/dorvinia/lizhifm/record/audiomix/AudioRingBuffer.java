/*
 * Fixed array where readPos marks the oldest sample and count how many are stored; the write
 * position is derived as (readPos + count) modulo the capacity. Every method locks the buffer, and
 * after release reads and writes return 0.
 */
package com.dorvinia.lizhifm.record.audiomix;

/**
 * Ring buffer of 16-bit samples shared by one writing and one reading thread.
 */
public class AudioRingBuffer {
    private short[] data;
    private int readPos = 0;
    private int count = 0;

    public AudioRingBuffer(int capacity) {
        // capacity must be above 0, as positions are taken modulo it.
        data = new short[capacity];
    }

    /**
     * Writes as many of the first length samples as fit; returns how many were written.
     */
    public synchronized int write(short[] samples, int length) {
        if (data == null) {
            return 0;
        }
        // Samples beyond the free space are dropped: capacity 8 with count 6 takes 2 of 5.
        int n = Math.min(length, data.length - count);
        int writePos = (readPos + count) % data.length;
        for (int i = 0; i < n; i++) {
            data[(writePos + i) % data.length] = samples[i];
        }
        count += n;
        return n;
    }

    public synchronized int available() {
        return count;
    }

    /**
     * Reads up to length samples; returns how many were read.
     */
    public synchronized int read(short[] samples, int length) {
        if (data == null) {
            return 0;
        }
        int n = Math.min(Math.min(length, count), samples.length);
        for (int i = 0; i < n; i++) {
            samples[i] = data[(readPos + i) % data.length];
        }
        readPos = (readPos + n) % data.length;
        count -= n;
        return n;
    }

    public synchronized void release() {
        data = null;
        count = 0;
    }
}
