/*
 * Tests the record module's AudioRingBuffer and the mix helper in AudioBufferOps on short samples.
 * It covers partial writes, short reads, wrap-around and 16-bit clipping.
 */
package com.dorvinia.lizhifm.record.audiomix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorvinia.lizhifm.record.audiomixerclient.modules.AudioBufferOps;

import org.junit.Test;

public class AudioRingBufferTest {

    @Test
    public void ringBufferDropsWhatDoesNotFitReadsWhatIsThereAndWraps() {
        // Capacity 4. After writing 3, only 1 of {4, 5} fits, so write returns the count actually
        // taken.
        AudioRingBuffer buffer = new AudioRingBuffer(4);
        assertEquals(3, buffer.write(new short[] {1, 2, 3}, 3));
        assertEquals(1, buffer.write(new short[] {4, 5}, 2));
        short[] out = new short[4];
        // Reads 1 and 2, leaving 3 and 4 and freeing two slots for 6 and 7. Those must wrap to the
        // front while reading stays in order.
        assertEquals(2, buffer.read(out, 2));
        assertEquals(2, buffer.write(new short[] {6, 7}, 2));
        // asks for more than is buffered
        assertEquals(4, buffer.read(out, 8));
        assertArrayEquals(new short[] {3, 4, 6, 7}, out);
        assertEquals(0, buffer.available());
    }

    @Test
    public void mixScalesTheSourceAndClipsToSixteenBits() {
        short[] dst = {1000, 30000, -30000, 5};
        // Each of the first 3 samples becomes dst + src × 0.5. That gives 1000 + 500 = 1500, while
        // 30000 + 5000 clips to 32767 and −35000 clips to −32768. The fourth sample is left alone
        // because count is 3.
        AudioBufferOps.mix(dst, new short[] {1000, 10000, -10000, 5}, 0.5f, 3);
        assertArrayEquals(new short[] {1500, Short.MAX_VALUE, Short.MIN_VALUE, 5}, dst);
    }
}
