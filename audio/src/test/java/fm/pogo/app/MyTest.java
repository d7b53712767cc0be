/*
 * Plays a track from a favourited album and then reads the My tab's history and favourites lists.
 * It also checks that the main screen's play tab reopens that same album and track. The order
 * matters: history and the favourite exist only after the favourite tap, the track click and
 * playback.
 */
package fm.pogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import fm.pogo.app.module.main.MainActivity;
import fm.pogo.app.module.main.album.detail.AlbumDetailActivity;
import fm.pogo.app.module.main.audio.detail.AudioDetailActivity;
import java.util.List;
import org.junit.Test;

/** The My tab and the main screen's play button: what was played and faved shows under My. */
public class MyTest extends AudioAppTest {
    @Test
    public void myTabListsHistoryAndFavouritesAndPlayButtonReopensTheLastTrack() {
        MainActivity main = launch();
        click(main, "Piano at Dawn");
        AlbumDetailActivity album = follow(main, AlbumDetailActivity.class);
        idleUntil(() -> texts(album).contains("Open Window"));
        // The album is made a favourite before the track is opened, so the favourites list below
        // has it.
        tap(album.findViewById(R.id.album_fav));
        click(album, "Open Window");
        follow(album, AudioDetailActivity.class);
        // The history entry is expected only once the service is actually playing.
        idleUntil(() -> playerService.isPlaying());

        tap(main.findViewById(R.id.main_tab_my));
        // The history row shows a relative-time text. Waiting for it means the history list has
        // been drawn.
        idleUntil(() -> texts(main).contains("1 minutes ago"));
        assertTrue(texts(main).contains("Piano at Dawn"));
        tap(main.findViewById(R.id.my_tab_fav));
        assertTrue(texts(main).toString(), texts(main).containsAll(List.of("Piano at Dawn", "2 Shows | 1562 Play")));

        tap(main.findViewById(R.id.main_tab_play));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioDetailActivity.class.getName(), player.getComponent().getClassName());
        // 301 and 3012 are the album and track opened above, "Piano at Dawn" and "Open Window".
        assertEquals("301", player.getStringExtra("albumId"));
        assertEquals("3012", player.getStringExtra("audioId"));
    }
}
