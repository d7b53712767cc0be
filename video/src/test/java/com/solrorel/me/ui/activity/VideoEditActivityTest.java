package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.melteTec.www.GlThread;
import com.solrorel.me.R;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.tools.VideoUploadManager;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * V15 after the shoot (E1, E2): the editor previews the recorded video as ShootActivity opens it;
 * a typed # picks a tag in SelectTagActivity and a typed @ a followed user in
 * SelectFollowingActivity; publishing hands the video to MainActivity, which encodes it off
 * screen and uploads cover, video and its description, tag and mention to the server.
 */
public class VideoEditActivityTest extends CreateScreenTest {

    @Test
    public void recordedVideoIsPublishedWithTagAndMention() throws Exception {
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

        EditText desc = (EditText) edit.findViewById(R.id.publish_decription_et);
        desc.append("My first dance ");
        desc.append("#");
        IntentForResult pickTag = shadowOf(edit).getNextStartedActivityForResult();
        SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, pickTag.intent).setup().get();
        idleUntil(() -> texts(tags).contains("##Travel"));
        click(tags, "##Travel");
        click(tags, "OK");
        shadowOf(edit).receiveResult(pickTag.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        desc.append("@");
        IntentForResult pickUser = shadowOf(edit).getNextStartedActivityForResult();
        SelectFollowingActivity users = Robolectric.buildActivity(SelectFollowingActivity.class, pickUser.intent).setup().get();
        idleUntil(() -> texts(users).contains("Budi Santoso"));
        ((View) find(users, "Budi Santoso").getParent()).findViewById(R.id.select_following_child_select).performClick();
        users.findViewById(R.id.select_following_sure_btn).performClick();
        shadowOf(edit).receiveResult(pickUser.intent, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        assertEquals("My first dance ##Travel @Budi Santoso ", desc.getText().toString());

        edit.findViewById(R.id.publish_publish_layout).performClick();
        gl.finish();
        main.onNewIntent(shadowOf(edit).getNextStartedActivity());
        idleWithTransfers(() -> stored("videos").contains("\"description\":\"My first dance"));
        idleUntil(() -> !VideoUploadManager.getInstance().isUploading());
        String stored = stored("videos");
        assertTrue(stored, stored.matches(".*\"description\":\"My first dance  @Budi Santoso \",\"tags\":\\[\\{\"t_id\":\"12\"[^]]*\\],"
                + "\"at_uids\":\\[\"2\"\\][^}]*\"duration\":\"4\",\"img_url\":\"http[^\"]*\\.jpg\",\"source_url\":\"http[^\"]*\\.mp4\".*"));
    }
}
