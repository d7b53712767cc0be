package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.melteTec.www.GlThread;
import com.solrorel.me.R;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.StoragePaths;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * V15 after the shoot (E1, E2): the editor previews the recorded video as ShootActivity opens it,
 * publishing hands it to MainActivity, which encodes it off screen and uploads cover, video and
 * its description to the server.
 */
public class VideoEditActivityTest extends CreateScreenTest {

    @Test
    public void recordedVideoIsPublishedEncodedAndUploaded() throws Exception {
        logIn();
        MainActivity main = launch();
        new File(StoragePaths.recordFinishPath).mkdirs();
        File video = new File(StoragePaths.recordFinishPath, "record1.mp4");
        Files.write(video.toPath(), new byte[20000]);
        VideoRecordManager manager = VideoRecordManager.getInstance();
        manager.setVideoRecordInfo(video.getPath(), 4000, 480, 640);
        manager.setVideoType(VideoRecordManager.VIDEO_FROM_RECORD);
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)).setup().get();
        GlThread gl = GlThread.start(edit);
        assertTrue(texts(edit).contains("Post"));

        ((EditText) edit.findViewById(R.id.publish_decription_et)).setText("My first dance");
        edit.findViewById(R.id.publish_publish_layout).performClick();
        gl.finish();
        main.onNewIntent(shadowOf(edit).getNextStartedActivity());
        s3Unreachable();
        idleUntil(() -> stored("videos").contains("\"description\":\"My first dance\""));
        String stored = stored("videos");
        assertTrue(stored, stored.matches(".*\"description\":\"My first dance\"[^}]*\"duration\":\"4\",\"img_url\":\"http[^\"]*\\.jpg\","
                + "\"source_url\":\"http[^\"]*\\.mp4\".*"));
    }
}
