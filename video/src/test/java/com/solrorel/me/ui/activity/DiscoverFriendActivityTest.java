/*
 * Drives the friend-finding screens the way a logged-in user reaches them, through the main
 * screen's search header, and checks them against the test backend's data. findFriends is the
 * shared start for both tests. The first test follows a recommended user and runs a name search.
 * The second test adds a Facebook friend to GraphRequest.FRIENDS and links it to a backend user
 * before the screen loads. It then clears that static list afterwards, so later tests do not see
 * the friend.
 */
package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;
import com.facebook.GraphRequest;
import com.facebook.share.widget.AppInviteDialog;
import com.google.gson.JsonObject;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;

/** Find friends from the drawer's search: recommended users, user search, Facebook friends and the app invite. */
public class DiscoverFriendActivityTest extends UserScreenTest {

    /**
     * Logs in first, because the screens below need a session.
     */
    private static DiscoverFriendActivity findFriends() {
        logIn();
        MainActivity main = launch();
        main.findViewById(R.id.rl_header_main_search).performClick();
        // Yields the DiscoverFriendActivity that the header click started.
        return follow(main, DiscoverFriendActivity.class);
    }

    /** The users not yet followed are recommended and can be followed; a search by name lists the matching users. */
    @Test
    public void recommendsFollowsAndSearches() {
        DiscoverFriendActivity friends = findFriends();
        // The list loads asynchronously, so the test waits for the last recommended user to appear
        // before it compares the whole list.
        idleUntil(() -> texts(friends).contains("Chloe Martin"));
        // After the two header entries, each user contributes three texts, in order: name,
        // follower count, hearts.
        assertEquals(Arrays.asList("Facebook", "Invite", "Arif Rahman", "0 followers", "0 hearts", "Chloe Martin",
                "0 followers", "3 hearts"), texts(friends));

        // The follow checkbox sits in the same row as the name, so the name view's parent is that
        // row.
        View row = (View) find(friends, "Arif Rahman").getParent();
        row.findViewById(R.id.cb_userranking_follow).performClick();
        // The follow is stored on the backend asynchronously, and the test waits until the stored
        // follows hold the pair of ids ["1","4"].
        idleUntil(() -> stored("follows").contains("[\"1\",\"4\"]"));

        EditText search = (EditText) friends.findViewById(R.id.et_userranking_searchuser);
        search.setText("lena");
        // The search runs from the keyboard's search action, not from a button, and opens
        // SearchUserActivity with the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchUserActivity found = follow(friends, SearchUserActivity.class);
        idleUntil(() -> texts(found).contains("Lena Park"));
        // The search screen's first text is the query itself, followed by the one matching user's
        // name and counts.
        assertEquals(Arrays.asList("lena", "Lena Park", "3 followers", "3 hearts"), texts(found));
    }

    /** Facebook (logged in there on the first tap's login) lists the Graph friends the server knows; Invite sends an app invite. */
    @Test
    public void facebookFriendsAreListedAndInvited() throws IOException {
        GraphRequest.FRIENDS.add("100000000000005");
        // Edits the backend under its lock. The user at index 4 gains the Facebook account of the
        // Graph friend added above, so the server can match that friend to a known user.
        synchronized (TestBackend.get()) {
            ((JsonObject) video().getAsJsonArray("users").get(4)).getAsJsonArray("accounts").add("facebook:100000000000005");
        }
        // The invite count is taken before the test, so the check below counts only this test's
        // invite, even if earlier tests left invites in the static list.
        int invites = AppInviteDialog.INVITES.size();
        try {
            DiscoverFriendActivity friends = findFriends();
            idleUntil(() -> texts(friends).contains("Facebook"));
            // The first tap goes through the Facebook login. Only the second tap opens
            // FacebookFriendActivity.
            click(friends, "Facebook");
            click(friends, "Facebook");
            FacebookFriendActivity facebook = follow(friends, FacebookFriendActivity.class);
            idleUntil(() -> texts(facebook).contains("Chloe Martin"));

            click(facebook, "Invite");

            // Exactly one invite is added by the single Invite click.
            assertEquals(invites + 1, AppInviteDialog.INVITES.size());
            assertTrue(texts(facebook).toString(), texts(facebook).containsAll(Arrays.asList("Chloe Martin", "0 followers", "3 hearts")));
        } finally {
            // Runs even when an assertion fails, so the added Graph friend does not leak into
            // other tests.
            GraphRequest.FRIENDS.clear();
        }
    }
}
