/*
 * Records one part through MagicRecorder with an H.264 encoder and queued microphone input,
 * collecting each event as a type and info pair. awaitEvent discards pairs of other types, so
 * events must be awaited in the order they arrive. A second test checks the return codes of
 * setSpeed and setPath without init.
 */
package com.melteTec.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recording one part from the camera and microphone, as a shooting screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class MagicRecorderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Capacity 100; the listener's add throws if 100 events are left unread.
     */
    private final BlockingQueue<Object[]> events = new ArrayBlockingQueue<>(100);

    private Object awaitEvent(int type) throws InterruptedException {
        for (Object[] event = events.poll(10, TimeUnit.SECONDS); event != null; event = events.poll(10, TimeUnit.SECONDS)) {
            if ((Integer) event[0] == type) {
                return event[1];
            }
        }
        throw new AssertionError("no event " + type);
    }

    @Test
    public void recordingAPartWritesTheMicrophoneIntoItsSegmentFile() throws Exception {
        TestDevice.addH264Encoder();
        // Queues 3 × 4096 = 12288 bytes of sound and returns them for the comparison below.
        byte[] sound = TestDevice.speakIntoMicrophone(3 * 4096);
        MagicRecorder recorder = new MagicRecorder();
        assertEquals(0, recorder.setPath(folder.getRoot().getPath() + "/"));
        assertEquals(0, recorder.init(RuntimeEnvironment.getApplication(), (event, info) -> events.add(new Object[]{event, info})));

        recorder.start(false, true);
        // The start event's info is the new part's path; EVENT_START is awaited after it, so had
        // it come first it would be discarded and its wait would time out.
        String part = (String) awaitEvent(IMagicRecorderEvent.EVENT_RECORDER_START);
        assertEquals(0, awaitEvent(IMagicRecorderEvent.EVENT_START));
        File segmentFile = new File(part);
        // Up to 250 waits of 20 ms, 5 s in all, until the segment holds the 2 configuration bytes
        // and 4096 sound bytes.
        for (int wait = 0; wait < 250 && segmentFile.length() < 2 + 4096; wait++) {
            Thread.sleep(20);
        }
        recorder.stop();
        MagicRecorder.RecorderVideoInfo finished = (MagicRecorder.RecorderVideoInfo) awaitEvent(IMagicRecorderEvent.EVENT_RECORDER_FINISH);
        recorder.release();

        assertEquals(part, finished.filePath);
        assertTrue(part.startsWith(folder.getRoot().getPath() + "/part") && part.endsWith(".mp4"));
        byte[] segment = Files.readAllBytes(segmentFile.toPath());
        // the AAC configuration of 44.1 kHz stereo, then the encoded sound
        assertArrayEquals(new byte[]{0x12, 0x10}, Arrays.copyOf(segment, 2));
        // The first 4096 bytes of sound come through unchanged right after the configuration.
        assertArrayEquals(Arrays.copyOf(sound, 4096), Arrays.copyOfRange(segment, 2, 2 + 4096));
    }

    @Test
    public void onlyTheListedSpeedsAreTaken() {
        MagicRecorder recorder = new MagicRecorder();
        // 0.5 is accepted with 0, 1.5 is refused with 1, and a directory that does not exist is
        // refused with 1.
        assertEquals(0, recorder.setSpeed(0.5f));
        assertEquals(1, recorder.setSpeed(1.5f));
        assertEquals(1, recorder.setPath(folder.getRoot().getPath() + "/missing/"));
        recorder.release();
    }
}
