/*
 * Checks what the home tab shows and where each entry leads: the looping banner, the search box,
 * the Channels entry, and the "More" of a row with or without a channel. Each tap is checked only
 * by the intent it queues, read with getNextStartedActivity. Nothing is followed, so MainActivity
 * stays the current screen throughout.
 */
package fm.pogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import fm.pogo.app.module.main.MainActivity;
import fm.pogo.app.module.main.album.detail.AlbumDetailActivity;
import fm.pogo.app.module.main.album.list.AlbumListActivity;
import fm.pogo.app.module.main.channel.detail.ChannelDetailActivity;
import fm.pogo.app.module.main.search.SearchActivity;
import fm.pogo.app.widget.banner.CircleIndicator;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;

/** The home tab's banner, channel rows and the ways out of it. */
public class HomeTest extends AudioAppTest {
    @Test
    public void homeShowsBannerAndRowsAndOpensWhatTheyName() throws ReflectiveOperationException {
        MainActivity main = launch();
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("Search albums", "Hot", "Morning Laughs", "Audio Books", "Tales of the Harbour")));

        // The looping banner starts on the first of its two slides, whose page opens album 101.
        assertEquals(2, ((CircleIndicator) main.findViewById(R.id.indicator)).getChildCount());
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The looping pager's item number can exceed the slide count. Taken modulo 2 it gives the
        // slide, and 0 is the first.
        assertEquals(0, pager.getCurrentItem() % 2);
        // ViewPager's child index does not tell which page a child shows. Instead the private
        // position field of each child's LayoutParams is read by reflection, and only the child at
        // the current item is tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            if (position.getInt(pager.getChildAt(i).getLayoutParams()) == pager.getCurrentItem()) {
                tap(pager.getChildAt(i));
            }
        }
        Intent slide = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), slide.getComponent().getClassName());
        // The banner passes the album as "id". A track row passes it as "albumId".
        assertEquals("101", slide.getStringExtra("id"));

        click(main, "Search albums");
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // intent from its own tap.
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, "Channels");
        assertEquals("ALL CHANNEL", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        // A row without a channel id lists all albums; a channel's row opens the channel.
        more(main, "Hot");
        Intent hot = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), hot.getComponent().getClassName());
        // A row with no channel id opens the all-albums list with type "0".
        assertEquals("0", hot.getStringExtra("type"));
        more(main, "Audio Books");
        Intent channel = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), channel.getComponent().getClassName());
        // Audio Books has id "1", the code ChannelTest checks for its fallback icon.
        assertEquals("1", channel.getStringExtra("id"));
    }
}
