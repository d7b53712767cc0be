package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melteTec.www.ShadowMediaRTMPChannel;
import com.melteTec.www.TestDevice;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import java.io.IOException;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Live rooms, the host's show published through the engine, and a viewer's gift. */
public class LiveActivityTest extends UserScreenTest {
    private ActivityController<LiveActivity> room;

    /** Leaves the room, as its IM socket, event subscriptions and timers would otherwise outlive the test. */
    @After
    public void leaveRoom() {
        room.pause().stop().destroy();
    }

    private LiveActivity open(Intent intent) {
        room = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        return room.get();
    }

    /** A viewer in Lena's show (room 501), whose stream the phone's player can play. */
    private LiveActivity watchLenasShow() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        logIn();
        LiveActivity live = open(new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("isHost", false).putExtra("roomId", "501"));
        // the gift button answers once the room's gifts have loaded
        idleUntil(() -> texts(live).contains("Lena Park") && live.findViewById(R.id.ib_live_gift).hasOnClickListeners());
        return live;
    }

    /** Opens the room's gift popup; its content. */
    private static View giftPopup(LiveActivity live) {
        live.findViewById(R.id.ib_live_gift).performClick();
        waitFor(Duration.ofMillis(500)); // the chat fades out first
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The open show of the user on the server, or null. */
    private static JsonObject openRoom(String uid) {
        try {
            synchronized (TestBackend.get()) {
                for (JsonElement room : video().getAsJsonArray("rooms")) {
                    JsonObject r = room.getAsJsonObject();
                    if (uid.equals(r.get("user_id").getAsString()) && "1".equals(r.get("is_online").getAsString())) {
                        return r;
                    }
                }
                return null;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Going live (the live list's intent) opens a show on the server, publishes the camera to its stream and chats in it; ending it shows the summary. */
    @Test
    public void hostGoesLiveChatsAndEnds() throws IOException {
        TestDevice.addH264Encoder();
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("isHost", true);
        LiveActivity live = open(intent);
        idleUntil(() -> openRoom("1") != null);
        String stream = "rtmp://127.0.0.1/live/" + openRoom("1").get("room_id").getAsString();
        idleUntil(() -> ShadowMediaRTMPChannel.packetsSent(stream) > 0 && texts(live).contains("Be kind in the chat."));

        EditText input = live.findViewById(R.id.et_live_input);
        input.setText("Hello everyone");
        live.findViewById(R.id.ib_live_send_msg).performClick();
        input.setText("Again");
        live.findViewById(R.id.ib_live_send_msg).performClick(); // held back while the first is on its way
        assertEquals("Again", input.getText().toString());
        waitFor(Duration.ofSeconds(5)); // the room's welcome holds new chat lines back

        idleUntil(() -> texts(live).stream().anyMatch(t -> t.endsWith(": Hello everyone")));
        idleUntil(() -> openRoom("1").get("fire").getAsInt() == 1);
        idleUntil(() -> live.findViewById(R.id.ib_live_send_msg).getVisibility() == View.VISIBLE);
        live.findViewById(R.id.ib_live_send_msg).performClick();
        idleUntil(() -> texts(live).stream().anyMatch(t -> t.endsWith(": Again")) && openRoom("1").get("fire").getAsInt() == 2);

        live.onBackPressed();
        tapInDialog("OK");
        idleUntil(() -> openRoom("1") == null && texts(live).contains("LIVE Ended"));
    }

    /** A viewer who came to a show that had ended (room 502) is sent to a live one: the host page's buttons are the live ones again. */
    @Test
    public void aViewerMovesFromAnEndedShowToALiveOne() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        logIn();
        LiveActivity live = open(new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("isHost", false).putExtra("roomId", "502"));
        TextView report = live.findViewById(R.id.btn_live_report);
        idleUntil(() -> texts(live).contains("LIVE Ended") && "Back".equals(report.getText().toString()));

        room.newIntent(new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("isHost", false).putExtra("roomId", "501"));
        assertEquals("Report", report.getText().toString());
        assertEquals("Share", ((TextView) live.findViewById(R.id.btn_live_share)).getText().toString());
    }

    /** A viewer opens a show (the deep link's intent) and sends a gift from the popup: the host gets it, the room shows it; the viewers page lists the viewer. */
    @Test
    public void viewerSendsAGift() throws IOException {
        LiveActivity live = watchLenasShow();
        View popup = giftPopup(live);
        idleUntil(() -> "120".equals(((TextView) popup.findViewById(R.id.tv_live_gift_diamond_count)).getText().toString()));
        assertEquals("[Rose, 1, Heart, 5, Rocket, 100]", texts(popup.findViewById(R.id.vp_live_gift)).toString());
        pickGift(popup, "Heart");
        popup.findViewById(R.id.tv_live_gift_send).performClick();
        idleUntil(() -> stored("sent_gifts").contains("\"room_id\":\"501\",\"g_id\":\"LIVE_HEART\""));
        waitFor(Duration.ofSeconds(5)); // the room's welcome holds new chat lines back

        idleUntil(() -> texts(live).contains("sent Heart")
                && "115".equals(((TextView) popup.findViewById(R.id.tv_live_gift_diamond_count)).getText().toString()));
        synchronized (TestBackend.get()) {
            assertEquals(125, video().getAsJsonArray("users").get(2).getAsJsonObject().get("active_gift").getAsInt());
        }

        ((ViewPager) live.findViewById(R.id.vp_live)).setCurrentItem(2);
        idleUntil(() -> texts(live).contains("1 viewers now"));
    }

    /** With too few diamonds for the gift nothing is sent: the popup offers the diamonds page. */
    @Test
    public void aGiftDearerThanTheBalanceOpensTheDiamondsPage() throws IOException {
        synchronized (TestBackend.get()) {
            video().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("diamond", 20);
        }
        LiveActivity live = watchLenasShow();
        View popup = giftPopup(live);
        idleUntil(() -> "20".equals(((TextView) popup.findViewById(R.id.tv_live_gift_diamond_count)).getText().toString()));
        pickGift(popup, "Rocket");

        popup.findViewById(R.id.tv_live_gift_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_recharge_confirm).performClick();

        assertEquals(RechargeActivity.class.getName(), shadowOf(live).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(2, stored("sent_gifts").split("g_id").length - 1);
    }
}
