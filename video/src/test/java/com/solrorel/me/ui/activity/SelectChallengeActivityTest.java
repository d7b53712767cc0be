package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.melteTec.www.GlThread;
import com.solrorel.me.R;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.StoragePaths;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** V15 editor: the challenge button picks one of the server's running challenges in SelectChallengeActivity. */
public class SelectChallengeActivityTest extends CreateScreenTest {

    @Test
    public void challengeIsPickedForTheVideo() throws Exception {
        new File(StoragePaths.recordFinishPath).mkdirs();
        File video = new File(StoragePaths.recordFinishPath, "record1.mp4");
        Files.write(video.toPath(), new byte[20000]);
        VideoRecordManager.getInstance().setVideoRecordInfo(video.getPath(), 4000, 480, 640);
        VideoRecordManager.getInstance().setVideoType(VideoRecordManager.VIDEO_FROM_RECORD);
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)).setup().get();
        GlThread gl = GlThread.start(edit);
        waitFor(Duration.ofSeconds(1));
        click(edit, "Challenge");
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        SelectChallengeActivity challenges = Robolectric.buildActivity(SelectChallengeActivity.class, pick.intent).setup().get();
        idleUntil(() -> texts(challenges).contains("#DanceChallenge"));
        click(challenges, "#DanceChallenge");
        assertTrue(challenges.isFinishing());
        shadowOf(edit).receiveResult(pick.intent, shadowOf(challenges).getResultCode(), shadowOf(challenges).getResultIntent());
        assertEquals("#DanceChallenge", ((TextView) edit.findViewById(R.id.tv_challenge_edit)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.imgbtn_challenge_delete).getVisibility());
        gl.finish();
    }
}
