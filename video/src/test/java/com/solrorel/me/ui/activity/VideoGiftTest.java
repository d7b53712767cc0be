package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.google.gson.JsonParser;
import com.solrorel.me.R;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The gift popup of the video detail page sends a gift, or leads to the diamonds page. */
public class VideoGiftTest extends WatchScreenTest {

    /** The send button with an empty comment opens the gift popup (its content view). */
    private static View giftPopup(VideoDetailActivity detail) {
        // An empty comment box turns the send button into the gift button, so nothing must be
        // typed before this click.
        detail.findViewById(R.id.ib_videodetail_sendcomment).performClick();
        settle();
        // The popup is a private field with no view id to look up, so it is read by reflection.
        PopupWindow popup = ReflectionHelpers.getField(detail, "giftPopupWindow");
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** The popup lists the server's video gifts; the one tapped is sent to the video's owner for its price; the balance and the video's gift line follow. */
    @Test
    public void sendsTheSelectedGift() {
        logIn();
        VideoDetailActivity detail = detail("104");
        View popup = giftPopup(detail);
        TextView balance = (TextView) popup.findViewById(R.id.tv_live_gift_diamond_count);
        // Each gift name is followed by its price in diamonds, then the balance (120), then the
        // Send label.
        assertEquals("[Flower, 1, Motorbike, 10, Car, 50, 120, Send]", texts(popup).toString());

        pickGift(popup, "Motorbike");
        popup.findViewById(R.id.tv_live_gift_send).performClick();
        settle();
        // The check ends at the comma after diamond because more fields follow it in the stored
        // record, such as create_time.
        assertTrue(stored("sent_gifts"), stored("sent_gifts").contains(
                "{\"from\":\"1\",\"to\":\"4\",\"v_id\":\"104\",\"g_id\":\"VS_GIFT_MOTOR\",\"g_count\":1,\"diamond\":10,"));
        // The balance drops by the Motorbike's price: 120 - 10 = 110.
        idleUntil(() -> "Gift sent".equals(toast()) && "110".equals(balance.getText().toString()));
        // The gift line on the video only appears once the detail page has reloaded after the
        // send.
        idleUntil(() -> texts(detail).contains(" sended gifts"));
    }

    /** A gift dearer than the balance makes the popup ask to recharge and open the diamonds page; nothing is sent. */
    @Test
    public void tooFewDiamondsLeadToRecharge() throws IOException {
        logIn();
        // The fixture data is edited under the backend's lock, so a request being served never
        // reads it half changed.
        synchronized (com.solrorel.me.TestBackend.get()) {
            // 20 diamonds is below the Car's price of 50.
            video().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("diamond", 20);
        }
        VideoDetailActivity detail = detail("104");
        View popup = giftPopup(detail);
        assertEquals("20", ((TextView) popup.findViewById(R.id.tv_live_gift_diamond_count)).getText().toString());

        pickGift(popup, "Car");
        popup.findViewById(R.id.tv_live_gift_send).performClick();
        tapInDialog("Confirm");
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // No gift to the owner (user 4) may be recorded.
        assertTrue(stored("sent_gifts"), !stored("sent_gifts").contains("\"to\":\"4\""));
    }

    /** Logged out, Send in the gift popup asks for a login and sends nothing. */
    @Test
    public void loggedOutSendAsksForLogin() {
        VideoDetailActivity detail = detail("104");
        View popup = giftPopup(detail);
        popup.findViewById(R.id.tv_live_gift_send).performClick();
        // Logged out, Send leads to the login page instead of a request.
        follow(detail, LoginActivity.class);
        settle();
        assertTrue(stored("sent_gifts"), !stored("sent_gifts").contains("\"to\":\"4\""));
    }

    /** On the video's gift ranking (opened from its givers' avatars), the follow button of a giver not yet followed follows them. */
    @Test
    public void rankingFollowsAGiver() throws IOException {
        logIn();
        synchronized (com.solrorel.me.TestBackend.get()) {
            // Giver 5 sent gifts on video 104, so the ranking has a row for them.
            video().getAsJsonArray("sent_gifts").add(new JsonParser().parse(
                    "{\"from\":\"5\",\"to\":\"4\",\"v_id\":\"104\",\"g_id\":\"VS_GIFT_FLOWER\",\"g_count\":2,\"diamond\":2,\"create_time\":1700800000}"));
        }
        VideoDetailActivity detail = detail("104");
        detail.findViewById(R.id.video_reward_top).performClick();
        TopActivity top = follow(detail, TopActivity.class);
        idleUntil(() -> find(top, "Chloe Martin") != null);
        ((View) find(top, "Chloe Martin").getParent()).findViewById(R.id.cb_video_follow).performClick();
        settle();
        // Follows are stored as [follower, followee] pairs; 1 is the logged-in user, 5 the giver.
        assertTrue(stored("follows"), stored("follows").contains("[\"1\",\"5\"]"));
    }
}
