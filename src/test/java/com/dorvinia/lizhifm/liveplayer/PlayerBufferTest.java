/*
 * Tests the pieces under the live players without a network. It covers CycleBuffer's ring
 * arithmetic, AudioPlayerThread's buffer-level states while it drains a preloaded buffer, and
 * HttpFlvPlayer finding audio tags in a buffer that starts with junk. Played samples come through
 * PlayerEvents, which setUp registers with Robolectric's shadow audio track and tearDown removes.
 */
package com.dorvinia.lizhifm.liveplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvinia.lizhifm.liveinteractive.internal.IRtmpPlayerInternalStateListener;
import com.dorvinia.lizhifm.liveinteractive.internal.IRtmpPlayerInternalStateListener.AudioBufferState;

import com.dorvinia.lizhifm.sdk.platformtools.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerBufferTest {
    private final PlayerEvents listener = new PlayerEvents();

    @Before
    public void setUp() {
        // as MainApplication does at start
        AppContext.init(RuntimeEnvironment.getApplication());
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void cycleBufferKeepsOneSlotFreeReadsAllOrNothingAndWraps() {
        // Capacity 10 holds at most 9 bytes, and writes and reads move either all requested bytes
        // or none.
        CycleBuffer buffer = new CycleBuffer(10);
        assertEquals(6, buffer.write(new byte[] {1, 2, 3, 4, 5, 6}, 6));
        // Six bytes stored leave 3 free, so a 4-byte write stores nothing.
        assertEquals(0, buffer.write(new byte[4], 4));
        byte[] out = new byte[6];
        // Only 6 bytes are stored, so asking for 7 reads nothing.
        assertEquals(0, buffer.read(out, 7));
        assertEquals(4, buffer.read(out, 4));
        // Two unread bytes plus five new ones fit in 9, and the last of the five wraps to the
        // start of the array.
        assertEquals(5, buffer.write(new byte[] {7, 8, 9, 10, 11}, 5));
        // skipBytes(2) here makes two more bytes readable, not fewer: 2 unread + 5 written + 2 =
        // 9. The read below therefore starts again at the already-read 3 and 4.
        buffer.skipBytes(2);
        assertEquals(9, buffer.getAvailableBytes());
        byte[] rest = new byte[9];
        assertEquals(9, buffer.read(rest, 9));
        assertArrayEquals(new byte[] {3, 4, 5, 6, 7, 8, 9, 10, 11}, rest);
    }

    @Test
    public void backlogIsSpedUpThenPlaysNormallyAndUnderrunIsReported() throws Exception {
        List<AudioBufferState> states = Collections.synchronizedList(new ArrayList<>());
        AudioPlayerThread player = new AudioPlayerThread();
        player.setStateListener(new IRtmpPlayerInternalStateListener() {
            @Override public void onAudioBufferStateChanged(AudioBufferState state) { states.add(state); }
            @Override public void onRtmpInit(boolean success, long timeMs) { }
            @Override public void onRtmpTraffic(long timeMs) { }
        });
        // 1.5 s of stereo audio, above the 1.2 s speed-up level
        CycleBuffer buffer = new CycleBuffer(882000);
        // One second here, so with the half second after it the buffer holds 264600 bytes.
        byte[] second = new byte[176400];
        buffer.write(second, second.length);
        buffer.write(second, second.length / 2);
        player.startPlayback(buffer);
        // Polls for up to 3 seconds for the underrun, then releases the player before checking.
        for (int i = 0; i < 300 && !states.contains(AudioBufferState.AUDIO_PLAYER_UNDERRUN); i++) {
            Thread.sleep(10);
        }
        player.release();
        // Exactly three states in this order: sped up while above the level, back to normal as the
        // buffer drains, then underrun when it is empty.
        assertEquals(Arrays.asList(AudioBufferState.AUDIO_PLAYER_SPEEDUP, AudioBufferState.AUDIO_PLAYER_NORMAL,
                AudioBufferState.AUDIO_PLAYER_UNDERRUN), states);
        // every whole 2048-byte frame was played
        assertEquals(264600 / 2048 * 1024, listener.played.size());
    }

    @Test
    public void flvPlayerFindsTheNextAudioTagAfterDamagedData() throws Exception {
        CycleBuffer buffer = new CycleBuffer(1048576);
        // 300 filler bytes ahead of the first audio tag, which the player has to skip.
        byte[] junk = new byte[300];
        Arrays.fill(junk, (byte) 0x55);
        buffer.write(junk, junk.length);
        byte[] stream = LiveStreamServer.stream();
        // the audio tags only, without the FLV header and the script tag
        buffer.write(Arrays.copyOfRange(stream, 13 + 28, stream.length), stream.length - 41);
        HttpFlvPlayer player = new HttpFlvPlayer();
        player.init(buffer);
        listener.waitForSamples(LiveStreamServer.SAMPLES * 40);
        player.release();
        assertTrue(listener.played.size() >= LiveStreamServer.SAMPLES * 40);
        // Unlike HttpPlayerThread's header pass, the first audio tag (1001) is played here.
        assertEquals(1001, (int) listener.played.get(0));
    }
}
