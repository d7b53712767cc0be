package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.solrorel.me.R;
import java.util.Arrays;
import org.junit.Test;

/** V8: the video detail page (love card, follow, comments, report, love card list) and the feed's play list. */
public class VideoDetailActivityTest extends WatchScreenTest {

    /** Another user's video: love card, follow, a comment published then deleted, a report; the heart then lists the love cards. */
    @Test
    public void lovesFollowsCommentsAndReports() {
        logIn();
        VideoDetailActivity detail = detail("104");
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("Arif Rahman",
                "Sunrise over Bromo #Travel[VS_MUSIC]Rain Window", "640 views", "No gifts yet. Be the first!")));

        detail.findViewById(R.id.iv_video_like).performClick();
        settle();
        assertTrue(stored("loves"), stored("loves").contains("[\"1\",\"104\"]"));
        assertEquals("1", ((android.widget.TextView) detail.findViewById(R.id.tv_video_lovecardcount)).getText().toString());
        detail.findViewById(R.id.cb_video_follow).performClick();
        settle();
        assertTrue(stored("follows"), stored("follows").contains("[\"1\",\"4\"]"));

        ((EditText) detail.findViewById(R.id.et_videodetail_comment_content)).setText("Great view");
        detail.findViewById(R.id.ib_videodetail_sendcomment).performClick();
        settle();
        assertTrue(stored("comments"), stored("comments").contains("\"v_id\":\"104\",\"user_id\":\"1\",\"comment\":\"Great view\""));
        assertTrue(texts(detail).contains("Great view"));
        click(detail, "Great view");
        tapInDialog("Delete");
        settle();
        assertFalse(stored("comments"), stored("comments").contains("Great view"));
        assertFalse(texts(detail).contains("Great view"));

        detail.findViewById(R.id.iv_videodetail_more).performClick();
        tapInDialog("Report");
        tapInDialog("Scam");
        settle();
        assertTrue(stored("reports"), stored("reports").contains("\"v_id\":\"104\",\"report_type\":\"4\""));

        detail.findViewById(R.id.iv_video_like).performClick();
        RewardActivity loves = follow(detail, RewardActivity.class);
        settle();
        assertEquals(Arrays.asList("Love cards", "Maya Sari"), texts(loves));
    }

    /** A home feed card opens the full-screen play list on that video. */
    @Test
    public void homeFeedCardOpensThePlayList() {
        MainActivity main = launch();
        click(main, "990");
        VideoListActivity list = follow(main, VideoListActivity.class);
        settle();
        assertEquals(Arrays.asList("Lena Park", "Kimchi fried rice #Food[VS_MUSIC]Rain Window", "1", "6", "990 views"), texts(list));
    }
}
