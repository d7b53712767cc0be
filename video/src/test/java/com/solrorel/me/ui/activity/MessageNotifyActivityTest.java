package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonParser;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The drawer's messages (PrivateLetterFragment, PrivateLetterChatActivity) and notifications (NotificationFragment, AtMessageFragment). */
public class MessageNotifyActivityTest extends WatchScreenTest {

    /**
     * Starts the screen with the intent of the drawer's entry (MainActivity: messages, or notifications). The
     * main screen itself stays out: signed in, its follow tab reads the media store's video thumbnails on a
     * worker thread, which Robolectric's media store fails, and the app's crash handler ends the test.
     */
    private static MessageNotifyActivity fromDrawer(boolean privateChat) {
        // Without these two extras the screen opens on notifications, as the drawer's
        // notifications entry does; with them it opens on the message list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageNotifyActivity.class);
        if (privateChat) {
            intent.putExtra("isPrivateChat", true);
            intent.putExtra("unReadMsg", true);
        }
        MessageNotifyActivity screen = Robolectric.buildActivity(MessageNotifyActivity.class, intent).setup().get();
        // notifications and mentions load apart, each after reading its cache
        idleUntil(() -> privateChat ? texts(screen).contains("Budi Santoso")
                : texts(screen).containsAll(Arrays.asList("started following you", "@Maya Sari Dancing with ")));
        // The exact text lists below are compared only after the wait's condition has held and
        // pending work has run.
        settle();
        return screen;
    }

    /** Messages list the conversations with their last letter and unread count; a conversation shows its letters and sends one. */
    @Test
    public void privateLettersFromTheDrawer() {
        logIn();
        MessageNotifyActivity letters = fromDrawer(true);
        // The title, the Edit button, then the single conversation: name, last letter, date and
        // unread count "1".
        assertEquals(Arrays.asList("Messages", "Edit", "Budi Santoso", "Collab next week?", "2023-11-21", "1"), texts(letters));

        click(letters, "Budi Santoso");
        PrivateLetterChatActivity chat = follow(letters, PrivateLetterChatActivity.class);
        idleUntil(() -> texts(chat).contains("Collab next week?"));
        assertEquals(Arrays.asList("Budi Santoso", "2023-11-21", "Hi Maya, love your dance!", "2023-11-21", "Thanks Budi :)",
                "2023-11-21", "Collab next week?"), texts(chat));
        ((EditText) chat.findViewById(R.id.et_private_letter_chat_input)).setText("See you Monday");
        chat.findViewById(R.id.ib_private_letter_chat_sendcontent).performClick();
        settle();
        // "from" is the signed-in user "1" and "to" is Budi Santoso's id "2", which the next test
        // passes as u_id.
        assertTrue(stored("letters"), stored("letters").contains("{\"from\":\"1\",\"to\":\"2\",\"content\":\"See you Monday\""));
        // The sent letter is added as the last line of the chat.
        assertEquals("See you Monday", texts(chat).get(texts(chat).size() - 1));
    }

    /** Notifications list follows, gifts, love cards and comments, a comment opens its video; mentions are on their own tab, and each tab opens its page. */
    @Test
    public void notificationsAndMentionsFromTheDrawer() throws IOException {
        // Every change to the server's data in these tests holds the lock of TestBackend.get().
        synchronized (TestBackend.get()) {
            // A msg_type "6" notice from user 3 on video 103 shows up on the Mentions tab. Its
            // msg_info "Dancing with @Maya Sari" is shown as "@Maya Sari Dancing with ", with the
            // mention moved to the front.
            video().getAsJsonArray("notices").add(new JsonParser().parse("{\"to\":\"1\",\"msg_type\":\"6\",\"from\":\"3\","
                    + "\"v_id\":\"103\",\"msg_info\":\"Dancing with @Maya Sari\",\"create_time\":1701300000}"));
        }
        logIn();
        MessageNotifyActivity notices = fromDrawer(false);
        List<String> texts = texts(notices);
        // Both pager pages are laid out, so the texts after the tab labels run through the
        // notification rows (name, text, age) and end with the mention row.
        assertEquals(Arrays.asList("Chloe Martin", "started following you", "3y ago", "Budi Santoso", "sent you 3 Flower", "3y ago",
                "Budi Santoso", "sent you a love card ", "3y ago", "Lena Park", "Commented : So smooth! ", "3y ago",
                "Lena Park", "@Maya Sari Dancing with ", "3y ago"), texts.subList(texts.indexOf("Mentions") + 1, texts.size()));
        assertEquals(Arrays.asList("Notifications", "Mentions"), texts.subList(texts.indexOf("Mentions") - 1, texts.indexOf("Mentions") + 1));
        ViewPager pages = (ViewPager) notices.findViewById(R.id.vp_message_notify);
        // The label's grandparent is the tab strip, which the taps below search.
        View tabs = (View) find(notices, "Mentions").getParent().getParent();
        tap(tabs, "Mentions");
        assertEquals(1, pages.getCurrentItem()); // AtMessageFragment
        tap(tabs, "Notifications");
        assertEquals(0, pages.getCurrentItem()); // NotificationFragment

        click(notices, "Commented : So smooth! ");
        Intent video = shadowOf(notices).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        // The comment row opens the video with both ids, so the detail screen can go to that
        // comment.
        assertEquals("101", video.getStringExtra("v_id"));
        assertEquals("201", video.getStringExtra("c_id"));
    }

    /** Edit, a conversation checked, Delete: it leaves the list, and the server hides its letters from this user. */
    @Test
    public void deletesAConversation() {
        logIn();
        MessageNotifyActivity letters = fromDrawer(true);
        // Edit shows the check boxes. There is one conversation, so the single cb_delete_select
        // belongs to it.
        find(letters, "Edit").performClick();
        ((CheckBox) letters.findViewById(R.id.cb_delete_select)).setChecked(true);
        find(letters, "Delete").performClick();
        settle();
        assertFalse(texts(letters).toString(), texts(letters).contains("Budi Santoso"));
        // The letter stays stored with hidden ["1"]. Deleting hides it from this user only and
        // keeps it for the other user.
        assertTrue(stored("letters"), stored("letters").contains("\"content\":\"Collab next week?\",\"create_time\":1700600200,\"read\":false,\"hidden\":[\"1\"]}"));
    }

    /** A letter to a user who blocked the sender is refused: the server's reason is shown, nothing is stored or added to the chat. */
    @Test
    public void letterToAUserWhoBlockedYouIsRefused() throws IOException {
        synchronized (TestBackend.get()) {
            // ["2","1"] means user 2 blocks user 1, the order ["1","4"] has in SetupActivityTest.
            video().getAsJsonArray("blocks").add(new JsonParser().parse("[\"2\",\"1\"]"));
        }
        logIn();
        // Opened directly with the extras a conversation row passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateLetterChatActivity.class);
        intent.putExtra("u_id", "2");
        intent.putExtra("u_name", "Budi Santoso");
        PrivateLetterChatActivity chat = Robolectric.buildActivity(PrivateLetterChatActivity.class, intent).setup().get();
        idleUntil(() -> texts(chat).contains("Collab next week?"));
        EditText input = (EditText) chat.findViewById(R.id.et_private_letter_chat_input);
        input.setText("Hello?");
        chat.findViewById(R.id.ib_private_letter_chat_sendcontent).performClick();
        settle();
        assertEquals("you are blocked", toast());
        assertFalse(stored("letters"), stored("letters").contains("Hello?"));
        List<String> texts = texts(chat);
        // The refused text stays in the input, right after the last stored letter, and no new
        // letter row comes between them.
        assertEquals(Arrays.asList("Collab next week?", "Hello?"), texts.subList(texts.size() - 2, texts.size()));
    }
}
