package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import backend.Backend;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.facebook.login.LoginManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrorel.me.TestBackend;
import com.solrorel.me.VideoAppTest;
import com.solrorel.me.tools.AppSettings;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests of the login, profile, find-friends and settings screens: each test starts
 * logged out, and the backend's video state it changed (follows, blocks, profile edits, new
 * accounts) is put back after it, so the tests do not depend on each other.
 */
public abstract class UserScreenTest extends VideoAppTest {
    /**
     * JSON text of the backend's video state at the start of the test.
     */
    private String saved;

    @Before
    public void startLoggedOut() throws IOException {
        synchronized (TestBackend.get()) {
            // Stored as text, so later changes to the live object cannot reach the snapshot.
            saved = video().toString();
        }
        // Clears the stored user, the vsuss value and the Facebook login, so every test starts
        // logged out.
        AppSettings.getInstance().clearUser();
        AppSettings.getInstance().setVsuss("");
        LoginManager.getInstance().logOut();
    }

    @After
    public void restoreBackend() throws IOException {
        synchronized (TestBackend.get()) {
            JsonObject video = video();
            // Keys are collected first, because removing while iterating the entry set would break
            // the iteration.
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : video.entrySet()) {
                keys.add(e.getKey());
            }
            // The same object is emptied and refilled rather than replaced, so whatever holds it
            // sees the restored state.
            keys.forEach(video::remove);
            new JsonParser().parse(saved).getAsJsonObject().entrySet().forEach(e -> video.add(e.getKey(), e.getValue()));
        }
    }

    /** The backend's video state (read and change it while holding the backend's lock). */
    protected static JsonObject video() throws IOException {
        return TestBackend.get().state().getAsJsonObject("video");
    }

    /** A list of the backend's state as JSON text, read under its lock. */
    protected static String stored(String name) {
        try {
            Backend backend = TestBackend.get();
            synchronized (backend) {
                // String.valueOf turns a missing name into "null" instead of throwing.
                return String.valueOf(video().get(name));
            }
        } catch (IOException e) {
            // Unchecked, so conditions passed to idleUntil can call this without handling
            // IOException.
            throw new IllegalStateException(e);
        }
    }

    /** Taps the text in the window of the given view: a list row through its list, else the nearest view that listens. */
    protected static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no " + text, view);
        // Climbs until the parent is a list or the view listens for clicks. If no ancestor
        // qualifies, the walk leaves the view tree and fails.
        while (!(view.getParent() instanceof AdapterView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // A list row goes through performItemClick so the list's item listener gets the row's
            // position.
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        // Runs work posted by the tap before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a gift in a gift popup. The gift picked pulses for as long as it stays picked, so from here on
     * the display's frames are held, and drawn only as time passes (idleUntil, waitFor); else each idle
     * of the looper would go on drawing them.
     */
    protected static void pickGift(View popup, String name) {
        // Paused before the tap, so the pulse starts with its frames already held.
        ShadowChoreographer.setPaused(true);
        tap(popup, name);
    }

    /** Taps the text in the dialog shown last. */
    protected static void tapInDialog(String text) {
        // Lets a dialog opened by posted work appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        // Matches the full text exactly. The search is depth-first, and the first match in child
        // order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the toast shown last (the app's own toasts carry their text view). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() instanceof TextView) {
            return ((TextView) toast.getView()).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs the main looper until the condition holds, while the AWS transfer service runs as Android
     * runs a started service: the app's S3 transfers go to the S3 stand-in (aws.host).
     */
    protected static void idleWithTransfers(BooleanSupplier condition) {
        List<ServiceController<TransferService>> service = new ArrayList<>();
        List<Intent> starts = new ArrayList<>();
        idleUntil(() -> {
            // Every pending started service is drained on each pass. Intents for other services
            // are consumed and dropped.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (TransferService.class.getName().equals(i.getComponent().getClassName())) {
                    if (service.isEmpty()) {
                        // One service instance is created on the first start and reused, as
                        // Android keeps one running instance.
                        service.add(Robolectric.buildService(TransferService.class, i).create());
                    }
                    starts.add(i);
                    // The start ids count up 1, 2, 3… with each start, as Android numbers them.
                    service.get(0).withIntent(i).startCommand(0, starts.size());
                }
            }
            return condition.getAsBoolean();
        });
        // Destroyed once the condition holds, so the service does not outlive the test.
        service.forEach(ServiceController::destroy);
    }

    /** Lets the main looper's clock run on, as when the user waits. */
    protected static void waitFor(Duration time) {
        // Moves the looper's clock on and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
