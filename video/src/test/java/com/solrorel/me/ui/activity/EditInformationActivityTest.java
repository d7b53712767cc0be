package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.solrorel.me.R;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.S3Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** V11: editing the own profile from its page, and the avatar from the album through ClipPictureActivity. */
public class EditInformationActivityTest extends UserScreenTest {

    private static UserCenterActivity ownProfile() {
        logIn();
        UserCenterActivity profile = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)).setup().get();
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
        IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class, request.intent).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.et_username);
        assertEquals("Maya Sari", name.getText().toString());

        name.setText(" ");
        edit.findViewById(R.id.ib_titlebar_right).performClick();
        assertEquals("Name cannot be empty", toast());
        assertFalse(edit.isFinishing());

        name.setText("Maya S.");
        ((EditText) edit.findViewById(R.id.et_intro)).setText("Dance and code");
        edit.findViewById(R.id.rb_female).performClick();
        edit.findViewById(R.id.ib_titlebar_right).performClick();
        idleUntil(edit::isFinishing);
        assertTrue(stored("users"), stored("users").contains(
                "{\"user_id\":\"1\",\"user_name\":\"Maya S.\",\"user_gender\":1,\"user_intro\":\"Dance and code\""));

        shadowOf(profile).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idleUntil(() -> texts(profile).contains("Dance and code"));
        assertEquals("Maya S.", texts(profile).get(0));
    }

    /** An album picture is framed in ClipPictureActivity; saving hands the framed square and its small copy to S3Utils' upload. */
    @Test
    public void albumPictureIsClippedAndUploaded() throws IOException {
        logIn();
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        edit.findViewById(R.id.rl_head_portait).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.tv_album).performClick();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        File photo = new File(edit.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        IntentForResult clip = shadowOf(edit).getNextStartedActivityForResult();
        ClipPictureActivity clipper = Robolectric.buildActivity(ClipPictureActivity.class, clip.intent).setup().get();
        clipper.findViewById(R.id.ib_clip_complete).performClick();
        shadowOf(edit).receiveResult(clip.intent, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        edit.findViewById(R.id.ib_titlebar_right).performClick();

        List<File> uploads = new ArrayList<>();
        TransferUtility transfers = new TransferUtility(S3Utils.getS3Client(edit), edit);
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("add_transfer".equals(started.getAction())) {
                TransferObserver transfer = transfers.getTransferById(started.getIntExtra("id", 0));
                uploads.add(new File(transfer.getAbsoluteFilePath()));
                assertTrue(transfer.getKey(), transfer.getKey().startsWith("picture") && transfer.getKey().endsWith("1.jpg"));
            }
        }
        assertEquals(2, uploads.size());
        BitmapFactory.Options big = new BitmapFactory.Options();
        big.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uploads.get(0).getPath(), big);
        assertTrue(big.outWidth > 100);
        assertEquals(big.outWidth, big.outHeight);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_update_userinfo).getVisibility());
    }
}
