/*
 * Each test gets a publisher prepared as the fragment prepares it: an H.264 encoder on the test
 * device, video mode and camera type 1, then init at 480x640 with a callback that queues every
 * event bundle. awaitResult reads that queue in order, so events it skips are gone for later
 * waits. Each publisher is released after its test.
 */
package com.melteTec.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live publishing as LiveRecordFragment drives it. */
@RunWith(RobolectricTestRunner.class)
public class LivePublisherTest {
    private static final String STREAM = "rtmp://localhost/live/room1";

    /**
     * Capacity 100; the callback uses add, which throws once 100 events sit unread.
     */
    private final BlockingQueue<Bundle> events = new ArrayBlockingQueue<>(100);
    private LivePublisher publisher;

    @Before
    public void initPublisher() {
        TestDevice.addH264Encoder();
        publisher = new LivePublisher();
        publisher.setVideoMode(1);
        publisher.setCameraType(1);
        assertEquals(0, publisher.init(RuntimeEnvironment.getApplication(), 480, 640, events::add));
    }

    @After
    public void releasePublisher() {
        publisher.release();
    }

    /** The first arg1 of the event, skipping other events. */
    private int awaitResult(int event) throws InterruptedException {
        // Each poll waits up to 10 s; the loop ends only when one times out, and that fails the
        // wait.
        for (Bundle bundle = events.poll(10, TimeUnit.SECONDS); bundle != null; bundle = events.poll(10, TimeUnit.SECONDS)) {
            if (bundle.getInt(LivePublisher.EVENT_TAG) == event) {
                return bundle.getInt(LivePublisher.EVENT_ARG1);
            }
        }
        throw new AssertionError("no event " + event);
    }

    @Test
    public void publishingSendsTheMicrophoneToTheStreamUntilStopped() throws Exception {
        TestDevice.speakIntoMicrophone(3 * 4096);
        assertTrue(publisher.getSurfaceView() instanceof CameraGLSurfaceView);

        publisher.startPublish(STREAM);
        assertEquals(0, awaitResult(LivePublisher.EVENT_START_PUBLISH_RESULT));
        // Polls every 20 ms for up to 5 s until the stream has at least two packets; nothing is
        // asserted here, the count is checked after stop.
        long deadline = SystemClock.uptimeMillis() + 5000;
        while (ShadowMediaRTMPChannel.packetsSent(STREAM) < 2 && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(20);
        }
        publisher.startPublish(STREAM);
        // A second start while already publishing is refused with -4.
        assertEquals(-4, awaitResult(LivePublisher.EVENT_START_PUBLISH_RESULT));
        publisher.stopPublish();

        assertEquals(0, awaitResult(LivePublisher.EVENT_STOP_PUBLISH_RESULT));
        // the AAC configuration, then the sound
        assertTrue(ShadowMediaRTMPChannel.packetsSent(STREAM) >= 2);
    }

    @Test
    public void aStreamThatDoesNotOpenFailsTheStartWithTheChannelsError() throws Exception {
        // An http address gives the channel's handshake failure as the start result.
        publisher.startPublish("http://localhost/live/room1");

        assertEquals(PublisherErrorCode.ERROR_RTMP_HANDSHAKE_FAIL, awaitResult(LivePublisher.EVENT_START_PUBLISH_RESULT));
    }

    @Test
    public void initTakesOnlyASizeAndACallbackAndOnlyOnce() {
        // Zero width gives -1; init on the publisher already set up in initPublisher gives -5.
        assertEquals(-1, new LivePublisher().init(RuntimeEnvironment.getApplication(), 0, 640, events::add));
        assertEquals(-5, publisher.init(RuntimeEnvironment.getApplication(), 480, 640, events::add));
    }
}
