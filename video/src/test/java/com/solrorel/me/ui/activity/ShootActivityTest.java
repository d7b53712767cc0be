/*
 * Drives the camera screen, the editor and the publish path end to end in the test app. Each test
 * opens the camera from the main screen, records with `filmUntil` (which keeps the main looper's
 * clock in step with real time), and moves on to `VideoEditActivity` through `next`. Results of
 * picker screens are delivered back to the editor by hand. `uploaded` then passes the editor's
 * outgoing intent to `MainActivity`, waits until the backend has stored the video and the upload
 * manager is idle, and returns the stored JSON record. `served` fetches the bytes at the record's
 * source address so they can be compared with the recorded file.
 */
package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrorel.me.R;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.tools.VideoUploadManager;
import com.solrorel.me.ui.widgets.HorizontalListView;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's shoot button opens the camera; each tap of the record button
 * records one part from the camera and the microphone on the engine's MagicRecorder, the last part
 * can be deleted, and "next" joins the parts for VideoEditActivity, whose video MainActivity
 * encodes and uploads with its description, cover, filter, volumes, tag, mention, challenge and
 * music.
 */
public class ShootActivityTest extends CreateScreenTest {

    /**
     * Real time passes while the user films, until the progress bar shows the given recorded time:
     * the main looper runs and its clock keeps up.
     */
    private static void filmUntil(ShootActivity shoot, Duration recorded) throws InterruptedException {
        // The bar's recorded time is read from its private `progress` field.
        View progress = shoot.findViewById(R.id.rpv_shoot_progress);
        long start = System.nanoTime();
        long ran = 0;
        // Each pass sleeps 10 ms of real time and then idles the main looper for the real time
        // that passed since the last pass, so recording time on the looper keeps up with the wall
        // clock.
        while ((int) ReflectionHelpers.getField(progress, "progress") < recorded.toMillis()) {
            // The loop gives up 10 seconds after the wanted time; for 4300 ms that is 14.3 s of
            // real time.
            assertTrue("the progress bar stands still", ran < recorded.plusSeconds(10).toNanos());
            Thread.sleep(10);
            long passed = System.nanoTime() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(passed - ran));
            ran = passed;
        }
    }

    /** Opens the camera and waits for its preview (the camera tells the screen of its flash). */
    private ShootActivity camera(MainActivity main) {
        ShootActivity shoot = shoot(main);
        idleUntil(() -> texts(shoot).contains("Flash"));
        return shoot;
    }

    /** Records until the progress bar shows the given time; the screen keeps the part (its delete button shows). */
    private static void recordPart(ShootActivity shoot, Duration recorded) throws InterruptedException {
        View record = shoot.findViewById(R.id.sb_shoot_record);
        record.performClick();
        filmUntil(shoot, recorded);
        record.performClick();
        idleUntil(() -> shoot.findViewById(R.id.ib_shoot_delete).getVisibility() == View.VISIBLE);
    }

    /** Taps "next"; the editor opens once the parts are joined. */
    private static VideoEditActivity next(ShootActivity shoot) {
        shoot.findViewById(R.id.ib_shoot_next).performClick();
        // Joining the parts is asynchronous, so the test waits until the camera has started the
        // editor.
        idleUntil(() -> shadowOf(shoot).peekNextStartedActivity() != null);
        VideoEditActivity edit = follow(shoot, VideoEditActivity.class);
        waitFor(Duration.ofSeconds(1));
        return edit;
    }

    /**
     * MainActivity encodes and uploads the video that the editor publishes (to the S3 stand-in);
     * the server's record of it, found by its description.
     */
    private static JsonObject uploaded(MainActivity main, VideoEditActivity edit, String description) throws Exception {
        // The editor's publish intent is handed to the main screen by hand, as if it had been
        // delivered to the running activity.
        main.onNewIntent(shadowOf(edit).getNextStartedActivity());
        // Transfers are driven while waiting until the backend has stored a video whose
        // description starts with the given text.
        idleWithTransfers(() -> stored("videos").contains("\"description\":\"" + description));
        idleUntil(() -> !VideoUploadManager.getInstance().isUploading());
        for (JsonElement video : new JsonParser().parse(stored("videos")).getAsJsonArray()) {
            // The match uses a prefix because the stored description can differ later on; for
            // example, "My first dance ##Travel @Budi Santoso " is stored as "My first dance
            // @Budi Santoso ".
            if (video.getAsJsonObject().get("description").getAsString().startsWith(description)) {
                return video.getAsJsonObject();
            }
        }
        throw new AssertionError("no video " + description);
    }

    /** The bytes that the server serves at the video's address. */
    private static byte[] served(JsonObject video) throws IOException {
        Request request = new Request.Builder().url(video.get("source_url").getAsString()).build();
        // try-with-resources closes the response after its body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().bytes();
        }
    }

    @Test
    public void onePartIsEditedAndPublished() throws Exception {
        logIn();
        MainActivity main = launch();
        ShootActivity shoot = camera(main);
        // Only one part is recorded, and recording is not stopped before "next" is tapped.
        shoot.findViewById(R.id.sb_shoot_record).performClick();
        filmUntil(shoot, Duration.ofMillis(4300));
        VideoEditActivity edit = next(shoot);
        VideoRecordManager recording = VideoRecordManager.getInstance();
        // A single part is not joined: the editor uses the part file from the record cache folder
        // itself.
        File part = new File(recording.getVideoPath());
        assertEquals(new File(StoragePaths.recordCachePath), part.getParentFile());
        assertTrue(part.getName().startsWith("part"));
        // Keeps the recorded bytes so they can be compared with what the server serves after
        // publishing.
        byte[] video = Files.readAllBytes(part.toPath());

        // the cover tool, opened first, shows the video's frames; a tap in the middle picks the middle one
        edit.findViewById(R.id.publish_cover_iv).performClick();
        HorizontalListView frames = (HorizontalListView) edit.findViewById(R.id.lv_covers);
        // The test waits until the frame list shows and its last frame has loaded, so the middle
        // tap hits a loaded frame.
        idleUntil(() -> frames.getChildCount() > 0 && frames.getAdapter().getItem(frames.getAdapter().getCount() - 1) != null);
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same point, in the middle of the list, form a tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            frames.dispatchTouchEvent(MotionEvent.obtain(now, now, action, frames.getWidth() / 2f, frames.getHeight() / 2f, 0));
        }
        waitFor(Duration.ofMillis(500));
        edit.findViewById(R.id.ibtn_video_cover_sure).performClick();
        waitFor(Duration.ofMillis(500));

        edit.findViewById(R.id.ibtn_video_edit_filter).performClick();
        waitFor(Duration.ofMillis(500));
        tap(edit.getWindow().getDecorView(), "Grey");
        EditText desc = (EditText) edit.findViewById(R.id.publish_decription_et);
        desc.append("My first dance ");
        // Typing "#" opens the tag picker for a result; the picker is built from that intent and
        // its result is handed back to the editor.
        desc.append("#");
        IntentForResult pickTag = shadowOf(edit).getNextStartedActivityForResult();
        SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, pickTag.intent).setup().get();
        idleUntil(() -> texts(tags).contains("##Travel"));
        click(tags, "##Travel");
        click(tags, "OK");
        shadowOf(edit).receiveResult(pickTag.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // Typing "@" opens the following picker in the same way.
        desc.append("@");
        IntentForResult pickUser = shadowOf(edit).getNextStartedActivityForResult();
        SelectFollowingActivity users = Robolectric.buildActivity(SelectFollowingActivity.class, pickUser.intent).setup().get();
        idleUntil(() -> texts(users).contains("Budi Santoso"));
        ((View) find(users, "Budi Santoso").getParent()).findViewById(R.id.select_following_child_select).performClick();
        users.findViewById(R.id.select_following_sure_btn).performClick();
        shadowOf(edit).receiveResult(pickUser.intent, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        assertEquals("My first dance ##Travel @Budi Santoso ", desc.getText().toString());
        edit.findViewById(R.id.publish_publish_layout).performClick();
        assertEquals("grey", recording.getFilter());
        // The picked cover is frame 6 of the 13 frames, named "6.bmp".
        assertEquals("6.bmp", new File(recording.getVideoCoverPath()).getName());
        MediaExtractor tracks = new MediaExtractor();
        tracks.setDataSource(part.getPath());
        // frame 6 of 13 spread over the video: the encode writes the published cover at its time
        assertEquals(6 * tracks.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION) / 1000 / 13, recording.getVideoEncoderCoverTime());

        JsonObject published = uploaded(main, edit, "My first dance");
        // The tag moves out of the description into `tags` with `t_id` 12, the mention becomes
        // `at_uids` "2", and 4300 ms of filming is stored as a duration of "4".
        assertTrue(published.toString(), published.toString().matches(".*\"description\":\"My first dance  @Budi Santoso \",\"tags\":\\[\\{\"t_id\":\"12\"[^]]*\\],"
                + "\"at_uids\":\\[\"2\"\\][^}]*\"duration\":\"4\",\"img_url\":\"http[^\"]*\\.jpg\".*"));
        // The served video is byte for byte the single recorded part.
        assertArrayEquals(video, served(published));
    }

    @Test
    public void twoPartsAreJoinedAndPublishedWithAChallenge() throws Exception {
        logIn();
        MainActivity main = launch();
        ShootActivity shoot = camera(main);
        // The first part stops at 2200 ms of progress; the second continues until the bar reaches
        // 4400 ms in total.
        recordPart(shoot, Duration.ofMillis(2200));
        shoot.findViewById(R.id.sb_shoot_record).performClick();
        filmUntil(shoot, Duration.ofMillis(4400));
        VideoEditActivity edit = next(shoot);
        File[] parts = new File(StoragePaths.recordCachePath).listFiles();
        // Both parts stay in the record cache folder.
        assertEquals(2, parts.length);
        File joined = new File(VideoRecordManager.getInstance().getVideoPath());
        assertEquals(new File(StoragePaths.recordFinishPath), joined.getParentFile());
        // The joined file, in the finish folder, is exactly as long as the two parts put together.
        assertEquals(parts[0].length() + parts[1].length(), joined.length());
        byte[] video = Files.readAllBytes(joined.toPath());

        click(edit, "Challenge");
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        SelectChallengeActivity challenges = Robolectric.buildActivity(SelectChallengeActivity.class, pick.intent).setup().get();
        idleUntil(() -> texts(challenges).contains("#DanceChallenge"));
        click(challenges, "#DanceChallenge");
        // Picking a challenge finishes the picker without any further confirmation.
        assertTrue(challenges.isFinishing());
        shadowOf(edit).receiveResult(pick.intent, shadowOf(challenges).getResultCode(), shadowOf(challenges).getResultIntent());
        assertEquals("#DanceChallenge", ((TextView) edit.findViewById(R.id.tv_challenge_edit)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.imgbtn_challenge_delete).getVisibility());
        ((EditText) edit.findViewById(R.id.publish_decription_et)).append("Two takes");
        edit.findViewById(R.id.publish_publish_layout).performClick();

        JsonObject published = uploaded(main, edit, "Two takes");
        // The chosen challenge is published as the first tag, with `t_id` 11.
        assertEquals("11", published.getAsJsonArray("tags").get(0).getAsJsonObject().get("t_id").getAsString());
        assertArrayEquals(video, served(published));
    }

    /**
     * A part recorded to a music from the camera's menu is kept; the editor's
     * volume board shows the sound at full and keeps a moved slider's value for the encode; the
     * published video carries the music.
     */
    @Test
    public void partRecordedToAMusicIsPublishedWithIt() throws Exception {
        logIn();
        MainActivity main = launch();
        ShootActivity shoot = camera(main);
        shoot.findViewById(R.id.btn_shoot_music).performClick();
        idleUntil(() -> texts(shoot).contains("Rain Window"));
        click(shoot, "Rain Window");
        // The chosen music, id "24", must be downloaded before recording starts.
        musicDownloaded("24");
        recordPart(shoot, Duration.ofMillis(4000));
        VideoEditActivity edit = next(shoot);

        edit.findViewById(R.id.ibtn_video_edit_volume).performClick();
        SeekBar sound = (SeekBar) edit.findViewById(R.id.seekBar_volume_sound);
        // The sound slider starts at its maximum.
        assertEquals(sound.getMax(), sound.getProgress());
        sound.setProgress(sound.getMax() / 2);
        ((EditText) edit.findViewById(R.id.publish_decription_et)).append("Rainy mood");
        edit.findViewById(R.id.publish_publish_layout).performClick();
        // The moved slider, at half of its maximum, reaches the recorder as a sound volume of 500.
        assertEquals(500, VideoRecordManager.getInstance().getSoundVolume());

        JsonObject published = uploaded(main, edit, "Rainy mood");
        assertEquals("24", published.get("music_id").getAsString());
    }

    @Test
    public void shootButtonRecordsPartsThatCanBeDeleted() throws Exception {
        // No login is needed for recording and deleting parts.
        ShootActivity shoot = shoot(launch());
        // The camera puts exactly one view into its preview container.
        assertEquals(1, ((android.view.ViewGroup) shoot.findViewById(R.id.fl_shoot_preview)).getChildCount());
        View delete = shoot.findViewById(R.id.ib_shoot_delete);

        recordPart(shoot, Duration.ofMillis(300));
        File[] parts = new File(StoragePaths.recordCachePath).listFiles();
        assertEquals(1, parts.length);
        // The part file is named "part…" and is longer than 2 bytes.
        assertTrue(parts[0].getName().startsWith("part") && parts[0].length() > 2);

        shoot.findViewById(R.id.ib_shoot_next).performClick();
        // A 300 ms part is below the 3-second minimum, so "next" only shows a toast and the camera
        // screen stays open.
        assertEquals("Shoot at least 3 seconds", toast());
        assertFalse(shoot.isFinishing());
        delete.performClick();
        assertFalse(parts[0].exists());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        // Neither "next" nor the delete started any activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
