/*
 * Drives the shoot screen's music menu through to the track library and back. The test opens the
 * shoot screen from the main screen and asks for more music. It then runs the library with the
 * exact intent the shoot started for a result, picks a row and waits for its download. Last, it
 * feeds the library's result back into the shoot.
 */
package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.solrorel.me.R;
import com.solrorel.me.bean.MusicBean;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The music library opened from the shoot screen's music menu lists the server's tracks; the
 * picked track is downloaded and heard, and "shoot with this music" hands it back to the shoot.
 */
public class MoreMusicActivityTest extends CreateScreenTest {

    @Test
    public void trackIsChosenFromTheLibrary() throws Exception {
        MainActivity main = launch();
        ShootActivity shoot = shoot(main);
        shoot.findViewById(R.id.btn_shoot_music).performClick();
        idleUntil(() -> texts(shoot).contains("Rain Window"));
        click(shoot, "More");
        IntentForResult more = shadowOf(shoot).getNextStartedActivityForResult();
        // Request code 1 ties the library's answer to this request; the same intent is used to
        // deliver the result back below.
        assertEquals(1, more.requestCode);
        MoreMusicActivity library = Robolectric.buildActivity(MoreMusicActivity.class, more.intent).setup().get();
        idleUntil(() -> texts(library).contains("Sunny Steps"));
        assertEquals("By Studio Band", texts(library).get(texts(library).indexOf("Sunny Steps") + 1));

        View row = find(library, "Sunny Steps");
        // Climbs from the title's text view up to the row root, since the tap is performed on the
        // row layout and not on the text.
        while (row.getId() != R.id.rl_item_more_music_root) {
            row = (View) row.getParent();
        }
        row.performClick();
        musicDownloaded("21");
        // Once the download is done, the row's loading spinner is gone rather than merely
        // invisible.
        assertEquals(View.GONE, ((View) find(library, "Sunny Steps").getParent()).findViewById(R.id.pb_more_music_loading).getVisibility());
        waitFor(Duration.ofMillis(400));
        click(library, "Shoot with this music");
        assertTrue(library.isFinishing());
        MusicBean music = (MusicBean) shadowOf(library).getResultIntent().getSerializableExtra("musicBean");
        assertEquals("Sunny Steps", music.getMusicName());
        assertTrue(new File(music.getMusicPath()).isFile());

        // After the shoot receives the library's result code and intent, its menu no longer lists
        // the earlier track "Rain Window".
        shadowOf(shoot).receiveResult(more.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        assertFalse(texts(shoot).contains("Rain Window"));
    }
}
