package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import com.solrorel.me.R;
import com.solrorel.me.tools.AppSettings;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The own profile from the drawer, another user's profile, the following/fans lists and the avatar. */
public class UserCenterActivityTest extends UserScreenTest {

    /** Opens a user's profile as the screens that show users do (UserCenterActivity.start). */
    private static UserCenterActivity otherProfile(String uid) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UserCenterActivity.start(caller, uid);
        return follow(caller, UserCenterActivity.class);
    }

    /** The drawer's header opens the own profile with the server's counts; it leads to the fans list (following back) and the full avatar. */
    @Test
    public void ownProfileFromTheDrawer() {
        logIn();
        MainActivity main = launch();
        main.findViewById(R.id.rl_header_main_content).performClick();
        UserCenterActivity profile = follow(main, UserCenterActivity.class);
        idleUntil(() -> texts(profile).contains("Dancing every day"));
        assertTrue(texts(profile).toString(), Collections.indexOfSubList(texts(profile),
                Arrays.asList("2", "Following", "3", "Fans", "3", "Likes", "Edit profile")) > 0);

        profile.findViewById(R.id.rl_followers).performClick();
        FollowersAndFansActivity fans = follow(profile, FollowersAndFansActivity.class);
        idleUntil(() -> texts(fans).size() > 3);
        assertEquals(Arrays.asList("Fans", "Budi Santoso", "Lena Park", "Chloe Martin"), texts(fans));
        ((View) find(fans, "Chloe Martin").getParent()).findViewById(R.id.iv_followanfan).performClick();
        idleUntil(() -> stored("follows").contains("[\"1\",\"5\"]"));

        profile.findViewById(R.id.civ_myhomeavatar).performClick();
        UserheadActivity avatar = follow(profile, UserheadActivity.class);
        idleUntil(() -> avatar.findViewById(R.id.pb_avatar_loading).getVisibility() == View.GONE);
        assertTrue(((ImageView) avatar.findViewById(R.id.iv_user_avatar_big)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, avatar.findViewById(R.id.iv_user_avatar_small).getVisibility());
    }

    /** A follow that the server refuses (the session has expired) leaves the fan shown as not followed. */
    @Test
    public void aRefusedFollowLeavesTheFanUnfollowed() {
        logIn();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FollowersAndFansActivity.start(caller, "1", true);
        FollowersAndFansActivity fans = follow(caller, FollowersAndFansActivity.class);
        idleUntil(() -> texts(fans).contains("Chloe Martin"));
        AppSettings.getInstance().setVsuss("VSUSS=expired; Path=/;");
        ((View) find(fans, "Chloe Martin").getParent()).findViewById(R.id.iv_followanfan).performClick();
        settle();
        assertFalse(((View) find(fans, "Chloe Martin").getParent()).findViewById(R.id.iv_followanfan).isSelected());
    }

    /** Another user's profile: follow, then chat; the menu blocks and reports; each reaches the server. */
    @Test
    public void otherProfileFollowsChatsBlocksAndReports() {
        logIn();
        UserCenterActivity profile = otherProfile("4");
        idleUntil(() -> texts(profile).contains("Travel and drones"));
        assertEquals("Arif Rahman", texts(profile).get(0));

        click(profile, "Follow");
        idleUntil(() -> texts(profile).contains("Messages"));
        assertTrue(stored("follows"), stored("follows").contains("[\"1\",\"4\"]"));
        profile.findViewById(R.id.fl_usercenter_private_letter).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(PrivateLetterChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("4", chat.getStringExtra("u_id"));

        profile.findViewById(R.id.ib_titlebar_right).performClick();
        tapInDialog("Block");
        tapInDialog("Yes");
        idleUntil(() -> stored("blocks").contains("[\"1\",\"4\"]"));
        profile.findViewById(R.id.ib_titlebar_right).performClick();
        tapInDialog("Report");
        tapInDialog("Scam");
        idleUntil(() -> stored("reports").contains("\"u_id\":\"4\",\"report_type\":\"4\""));
    }

    /** Logged out, Follow on a profile asks for a login first (BaseFragment.go2Login) and sends nothing. */
    @Test
    public void followWhileLoggedOutOpensLogin() {
        UserCenterActivity profile = otherProfile("4");
        idleUntil(() -> texts(profile).contains("Follow"));

        click(profile, "Follow");

        follow(profile, LoginActivity.class);
        assertFalse(stored("follows"), stored("follows").contains("[\"1\",\"4\"]"));
    }
}
