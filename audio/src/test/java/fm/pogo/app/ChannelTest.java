/*
 * Walks from the home tab's "Channels" entry to the channel list, one channel's page and that
 * channel's dated album list. openChannels is the shared set-up: it launches, taps, follows and
 * waits for the last channel name. iconOf reads which drawable resource the icon beside a
 * channel's name was created from.
 */
package fm.pogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import fm.pogo.app.module.main.album.list.AlbumListActivity;
import fm.pogo.app.module.main.channel.detail.ChannelDetailActivity;
import fm.pogo.app.module.main.channel.list.ChannelListActivity;
import java.util.List;
import org.junit.Test;

/** From the home menu to all channels, one channel, and its albums. */
public class ChannelTest extends AudioAppTest {
    @Test
    public void channelListShowsEveryChannelWithItsIcon() {
        ChannelListActivity channels = openChannels();
        assertTrue(texts(channels).containsAll(List.of("ALL CHANNEL", "Audio Books", "Comedy", "Music", "History")));
        // Comedy is checked for its own icon, next to the fallback case below.
        assertEquals(R.drawable.icon_channel_comedy, iconOf(channels, "Comedy"));
        // Code "1" is not among "2" to "12", so it falls back to the audio-book icon.
        assertEquals(R.drawable.icon_channel_audio_book, iconOf(channels, "Audio Books"));
    }

    @Test
    public void channelDetailShowsSectionsAndListsAChannelByDate() {
        ChannelListActivity channels = openChannels();
        click(channels, "Music");
        ChannelDetailActivity music = follow(channels, ChannelDetailActivity.class);
        // The channel page loads its sections after a request, so the "New" heading is awaited
        // first.
        idleUntil(() -> texts(music).contains("New"));
        assertTrue(texts(music).toString(), texts(music).containsAll(List.of("Music", "Hot", "Piano at Dawn", "Night Jazz")));

        more(music, "New");
        AlbumListActivity list = follow(music, AlbumListActivity.class);
        idleUntil(() -> texts(list).contains("Night Jazz"));
        List<String> texts = texts(list);
        // In layout order, "Piano at Dawn" must come before "Night Jazz"; this is the by-date
        // ordering the test name refers to.
        assertTrue(texts.indexOf("Piano at Dawn") < texts.indexOf("Night Jazz"));
        // The album card's count line uses the same "Shows | Play" format as the home tab's album
        // list.
        assertTrue(texts.contains("2 Shows | 1562 Play"));
    }

    private ChannelListActivity openChannels() {
        Activity main = launch();
        click(main, "Channels");
        ChannelListActivity channels = follow(main, ChannelListActivity.class);
        // "History" is awaited so the whole channel list has loaded before callers read it.
        idleUntil(() -> texts(channels).contains("History"));
        return channels;
    }

    /**
     * find returns null for a name that is not shown, so the channel must already be visible. The
     * icon is looked up in the same parent as the name text, which ties each icon to its own row.
     */
    private static int iconOf(Activity activity, String channel) {
        ImageView icon = ((View) find(activity, channel).getParent()).findViewById(R.id.channel_pic);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
