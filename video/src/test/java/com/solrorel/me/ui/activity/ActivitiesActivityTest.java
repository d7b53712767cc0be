package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import com.solrorel.me.R;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.recorder.VideoRecordManager;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The challenge page with its ranking (ChallengeTopFragment), a tag's page and a music page, opened from a video; their shoot buttons. */
public class ActivitiesActivityTest extends WatchScreenTest {

    /** Taps the link of the video's description that shows the text. */
    private static void tapLink(VideoDetailActivity detail, String text) {
        TextView description = (TextView) detail.findViewById(R.id.tv_video_description);
        Spanned spanned = (Spanned) description.getText();
        // The span's text must equal the argument exactly; a partial match is skipped.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (text.equals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())) {
                span.onClick(description);
                return;
            }
        }
        // Reached only when no span covers that exact text.
        throw new AssertionError("no link " + text);
    }

    /** A video's challenge opens the challenge page (detail, its videos by love cards); its top list shows the ranking. */
    @Test
    public void challengeOfAVideoShowsItsVideosAndRanking() {
        VideoDetailActivity detail = detail("101");
        detail.findViewById(R.id.tv_video_challenge).performClick();
        ActivitiesActivity challenge = follow(detail, ActivitiesActivity.class);
        settle();
        List<String> texts = texts(challenge);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("#DanceChallenge", "by Maya Sari",
                "Show your best moves in 15 seconds", "2 person", "5 likes", "500")));
        // The last six texts are two ranking rows of three values each, in the order the screen
        // lists them.
        assertEquals(Arrays.asList("Maya Sari", "3", "1520", "Lena Park", "2", "2400"), texts.subList(texts.size() - 6, texts.size()));

        challenge.findViewById(R.id.view_challenge_top_list).performClick();
        settle();
        texts = texts(challenge);
        // Everything from the "Top list" heading to the end must be the ranking without the third
        // column.
        assertEquals(Arrays.asList("Top list", "by Maya Sari", "Show your best moves in 15 seconds", "Maya Sari", "3", "Lena Park", "2"),
                texts.subList(texts.indexOf("Top list"), texts.size()));
    }

    /** A video's tag link opens the tag's page and its music link the music page, each with their videos. */
    @Test
    public void tagAndMusicOfAVideoOpenTheirPages() {
        VideoDetailActivity detail = detail("102");
        tapLink(detail, "Night Drive");
        MusicCenterActivity music = follow(detail, MusicCenterActivity.class);
        settle();
        assertEquals(Arrays.asList("Detail", "Night Drive", "Budi Santoso", "0", "830", "Maya Sari", "0", "410"), texts(music));

        tapLink(detail, "#Food");
        ActivitiesActivity tag = follow(detail, ActivitiesActivity.class);
        settle();
        assertEquals(Arrays.asList("#Food", "What is on your plate", "Lena Park", "1", "990", "Sample", "Budi Santoso", "0", "830"), texts(tag));
    }

    /** The shoot buttons of the challenge page and of a music page download the song and open the camera with it (and the challenge's tag). */
    @Test
    public void shootButtonsDownloadTheSongAndOpenTheCamera() {
        // A plain caller activity, so the static start methods are used as another screen would
        // use them.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitiesActivity.start(caller, "11", "3");
        ActivitiesActivity challenge = follow(caller, ActivitiesActivity.class);
        settle();
        challenge.findViewById(R.id.btn_shoot2).performClick();
        MusicBean song = shootsWith(challenge);
        assertEquals(Arrays.asList("21", "Sunny Steps"), Arrays.asList(song.getMusicId(), song.getMusicName()));
        // The whole WAV must be on disk: a 44-byte header plus 30000 bytes, 30044 in all. A
        // cut-off download fails here.
        assertEquals(44 + 15000 * 2, new File(song.getMusicPath()).length());
        // Shooting from a challenge page also hands the challenge's tag to the recorder.
        assertEquals("#DanceChallenge", VideoRecordManager.getInstance().getVideoTag().get(0).getTagName());

        MusicCenterActivity.start(caller, "22", 1);
        MusicCenterActivity music = follow(caller, MusicCenterActivity.class);
        settle();
        music.findViewById(R.id.tv_music_center_shoot).performClick();
        song = shootsWith(music);
        assertEquals(Arrays.asList("22", "Night Drive"), Arrays.asList(song.getMusicId(), song.getMusicName()));
        assertEquals(44 + 20000 * 2, new File(song.getMusicPath()).length());
    }

    /** Waits for the screen to open the camera, and gives the song it hands on. */
    private static MusicBean shootsWith(Activity screen) {
        // The song is downloaded before the camera opens, so the start comes later, off this
        // thread.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent shoot = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShootActivity.class.getName(), shoot.getComponent().getClassName());
        // The extra key must match the one the screens put the song under.
        return (MusicBean) shoot.getSerializableExtra("musicBean");
    }
}
