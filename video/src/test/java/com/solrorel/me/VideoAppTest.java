package com.solrorel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.network.NetworkManagerBase;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.GoogleSignInHelper;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.activity.WelcomeActivity;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs the video app as Android would, against the backend stand-in on a free port of this machine
 * (the app's host setting app.host points at it): screens are started with the intents their callers
 * send, and the main looper runs while the app's requests are answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class VideoAppTest {

    /**
     * Static so the static launch can record into it. leaveMain empties it after every test.
     */
    private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws IOException {
        TestBackend.get();
    }

    /**
     * The user leaves the main screens that the test launched: MainActivity's end clears the app's
     * event bus, whose listeners (the screens' fragments) would otherwise go on hearing later tests.
     * Its pause also pauses the app's image loader, which the next start of the app finds running.
     */
    @After
    public void leaveMain() {
        // Pause, stop, destroy: the lifecycle order a user leaving the app produces.
        mains.forEach(main -> main.pause().stop().destroy());
        mains.clear();
        // Undoes the pause of the image loader that MainActivity's pause causes, so the next
        // test's screens load images.
        ImageLoader.getInstance().resume();
    }

    /** Runs the main looper until the condition holds, while the app's requests are answered. */
    protected static void idleUntil(BooleanSupplier condition) {
        try {
            TestBackend.await(condition);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher as Android does, follows it to the main screen and waits for the home feed. */
    protected static MainActivity launch() {
        // The launcher intent the package manager gives, as a home screen would send it.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // WelcomeActivity must have started MainActivity by the end of its setup; otherwise
        // started fails its assertions.
        ActivityController<MainActivity> controller = started(welcome, MainActivity.class);
        mains.add(controller);
        MainActivity main = controller.get();
        // the feed's cards come after the home page has read its cache on a worker thread
        idleUntil(() -> texts(main).contains("Home") && ((ViewGroup) main.findViewById(R.id.rv_home)).getChildCount() > 0);
        // Lets requests sent while the feed was drawn finish before the screen is used.
        settle();
        return main;
    }

    /** Runs the main looper until the app's requests, and those their answers send, have been answered and handled. */
    protected static void settle() {
        // Answers handled in the second idle may send new requests, so the loop repeats until a
        // round ends with none running.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            idleUntil(() -> NetworkManagerBase.getOkHttpClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (NetworkManagerBase.getOkHttpClient().dispatcher().runningCallsCount() > 0);
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A follow(Activity from, Class<A> type) {
        return started(from, type).get();
    }

    private static <A extends Activity> ActivityController<A> started(Activity from, Class<A> type) {
        // getNextStartedActivity takes the intent off the queue, so each start can be followed
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        // Compares only the class name of the component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The app's own Google sign-in with the sign-in stand-in's test account; the backend sets VSUSS. */
    protected static void logIn() {
        List<String> heard = new ArrayList<>();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleSignInHelper helper = new GoogleSignInHelper(activity);
        helper.login(activity, new GoogleSignInHelper.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                heard.add("logged in");
            }

            @Override
            public void onLoginStart() {
            }

            @Override
            public void onLoginFailure(String reason) {
                heard.add(reason);
            }
        });
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity(); // the sign-in screen is done: it is no longer among the started ones
        helper.handleSignInResult(9001, Activity.RESULT_OK, signIn);
        // heard is filled by the callbacks. The first entry decides the result and any later ones
        // are ignored.
        idleUntil(() -> !heard.isEmpty());
        assertEquals("logged in", heard.get(0));
        // After a successful sign-in the backend's answer must have stored a value starting
        // "VSUSS=".
        assertTrue(AppSettings.getInstance().getVsuss().startsWith("VSUSS="));
    }

    /** The texts of the visible text views, in layout order. */
    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible text views under the view (none without a view), in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        // A view that is INVISIBLE or GONE hides its whole subtree. Only each view's own
        // visibility is checked, not whether it lies on screen.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The visible view showing the text. */
    protected static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Unlike texts, this does no null check on the view. Depth-first, so the first match in
        // layout order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only exact, whole-text matches count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text, or the nearest view holding it that listens for taps. */
    protected static void click(Activity activity, String text) {
        View view = find(activity, text);
        assertNotNull("no " + text + " in " + texts(activity), view);
        // Climbs to the nearest ancestor with a click listener. The text view itself is tapped
        // when it has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs what the click posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window to a PNG file. */
    protected static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out. Bitmap.createBitmap throws IllegalArgumentException
        // for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
