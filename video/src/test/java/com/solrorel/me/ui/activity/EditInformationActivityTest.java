/*
 * Opens the logged-in user's own profile from the main screen's header and drives the
 * EditInformationActivity that the profile starts for a result. The test then hands the editor's
 * result back to the profile itself. One test checks that a blank name is refused, and that the
 * name, intro and gender are stored in the backend's users. The other test picks a generated
 * 400×300 PNG from the album sheet, passes it through ClipPictureActivity and saves it. It then
 * compares the two uploaded files with those left in the avatar folder, and with the colour the
 * profile shows.
 */
package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.google.gson.JsonObject;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.StoragePaths;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Editing the own profile from the drawer's profile page, and the avatar from the album through ClipPictureActivity and S3. */
public class EditInformationActivityTest extends UserScreenTest {

    /** The own profile, opened from the drawer's header. */
    private static UserCenterActivity ownProfile() {
        logIn();
        MainActivity main = launch();
        main.findViewById(R.id.rl_header_main_content).performClick();
        UserCenterActivity profile = follow(main, UserCenterActivity.class);
        // "Edit profile" appears only once the profile has loaded as the user's own.
        idleUntil(() -> texts(profile).contains("Edit profile"));
        // the server's profile has replaced the sign-in account's name in the app's settings
        idleUntil(() -> "Maya Sari".equals(AppSettings.getInstance().getUser().getUser_name()));
        return profile;
    }

    /** An emptied name is refused; name, intro and gender are saved on the server and the profile shows them. */
    @Test
    public void editedProfileIsSavedAndShown() {
        UserCenterActivity profile = ownProfile();
        click(profile, "Edit profile");
        // The profile started the editor for a result, and the request keeps that intent so the
        // result can later be delivered against it.
        IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        // Built from the profile's intent, the editor starts with the current values, such as the
        // name "Maya Sari".
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class, request.intent).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.et_username);
        assertEquals("Maya Sari", name.getText().toString());

        // A lone space is refused like an empty name, and the screen stays open.
        name.setText(" ");
        edit.findViewById(R.id.ib_titlebar_right).performClick();
        assertEquals("Name cannot be empty", toast());
        assertFalse(edit.isFinishing());

        name.setText("Maya S.");
        ((EditText) edit.findViewById(R.id.et_intro)).setText("Dance and code");
        // The female option is stored as user_gender 1, as the expected JSON below shows.
        edit.findViewById(R.id.rb_female).performClick();
        edit.findViewById(R.id.ib_titlebar_right).performClick();
        // Saving is asynchronous, so the test waits for the editor to finish before it reads the
        // stored user.
        idleUntil(edit::isFinishing);
        assertTrue(stored("users"), stored("users").contains(
                "{\"user_id\":\"1\",\"user_name\":\"Maya S.\",\"user_gender\":1,\"user_intro\":\"Dance and code\""));

        // The test passes the editor's result code and intent back to the profile itself; the
        // profile then reloads and shows the new intro.
        shadowOf(profile).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idleUntil(() -> texts(profile).contains("Dance and code"));
        // The profile's first text is the user's name.
        assertEquals("Maya S.", texts(profile).get(0));
    }

    /**
     * An album picture framed in ClipPictureActivity is saved: the framed square and its small copy
     * go to S3, the server's profile takes them as the avatar, and the profile shows it.
     */
    @Test
    public void albumPictureBecomesTheAvatar() throws IOException {
        UserCenterActivity profile = ownProfile();
        click(profile, "Edit profile");
        IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class, request.intent).setup().get();
        // Tapping the avatar row opens a popup sheet, and its album entry starts a picture picker
        // for a result.
        edit.findViewById(R.id.rl_head_portait).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.tv_album).performClick();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        File photo = new File(edit.getCacheDir(), "photo.png");
        // A 400×300 picture filled with one colour; because it is not square, the test can later
        // check that the clip made it square.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker with a file Uri, as an album would.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The picked picture makes the editor start ClipPictureActivity for a result.
        IntentForResult clip = shadowOf(edit).getNextStartedActivityForResult();
        ClipPictureActivity clipper = Robolectric.buildActivity(ClipPictureActivity.class, clip.intent).setup().get();
        // Completes the clip without moving the frame.
        clipper.findViewById(R.id.ib_clip_complete).performClick();
        shadowOf(edit).receiveResult(clip.intent, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());
        // Runs what handling the clip result queued, after which the sheet must be closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        edit.findViewById(R.id.ib_titlebar_right).performClick();
        // Lets the S3 uploads progress while waiting for the editor to finish saving.
        idleWithTransfers(edit::isFinishing);

        // the server's avatar and its original are the two files that were saved for the upload
        String icon;
        String original;
        synchronized (TestBackend.get()) {
            JsonObject me = video().getAsJsonArray("users").get(0).getAsJsonObject();
            icon = me.get("user_icon").getAsString();
            original = me.get("user_icon_origin").getAsString();
        }
        byte[] small = fetch(icon);
        byte[] big = fetch(original);
        // The small copy and the framed square must be different files.
        assertFalse(Arrays.equals(small, big));
        List<byte[]> saved = new ArrayList<>();
        // Every file left in the avatar folder is read, and each upload must match one of them
        // byte for byte.
        for (File file : new File(StoragePaths.avatarPath).listFiles()) {
            saved.add(Files.readAllBytes(file.toPath()));
        }
        assertTrue(saved.stream().anyMatch(bytes -> Arrays.equals(bytes, small)));
        assertTrue(saved.stream().anyMatch(bytes -> Arrays.equals(bytes, big)));
        BitmapFactory.Options square = new BitmapFactory.Options();
        // Only the picture's size is decoded, not its pixels.
        square.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(big, 0, big.length, square);
        // For example, a 300×300 frame cut from the 400×300 input passes both checks.
        assertTrue(square.outWidth > 100);
        assertEquals(square.outWidth, square.outHeight);

        // Hands the editor's result to the profile, which then loads the new avatar.
        shadowOf(profile).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idleUntil(() -> {
            Drawable shown = ((ImageView) profile.findViewById(R.id.civ_myhomeavatar)).getDrawable();
            // The check keeps waiting while the image view holds no bitmap yet.
            if (!(shown instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap picture = ((BitmapDrawable) shown).getBitmap();
            // The centre pixel is compared with the fill colour 0x33, 0x66, 0xcc. A summed channel
            // difference under 12 allows small shifts: for example, 0x35, 0x64, 0xcb differs by
            // 2+2+1=5 and passes.
            int colour = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
            return Math.abs(Color.red(colour) - 0x33) + Math.abs(Color.green(colour) - 0x66) + Math.abs(Color.blue(colour) - 0xcc) < 12;
        });
    }

    /**
     * Reads the whole body at the URL, which is how the test gets the uploaded files back for
     * comparison.
     */
    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
