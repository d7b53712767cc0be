/*
 * Drives the off-screen encoder in VideoEncoderManager's call order and checks what it reports and
 * writes. fileOf makes temporary files of known bytes, and encoderFor applies the setters for a
 * clipped video. The tests compare the recorded event text and the output bytes with values
 * derived from the inputs; the photo slideshow is set up with fewer calls.
 */
package com.melteTec.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The off-screen encode as VideoEncoderManager drives it. */
@RunWith(RobolectricTestRunner.class)
public class MagicOffScreenRenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File fileOf(String name, int size) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Byte i is the low 8 bits of the name's hash plus i, so each file's content depends
            // on its name and is reproducible for the comparisons below.
            data[i] = (byte) (name.hashCode() + i);
        }
        File file = folder.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** The calls of VideoEncoderManager.encodeVideo for a clipped video, in its order. */
    private MagicOffScreenRender encoderFor(File clip, long start, long end, File output, File cover, EngineEvent events) {
        MagicOffScreenRender render = new MagicOffScreenRender();
        render.SetResourcePath(folder.getRoot().getPath());
        render.SetVideoParam(480, 480, 25, 0, 0f);
        render.SetAudioParam(2, 48000);
        // A clip from 1000 to 1500 ms, which the engine reports as a total of 500.
        render.SetMediaFile(clip.getPath(), start, end);
        render.SetTemplateName("none");
        render.SetVoicePitch(0);
        render.SetVolumeLevel(1000);
        render.SetBaseVolumeLevel(1000);
        render.SetMode(1);
        render.SetMaxDuration(3000);
        // Hardware or software encoding follows the same device check that RecordToolsTest covers.
        render.SetEncoderMethod(RecordTools.canHardEncode());
        render.SetEncoderUrl(output.getPath());
        render.SetJavaEventSink(events);
        render.SetEncoderVideoCoverParam(40, cover.getPath());
        return render;
    }

    @Test
    public void encodeReportsTheTimelineAndWritesTheOutputAndCoverFromTheClip() throws Exception {
        File clip = fileOf("clip.mp4", 4000);
        File output = new File(folder.getRoot(), "out.mp4");
        File cover = new File(folder.getRoot(), "cover.bmp");
        RecordingEngineEvents events = new RecordingEngineEvents();

        encoderFor(clip, 1000, 1500, output, cover, events).Run();

        // the encoder's frame rate is fixed at 20 (50 ms a frame), whatever the caller asks
        List<String> expected = new ArrayList<>(Arrays.asList("init", "size 480x480", "total 500"));
        // Frames at 0, 50, ..., 500 ms: eleven position events, ending at the total.
        for (int time = 0; time <= 500; time += 50) {
            expected.add("at " + time);
        }
        expected.addAll(Arrays.asList("finish 500", "uninit"));
        assertEquals(expected, events.snapshot());
        // The encoded output is expected to hold exactly the clip's bytes.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(output.toPath()));
        // Only the first two bytes are checked, the BMP signature.
        assertEquals("BM", new String(Files.readAllBytes(cover.toPath()), 0, 2, "US-ASCII"));
    }

    @Test
    public void aSlideshowTakesAtMostTwentyPhotosInListOrder() throws Exception {
        List<String> photos = new ArrayList<>();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // 25 photos of 10 to 34 bytes; expected keeps only the first 20 in order, 10+11+...+29 =
        // 390 bytes.
        for (int i = 0; i < 25; i++) {
            File photo = fileOf("photo" + i + ".jpg", 10 + i);
            photos.add(photo.getPath());
            if (i < 20) {
                expected.write(Files.readAllBytes(photo.toPath()));
            }
        }
        File output = new File(folder.getRoot(), "slides.mp4");
        RecordingEngineEvents events = new RecordingEngineEvents();
        MagicOffScreenRender render = new MagicOffScreenRender();
        render.SetTemplateName("photo-maker");
        render.SetMediaFile(photos);
        render.SetMode(1);
        render.SetMaxDuration(1000);
        render.SetEncoderUrl(output.getPath());
        render.SetJavaEventSink(events);

        render.Run();

        // The reported total matches the maximum duration of 1000 set above.
        assertTrue(events.snapshot().contains("total 1000"));
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(output.toPath()));
    }
}
