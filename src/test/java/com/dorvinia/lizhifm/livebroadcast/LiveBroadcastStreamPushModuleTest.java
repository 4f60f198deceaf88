/*
 * Drives the live push path end to end against a local LiveStreamServer. A LiveBroadcastRtmpPusher
 * reports its init stages to the controller listener below, which records each stage and forwards
 * it to a LiveBroadcastStreamPushModule. The module's audio then reaches the server as the body of
 * a POST. The server counts down pushDone only on a POST, so the first test passes only if the
 * stream arrives that way. The listener reads the pushModule field, so each test assigns it before
 * calling init.
 */
package com.dorvinia.lizhifm.livebroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvinia.lizhifm.liveplayer.LiveStreamServer;

import com.dorvinia.lizhifm.sdk.platformtools.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastStreamPushModuleTest {
    private LiveStreamServer server;
    /**
     * Stage names in call order; each test compares the whole list.
     */
    private final List<String> events = new ArrayList<>();
    private LiveBroadcastStreamPushModule pushModule;

    /** Joins pusher and push module the way LiveBroadcastController does. */
    private final LiveBroadcastRtmpPusher.RtmpPusherListener controller = new LiveBroadcastRtmpPusher.RtmpPusherListener() {
        @Override public void onInitRtmpStart(String rtmpUrl) { events.add("start"); pushModule.startRtmpInit(rtmpUrl); }
        @Override public void onInitRtmpSuccess(boolean isSuc, int paramInt) {
            events.add("success " + isSuc);
            // start() runs only after a successful init, while handleRtmpInitSuccess hears both
            // outcomes.
            if (isSuc) {
                pushModule.start();
            }
            pushModule.handleRtmpInitSuccess(isSuc);
        }
        @Override public void onInitRtmpfinished() { events.add("finished"); pushModule.onRtmpInitFinished(); }
        @Override public void onNetworkInterrupt(String rtmpUrl) { events.add("interrupt"); }
    };

    @Before
    public void setUp() throws Exception {
        // as MainApplication does at start
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new LiveStreamServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushedAudioReachesTheStreamSinkAsFlvAudioTags() throws Exception {
        LiveBroadcastRtmpPusher pusher = new LiveBroadcastRtmpPusher(controller);
        pushModule = new LiveBroadcastStreamPushModule(pusher);
        assertTrue(pusher.init(server.url("rtmp", "/live/push.flv")));
        // 5000 samples hold two whole 2048-sample blocks (4096), and the test expects exactly two
        // tags, so the other 904 samples do not appear in the output.
        short[] samples = new short[5000];
        Arrays.fill(samples, (short) -1234);
        pushModule.pushAudioData(samples, samples.length);
        Thread.sleep(300);
        pushModule.stopPush();
        assertTrue(server.pushDone.await(5, TimeUnit.SECONDS));

        assertEquals(Arrays.asList("start", "success true", "finished"), events);
        byte[] flv = server.pushed;
        assertEquals('F', flv[0]);
        // two whole 2048-sample blocks were sent, each as one AAC-flagged audio tag
        int tags = 0;
        // Each tag is an 11-byte header, a 2-byte audio prefix, 4096 bytes for 2048 samples and a
        // 4-byte size trailer, so tags sit 4113 bytes apart after the 13-byte file header.
        for (int pos = 13; pos < flv.length; pos += 11 + 2 + 4096 + 4, tags++) {
            assertEquals(8, flv[pos]);
            assertEquals((byte) 0xaf, flv[pos + 11]);
            // Samples are little-endian: -1234 is 0xFB2E, so each block starts with the low byte
            // 0x2E and ends, at body offset 4097, with the high byte 0xFB.
            assertEquals((byte) (-1234 & 0xff), flv[pos + 13]);
            assertEquals((byte) (-1234 >> 8), flv[pos + 14 + 4094]);
        }
        assertEquals(2, tags);
    }

    @Test
    public void unreachableSinkFailsTheInit() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, so the push below aims at a port nothing
        // listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LiveBroadcastRtmpPusher pusher = new LiveBroadcastRtmpPusher(controller);
        pushModule = new LiveBroadcastStreamPushModule(pusher);
        assertEquals(false, pusher.init("rtmp://127.0.0.1:" + closedPort + "/live/push.flv"));
        assertEquals(Arrays.asList("start", "success false", "finished"), events);
    }
}
