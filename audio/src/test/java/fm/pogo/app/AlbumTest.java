/*
 * Drives the album screens the way a user would, using AudioAppTest's helpers. Each test launches
 * MainActivity and opens an album list or album page. follow turns the intent the previous screen
 * started into a running activity, and idleUntil polls until the server's data is on screen.
 * Assertions read the visible texts, the resource each favourite image was made from,
 * PlayManager's favourite set, and the extras of the intent the album page starts for a track.
 */
package fm.pogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import fm.pogo.app.module.main.MainActivity;
import fm.pogo.app.module.main.album.detail.AlbumDetailActivity;
import fm.pogo.app.module.main.album.list.AlbumListActivity;
import fm.pogo.app.module.main.audio.detail.AudioDetailActivity;
import fm.pogo.app.util.PlayManager;
import java.util.List;
import org.junit.Test;

/** Album lists (all albums) and an album's page with its favourite toggle and tracks. */
public class AlbumTest extends AudioAppTest {
    @Test
    public void hotRowListsAllAlbumsByPlays() {
        MainActivity main = launch();
        // more taps the title_more view of the row titled "Hot". follow then builds the
        // AlbumListActivity from the intent MainActivity started.
        more(main, "Hot");
        AlbumListActivity list = follow(main, AlbumListActivity.class);
        // The list fills in after its request returns, so one known album is awaited before any
        // order is read.
        idleUntil(() -> texts(list).contains("Old Roads"));
        List<String> texts = texts(list);
        // The text right after the "Hot" heading in layout order is the first row. This checks
        // which album comes first, not just that it is there.
        assertEquals("Morning Laughs", texts.get(texts.indexOf("Hot") + 1));
        assertTrue(texts.contains("2 Shows | 2184 Play"));
    }

    @Test
    public void albumPageShowsInfoTracksAndTogglesFavourite() {
        MainActivity main = launch();
        click(main, "The Night Train");
        AlbumDetailActivity album = follow(main, AlbumDetailActivity.class);
        idleUntil(() -> texts(album).contains("Night 3: The Last Stop"));
        // The texts are passed as the failure message, so a mismatch shows what the page held.
        // Here the count reads "shows" in lower case, unlike the list card's "Shows".
        assertTrue(texts(album).toString(), texts(album).containsAll(List.of("The Night Train", "3 shows | 1650 Play",
                "A mystery told over three nights on the night train.", "Night 1: The Platform", "3:05", "640")));

        ImageView fav = album.findViewById(R.id.album_fav);
        // Drawables cannot be compared directly, so the shadow reports the resource the image was
        // created from.
        assertEquals(R.drawable.icon_player_not_fav, shadowOf(fav.getDrawable()).getCreatedFromResId());
        tap(fav);
        // "101" is this album's id, the same id later sent as "albumId" with the track.
        assertTrue(PlayManager.getInstance().isFavorite("101"));
        assertEquals(R.drawable.icon_player_faved, shadowOf(fav.getDrawable()).getCreatedFromResId());
        tap(fav);
        // The second tap leaves album 101 not a favourite again in PlayManager.
        assertFalse(PlayManager.getInstance().isFavorite("101"));

        click(album, "Night 2: The Dining Car");
        // click does not follow, so the intent is only read and its extras checked; no player is
        // started.
        Intent track = shadowOf(album).getNextStartedActivity();
        assertEquals(AudioDetailActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("1002", track.getStringExtra("audioId"));
        assertEquals("101", track.getStringExtra("albumId"));
    }

    @Test
    public void albumTheServerDoesNotKnowEndsLoadingWithNoTracks() {
        MainActivity main = launch();
        // Opens the page directly with id "999" and title "Gone", skipping the home tab.
        AlbumDetailActivity.start(main, "999", "Gone");
        AlbumDetailActivity album = follow(main, AlbumDetailActivity.class);
        // Child 1 of the first fragment's root is treated as the loading view. Its turning GONE
        // means the request has finished.
        ViewGroup loading = (ViewGroup) album.getSupportFragmentManager().getFragments().get(0).getView();
        idleUntil(() -> loading.getChildAt(1).getVisibility() == View.GONE);
        // texts skips hidden views and empty texts, so only the back button and the title handed
        // to start remain: no info and no tracks.
        assertEquals(List.of("Back", "Gone"), texts(album));
    }
}
