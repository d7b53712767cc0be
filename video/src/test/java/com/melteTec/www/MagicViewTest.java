package com.melteTec.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The preview as VideoEditActivity drives it; the test draws the frames that the view's GL
 * thread would draw on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicViewTest {
    private MagicView view;
    private final RecordingEngineEvents events = new RecordingEngineEvents();

    @Before
    public void startPreview() {
        view = new MagicView(RuntimeEnvironment.getApplication());
        view.SetResourcePath("/res/");
        view.SetMediaFile("/clip.mp4", 1000, 1200);
        view.SetTemplateName("none");
        view.SetVideoParam(640, 480, 25, 0, 0f);
        view.SetMaxDuration(3000);
        view.SetMode(0);
        view.SetEventSink(events);
        view.Run();
    }

    private void drawFrames(int count) {
        for (int i = 0; i < count; i++) {
            view.mRenderer.onDrawFrame(null);
        }
    }

    @Test
    public void previewReportsItsTimelineSeeksAndLoops() {
        // the renderer hands the engine its listener after the first frame
        drawFrames(3);
        assertEquals(Arrays.asList("init", "size 640x480", "total 200", "at 40", "at 80"), events.snapshot());

        view.seek(160);
        drawFrames(3);

        assertEquals(Arrays.asList("seeked 160", "at 160", "at 200", "at 0"), events.snapshot().subList(5, 9));
    }

    @Test
    public void pauseHoldsTheTimelineAndResetsTheGpuUntilResumed() throws Exception {
        drawFrames(2);
        view.Pause();
        drawFrames(2);
        assertTrue(events.awaitFinish());
        view.resume();
        drawFrames(1);

        assertEquals(Arrays.asList("init", "size 640x480", "total 200", "at 40", "finish " + ShadowMelteTec.GPU_RESET_FINISHED, "at 80"),
                events.snapshot());
    }

    /** VideoEditActivity removes its preview on every pause; a removed view has let its engine go. */
    @Test
    public void aRemovedPreviewNoLongerPlays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        ((ViewGroup) view.getParent()).removeView(view);

        view.Run();
        drawFrames(3);

        assertEquals(Collections.emptyList(), events.snapshot());
    }

    /** VideoEditActivity.addMagicView(false) waits for this finish after Stop and GpuReset. */
    @Test
    public void stoppingAnswersTheGpuResetWithItsFinish() throws Exception {
        drawFrames(2);
        view.Stop();
        view.GpuReset();

        assertTrue(events.awaitFinish());
        assertEquals("finish " + ShadowMelteTec.GPU_RESET_FINISHED, events.snapshot().get(events.snapshot().size() - 1));
    }
}
