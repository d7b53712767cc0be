package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonParser;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.solrorel.me.R;
import androidx.viewpager.widget.ViewPager;
import com.solrorel.me.TestBackend;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.EmojiUtils;
import com.solrorel.me.ui.widgets.player.VideoLayout;
import com.solrorel.me.ui.widgets.player.midea.IjkVideoView;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The video detail page (play, love card, follow, comments, share, report, owner's menu, love card list) and the feed's play list. */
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
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_video_lovecardcount)).getText().toString());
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

    /** A swipe up folds the video away; the next tap still reaches the page's buttons. */
    @Test
    public void aTapAfterASwipeReachesTheButtons() {
        VideoDetailActivity detail = detail("104");
        View page = detail.findViewById(R.id.rl_videodetail);
        float top = page.getHeight() / 2f, end = top - DensityUtils.dp2px(detail, 30) - ViewConfiguration.get(detail).getScaledTouchSlop() - 5;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, top, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, end, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, end, 0));
        settle();
        assertEquals("small", page.getTag());

        View more = detail.findViewById(R.id.iv_videodetail_more);
        int[] at = new int[2];
        more.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + more.getWidth() / 2f, at[1] + more.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The emoji keyboard's delete key takes back the last character typed after an emoji, and an emoji whole. */
    @Test
    public void emojiDeleteKeyTakesBackACharacterOrAWholeEmoji() {
        logIn();
        VideoDetailActivity detail = detail("104");
        detail.findViewById(R.id.iv_videodetail_emoji).performClick();
        waitFor(Duration.ofMillis(300));
        GridView keys = (GridView) ((ViewPager) detail.findViewById(R.id.vp_videodetail_emoji)).getChildAt(0).findViewById(R.id.gridview);
        EditText input = (EditText) detail.findViewById(R.id.et_videodetail_comment_content);
        keys.performItemClick(null, 0, 0);
        input.append("ab");
        input.setSelection(input.length());
        keys.performItemClick(null, 20, 20); // the page's last key deletes
        assertEquals(EmojiUtils.ee_1 + "a", input.getText().toString());
        keys.performItemClick(null, 20, 20);
        keys.performItemClick(null, 20, 20);
        assertEquals("", input.getText().toString());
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

    /** Opened, the page plays the server's video after a short delay (the media player stands in for the device's). */
    @Test
    public void playsTheVideoWhenOpened() throws IOException {
        Uri source = Uri.parse("http://" + TestBackend.get().host() + "/media/video/101.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), source),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        VideoDetailActivity detail = detail("101");
        waitFor(Duration.ofMillis(300));
        ViewGroup frame = (ViewGroup) detail.findViewById(R.id.fl_videodetail_video);
        VideoLayout player = (VideoLayout) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(source, player.getCurUrl());
        idleUntil(() -> ((IjkVideoView) ReflectionHelpers.getField(player, "videoView")).isPlaying());
    }

    /** The owner's menu turns comments off and deletes the video, which closes the page. */
    @Test
    public void ownerTurnsOffCommentsAndDeletes() {
        logIn();
        VideoDetailActivity detail = detail("101");
        detail.findViewById(R.id.iv_videodetail_more).performClick();
        tapInDialog("Turn off comments");
        tapInDialog("OK");
        settle();
        assertTrue(stored("videos"), stored("videos").contains("\"v_id\":\"101\",\"user_id\":\"1\""));
        assertTrue(stored("videos"), stored("videos").contains("\"share_count\":12,\"comment_forbidden\":\"1\"}"));

        detail.findViewById(R.id.iv_videodetail_more).performClick();
        tapInDialog("Delete");
        tapInDialog("Delete");
        settle();
        assertFalse(stored("videos"), stored("videos").contains("\"v_id\":\"101\""));
        assertEquals("Video deleted", toast());
        assertTrue(detail.isFinishing());
    }

    /** Share to Facebook posts the video's play page link and the server counts the share, which the page shows. */
    @Test
    public void sharesToFacebook() throws IOException {
        VideoDetailActivity detail = detail("104");
        detail.findViewById(R.id.iv_video_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_videodetail_share_facebook).performClick();
        settle();
        settle();
        ShareLinkContent shared = ShareDialog.SHARED.get(ShareDialog.SHARED.size() - 1);
        assertTrue(shared.getContentUrl().toString(), shared.getContentUrl().toString()
                .startsWith("http://" + TestBackend.get().host() + "/page/play?identifier=104&"));
        assertTrue(stored("videos"), stored("videos").contains("\"play_count\":640,\"share_count\":9}"));
        assertTrue(texts(detail).toString(), texts(detail).contains("9"));
    }

    /** Logged out, the love card and a comment ask for a login first and send nothing. */
    @Test
    public void loggedOutLoveCardAndCommentAskForLogin() {
        VideoDetailActivity detail = detail("104");
        detail.findViewById(R.id.iv_video_like).performClick();
        follow(detail, LoginActivity.class);
        ((EditText) detail.findViewById(R.id.et_videodetail_comment_content)).setText("Hello");
        detail.findViewById(R.id.ib_videodetail_sendcomment).performClick();
        follow(detail, LoginActivity.class);
        settle();
        assertFalse(stored("loves"), stored("loves").contains("\"104\"]"));
        assertFalse(stored("comments"), stored("comments").contains("Hello"));
    }

    /** A comment sent after the owner turned comments off is refused (4033): the page says so and closes its input. */
    @Test
    public void commentAfterCommentsWereTurnedOffIsRefused() throws IOException {
        logIn();
        VideoDetailActivity detail = detail("104");
        synchronized (TestBackend.get()) {
            video().getAsJsonArray("videos").get(3).getAsJsonObject().addProperty("comment_forbidden", "1");
        }
        EditText input = (EditText) detail.findViewById(R.id.et_videodetail_comment_content);
        input.setText("Hello");
        detail.findViewById(R.id.ib_videodetail_sendcomment).performClick();
        settle();
        assertEquals("Comments are turned off", toast());
        assertEquals("The author has turned off comments", input.getHint().toString());
        assertFalse(input.isFocusable());
        assertFalse(stored("comments"), stored("comments").contains("Hello"));
    }

    /** Tapping another user's comment makes the next comment a reply to it (the server keeps reply_to and tells its author). */
    @Test
    public void tappedCommentGetsAReply() {
        logIn();
        VideoDetailActivity detail = detail("105");
        // a finger on the comment's text: the tap reaches its row
        View text = find(detail, "This is me every day");
        int[] at = new int[2];
        text.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            detail.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 2, at[1] + 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) detail.findViewById(R.id.et_videodetail_comment_content);
        assertEquals("Reply @Budi Santoso: ", input.getHint().toString());
        input.setText("Same here");
        detail.findViewById(R.id.ib_videodetail_sendcomment).performClick();
        settle();
        assertTrue(stored("comments"), stored("comments").contains("\"comment\":\"Same here\","));
        assertTrue(stored("comments"), stored("comments").contains("\"reply_to\":\"203\""));
        assertTrue(stored("notices"), stored("notices").contains("\"msg_info\":\"Same here\",\"to\":\"2\",\"msg_type\":\"3\",\"from\":\"1\""));
        assertTrue(texts(detail).toString(), texts(detail).contains("Reply @Budi Santoso : Same here"));
    }

    /** Comments come 20 a page, the next page following the last comment (the barrage asks for it): all arrive once, newest first. */
    @Test
    public void commentsPageOnFromTheLastComment() throws IOException {
        synchronized (TestBackend.get()) {
            for (int i = 1; i <= 25; i++) {
                video().getAsJsonArray("comments").add(new JsonParser().parse("{\"c_id\":\"c" + i
                        + "\",\"v_id\":\"102\",\"user_id\":\"3\",\"comment\":\"Comment " + i + "\",\"create_time\":" + (1700600000 + i) + "}"));
            }
        }
        VideoDetailActivity detail = detail("102");
        // the barrage asks for the next page at once, or, when the first page came after it started, once it has shown most of it
        waitFor(Duration.ofSeconds(15));
        settle();
        ListView list = (ListView) detail.findViewById(R.id.lv_videodetail_comment);
        List<String> comments = new ArrayList<>();
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            comments.add(((TextView) row.findViewById(R.id.tv_videodetail_comment_commentcontent)).getText().toString());
        }
        assertEquals(25, comments.size());
        assertEquals(Arrays.asList("Comment 25", "Comment 1"), Arrays.asList(comments.get(0), comments.get(24)));
        assertEquals(25, new HashSet<>(comments).size());
    }
}
