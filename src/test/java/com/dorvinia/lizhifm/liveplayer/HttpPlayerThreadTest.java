/*
 * Runs HttpPlayerThread in Robolectric against a local live stream server and a RadioServer, and
 * checks what reaches the audio output and what the player reports. One PlayerEvents object is
 * registered twice. It is the player's listener, which records event strings in `events`. It is
 * also a ShadowAudioTrack audio data listener, which records written samples in `played`. Each
 * test starts a player through play(), blocks on the listener until a sample count or an event
 * arrives, then asserts the sample values or the exact event order.
 */
package com.dorvinia.lizhifm.liveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dorvinia.lizhifm.sdk.platformtools.AppContext;
import com.zentezo.smartlife.server.RadioServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpPlayerThreadTest {
    /**
     * Made afresh in setUp for each test and stopped in tearDown, so no stream outlives its test.
     */
    private LiveStreamServer server;
    /**
     * JUnit builds a new test instance per test method, so each test starts with an empty event
     * list and an empty sample list.
     */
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
        // ShadowAudioTrack is called statically here, so its listener registry outlives the test
        // instance. Removing the listener keeps a later test's player from adding samples to this
        // list.
        ShadowAudioTrack.removeAudioDataListener(listener);
        server.stop();
    }

    /**
     * A null url reaches init as a null Uri instead of going through Uri.parse. The third test
     * uses this to reach the "error" path.
     */
    private HttpPlayerThread play(String url) {
        HttpPlayerThread player = new HttpPlayerThread();
        player.init(url == null ? null : Uri.parse(url));
        // The listener is set before start(), so the run's first event, "prepare", is already
        // recorded.
        player.setLivePlayerListener(listener);
        player.start();
        return player;
    }

    @Test
    public void liveStreamIsBufferedDecodedAndHandedToTheAudioTrack() throws Exception {
        play(server.url("http", "/live/room.flv"));
        // the last 2048 bytes wait for more of the live stream
        listener.waitForSamples(LiveStreamServer.SAMPLES * 40);
        assertTrue(listener.played.size() >= LiveStreamServer.SAMPLES * 40);
        // the header pass takes the first audio tag; from the next tag on, the tags play in order
        int first = listener.played.get(0);
        assertEquals(1002, first);
        // Each tag's samples all carry that tag's value, so sample i belongs to tag i / SAMPLES.
        // Indices 0 to SAMPLES-1 must read 1002, and indices SAMPLES to 2*SAMPLES-1 must read
        // 1003.
        for (int i = 0; i < LiveStreamServer.SAMPLES * 40; i++) {
            assertEquals(first + i / LiveStreamServer.SAMPLES, (int) listener.played.get(i));
        }
        // Ending the stream is what makes the player stop; the last recorded event then is "pause
        // 203".
        server.end();
        listener.waitFor("pause 203");
        assertEquals(Arrays.asList("prepare", "prepared", "init true", "start", "sync hello", "pause 203"), listener.events);
    }

    @Test
    public void replacementServersLiveToneIsPlayedUntilThePlayerStops() throws Exception {
        // Port 0 lets the operating system pick a free port; getUrl() then carries it.
        RadioServer radio = RadioServer.start(0);
        try {
            HttpPlayerThread player = play(radio.getUrl() + "/live/x.flv");
            listener.waitForSamples(44100);
            assertTrue(listener.played.size() >= 44100);
            // a tone: the samples swing both ways (looked at in a copy, as the player goes on adding)
            List<Short> heard = new ArrayList<>(listener.played);
            assertTrue(heard.stream().anyMatch(s -> s > 4000) && heard.stream().anyMatch(s -> s < -4000));
            // While the player is running, the server counts exactly one listener on stream "x".
            assertEquals(1, radio.liveStreams.listeners("x"));
            player.stopHttp();
            // The server may see the disconnect only after stopHttp returns. The loop therefore
            // polls up to 100 times at 50 ms, about 5 s, before the count is checked.
            for (int i = 0; i < 100 && radio.liveStreams.listeners("x") > 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(0, radio.liveStreams.listeners("x"));
        } finally {
            // Runs even when an assertion fails, so the server's port and threads do not leak into
            // later tests.
            radio.stop();
        }
    }

    @Test
    public void failedConnectionsReportInitFailureAndPause() throws Exception {
        int closedPort;
        // The socket binds a free port and closes at the end of the block. Connecting to that port
        // afterwards is then refused, since nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // refused three times, then given up
        play("http://127.0.0.1:" + closedPort + "/live/room.flv");
        listener.waitFor("pause 201");
        // There is no "prepared" here because no connection ever succeeds. The same url used
        // against the live server below does emit "prepared" before "init false".
        assertEquals(Arrays.asList("prepare", "init false", "pause 201"), listener.events);

        listener.events.clear();
        play(server.url("http", "/live/none.flv"));
        listener.waitFor("pause 201");
        assertEquals(Arrays.asList("prepare", "prepared", "init false", "pause 201"), listener.events);

        listener.events.clear();
        play(null);
        listener.waitFor("pause 201");
        assertEquals(Arrays.asList("prepare", "error", "init false", "pause 201"), listener.events);
    }
}
