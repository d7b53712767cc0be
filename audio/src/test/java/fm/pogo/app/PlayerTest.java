/*
 * Exercises the player page together with the AudioPlayerService that AudioAppTest binds, checking
 * both the visible controls and the service's own state. openPlayer reaches a playing track
 * through the home tab and an album page. pickSleepTimer taps the timer button, picks a dialog
 * item by index, and checks that the service took that mode. Time-based rules such as the sleep
 * timer are driven by advancing the main looper's clock with idleFor instead of waiting.
 */
package fm.pogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import fm.pogo.app.module.main.MainActivity;
import fm.pogo.app.module.main.album.detail.AlbumDetailActivity;
import fm.pogo.app.module.main.album.list.AlbumListActivity;
import fm.pogo.app.module.main.audio.detail.AudioDetailActivity;
import fm.pogo.app.util.PlayManager;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The player page and AudioPlayerService, and the rules of next/previous and the sleep timer. */
public class PlayerTest extends AudioAppTest {
    @Test
    public void playerPlaysTheChosenTrackAndShowsItsStateOnTheMainScreen() {
        MainActivity main = launch();
        AudioDetailActivity player = openPlayer(main, "The Night Train", "Night 2: The Dining Car");
        assertEquals("1002", playerService.getCurrentTrackId());
        assertTrue(texts(player).toString(), texts(player).containsAll(List.of("The Night Train", "Related albums", "Tales of the Harbour")));
        // Progress is in seconds: 100 becomes 100000 ms below. A max of 203 therefore means track
        // 1002 lasts 203 s, a length the shadow MediaPlayer takes from the WAV header.
        assertEquals(203, ((SeekBar) player.findViewById(R.id.player_seekbar)).getMax());
        assertEquals("1002", PlayManager.getInstance().getPlayHistory().getAudioBean().getId());
        // While playing, the main screen's status image is icon_player_play. After the pause tap
        // below it is icon_player_pause.
        assertEquals(R.drawable.icon_player_play, iconOf(main.findViewById(R.id.home_tab_play_status)));

        tap(player.findViewById(R.id.player_play));
        assertFalse(playerService.isPlaying());
        assertEquals(R.drawable.icon_player_pause, iconOf(main.findViewById(R.id.home_tab_play_status)));
        assertEquals(R.drawable.icon_player_pause, iconOf(player.findViewById(R.id.player_play)));
        tap(player.findViewById(R.id.player_play));
        assertTrue(playerService.isPlaying());

        SeekBar seekBar = player.findViewById(R.id.player_seekbar);
        seekBar.setProgress(100);
        // setProgress alone does not seek. Calling onStopTrackingTouch acts as the thumb's
        // release, and the seek it sends runs on the main looper, hence the idle.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100000, playerService.getCurrentPosition());

        tap(player.findViewById(R.id.player_playlist));
        // Items are counted from 0, so item 2 is the album's third track, 1003.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The track switch ends asynchronously, so the play history is polled until it names 1003.
        idleUntil(() -> "1003".equals(PlayManager.getInstance().getPlayHistory().getAudioBean().getId()));

        more(player, "Related albums");
        AlbumListActivity related = follow(player, AlbumListActivity.class);
        idleUntil(() -> texts(related).contains("Tales of the Harbour"));
        // The related list leaves out the album being played.
        assertFalse(texts(related).contains("The Night Train"));
    }

    @Test
    public void nextAndPreviousWrapAroundTheAlbum() {
        // Starts on the album's last track, so next must wrap to the first.
        AudioDetailActivity player = openPlayer(launch(), "The Night Train", "Night 3: The Last Stop");
        tap(player.findViewById(R.id.player_next));
        assertEquals("1001", playerService.getCurrentTrackId());
        tap(player.findViewById(R.id.player_previous));
        // From 1001, previous wraps to 1003 and then steps back to 1002.
        tap(player.findViewById(R.id.player_previous));
        assertEquals("1002", playerService.getCurrentTrackId());
    }

    @Test
    public void sleepTimerPausesAfterItsMinutesUnlessCancelled() {
        AudioDetailActivity player = openPlayer(launch(), "Piano at Dawn", "First Light");
        pickSleepTimer(player, 1);
        pickSleepTimer(player, 4);
        // Ten minutes pass with the timer set to mode 1. That would end playback had mode 4 not
        // cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(playerService.isPlaying());

        pickSleepTimer(player, 1);
        pickSleepTimer(player, 2); // replaces the 10 minutes
        // The timer counts from the last pick. Playback still runs one second before 20 minutes
        // and stops exactly at 20. Mode -1 afterwards means no timer is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20).minusSeconds(1));
        assertTrue(playerService.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(playerService.isPlaying());
        assertEquals(-1, playerService.getSleepTimerMode());
    }

    @Test
    public void endOfTrackTimerStopsInsteadOfPlayingTheNextTrack() {
        AudioDetailActivity player = openPlayer(launch(), "Piano at Dawn", "First Light");
        // Mode 0 waits for the end of the track. 121 seconds is enough for "First Light" to end,
        // and the service stays on 3011 instead of moving to the next track.
        pickSleepTimer(player, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertFalse(playerService.isPlaying());
        assertEquals("3011", playerService.getCurrentTrackId());
        assertEquals(-1, playerService.getSleepTimerMode());
    }

    /** A short focus loss or a call pauses playback and its end resumes it, but not playback the user paused; headphones unplugged after a lasting loss leave the service standing. */
    @Test
    public void interruptionsResumeOnlyWhatTheyPaused() {
        AudioDetailActivity player = openPlayer(launch(), "Piano at Dawn", "First Light");
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        // The first pass runs with playback going and the second after the user's pause. Each pass
        // expects the interruption's end to resume only in the first.
        for (boolean userPaused : new boolean[] {false, true}) {
            if (userPaused) {
                tap(player.findViewById(R.id.player_play));
            }
            // The focus callback is called directly on the service rather than through
            // AudioManager.
            playerService.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            assertFalse(playerService.isPlaying());
            playerService.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            assertEquals(!userPaused, playerService.isPlaying());

            // The call-state change reaches the service's listener through the main looper, so it
            // is idled before the check.
            phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(playerService.isPlaying());
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(!userPaused, playerService.isPlaying());
        }

        playerService.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS); // another app took the sound for good
        // The broadcast is delivered on the main looper, which the idle below runs.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playerService.isPlaying());
    }

    /** Opens an album from the home tab and a track from it, and waits for the track to play. */
    private AudioDetailActivity openPlayer(Activity main, String album, String track) {
        click(main, album);
        AlbumDetailActivity albumPage = follow(main, AlbumDetailActivity.class);
        // The album page fills in asynchronously, so the track row is awaited before it is
        // clicked.
        idleUntil(() -> texts(albumPage).contains(track));
        click(albumPage, track);
        AudioDetailActivity player = follow(albumPage, AudioDetailActivity.class);
        // Returns only once the service reports playing, so callers start from a playing track.
        idleUntil(() -> playerService.isPlaying());
        return player;
    }

    /**
     * mode is the dialog item's index. Checking getSleepTimerMode right after the tap confirms the
     * service applied the pick.
     */
    private void pickSleepTimer(Activity player, int mode) {
        tap(player.findViewById(R.id.player_timer));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(mode);
        assertEquals(mode, playerService.getSleepTimerMode());
    }

    /**
     * Reads the drawable resource the image was created from, as drawables cannot be compared
     * directly.
     */
    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
