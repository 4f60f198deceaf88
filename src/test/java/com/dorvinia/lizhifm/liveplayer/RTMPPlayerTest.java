/*
 * Plays the LiveStreamServer stream through RTMPPlayer with an rtmp URL, recording events and
 * written samples through PlayerEvents. The player stops after prepared and writes nothing until
 * resume(); it then plays every tag and reports the stream's end as pause 203. A refused
 * connection is reported as error, then pause 201. After reset(), the same player must be given
 * its data source and listener again before play().
 */
package com.dorvinia.lizhifm.liveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dorvinia.lizhifm.sdk.platformtools.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RTMPPlayerTest {
    private LiveStreamServer server;
    private final PlayerEvents listener = new PlayerEvents();

    @Before
    public void setUp() throws Exception {
        // as MainApplication does at start
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new LiveStreamServer();
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        server.stop();
    }

    private RTMPPlayer play(String url) {
        RTMPPlayer player = new RTMPPlayer(null);
        player.setDataSource(null, Uri.parse(url), 5);
        player.setPlayerListener(listener);
        player.play();
        return player;
    }

    @Test
    public void preparedStreamWaitsForResumeThenPlaysUntilTheStreamEnds() throws Exception {
        RTMPPlayer player = play(server.url("rtmp", "/live/room.flv"));
        listener.waitFor("prepared");
        // A pause after prepared shows that nothing else happens without resume: no start event
        // and no samples.
        Thread.sleep(100);
        assertEquals(Arrays.asList("prepare", "prepared"), listener.events);
        assertTrue(listener.played.isEmpty());
        player.play(); // a second play while it waits starts nothing new

        player.resume();
        listener.waitForSamples(LiveStreamServer.SAMPLES * LiveStreamServer.TAGS);
        // Exactly 60 × 512 = 30720 samples, from 1001 in tag 1 to 1060 in tag 60, so no tag is
        // spent on a header pass here.
        assertEquals(LiveStreamServer.SAMPLES * LiveStreamServer.TAGS, listener.played.size());
        assertEquals(1001, (int) listener.played.get(0));
        assertEquals(1000 + LiveStreamServer.TAGS, (int) listener.played.get(listener.played.size() - 1));

        // eight failed reads end playback
        server.end();
        listener.waitFor("pause 203");
        // The sync event comes from the video tag the server places after tag 30.
        assertEquals(Arrays.asList("prepare", "prepared", "start", "sync hello", "pause 203"), listener.events);
    }

    @Test
    public void unreachableStreamIsReportedAndAResetPlayerReconnects() throws Exception {
        int closedPort;
        // Bound then released, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RTMPPlayer player = play("rtmp://127.0.0.1:" + closedPort + "/live/room.flv");
        listener.waitFor("pause 201");
        assertEquals(Arrays.asList("prepare", "error", "pause 201"), listener.events);

        // a fresh play thread, which needs its source and listener again; nothing is published here
        listener.events.clear();
        player.reset();
        // A 404 path: the player reports null stream, still reaches prepared, and ends with pause
        // 203 after resume.
        player.setDataSource(null, Uri.parse(server.url("rtmp", "/live/none.flv")), 5);
        player.setPlayerListener(listener);
        player.play();
        listener.waitFor("prepared");
        player.resume();
        listener.waitFor("pause 203");
        assertEquals(Arrays.asList("prepare", "null stream", "prepared", "pause 203"), listener.events);
    }
}
