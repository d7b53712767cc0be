package fm.pogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import backend.Backend;
import fm.pogo.app.module.main.MainActivity;
import fm.pogo.app.player.AudioPlayerService;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the audio app as Android would: the backend stand-in on a free port of this machine with the
 * app's API_HOST setting pointed at it, MediaPlayer (a device) playing the WAV files the stand-in
 * serves for as long as their headers say, and AudioPlayerService started and bound on request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AudioAppTest {
    protected static Backend backend;
    protected AudioPlayerService playerService;

    @BeforeClass
    public static void startBackend() throws IOException {
        // Port 0 lets the system pick a free port. API_HOST must be set before any test launches
        // the app, which reads its host from it.
        backend = new Backend().start(0);
        System.setProperty("API_HOST", backend.host());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void joinDevices() {
        // Robolectric's MediaPlayer needs each source's duration up front. It is read from the
        // served WAV header, with no preparation delay (0).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(wavMillis(url(source)), 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class);
        // The service is created and started before any activity, with flags 0 and start id 1.
        playerService = Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1).get();
        // Robolectric binds no real services. This maps the service intent to playerService's
        // binder, so the app's bindService reaches the instance the tests inspect.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), playerService.onBind(intent));
    }

    private static String url(DataSource source) {
        try {
            // DataSource keeps its URL in the private field "dataSource". If Robolectric renames
            // it, this throws IllegalStateException.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A WAV file's length from its header: data bytes over bytes a second. */
    private static int wavMillis(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // This assumes the plain 44-byte header: the byte rate at offset 28 and the data size
            // at offset 40, both little endian. Example: 2000000 data bytes at 16000 bytes a
            // second gives 125000 ms. The long multiply keeps size × 1000 from overflowing an int.
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
            return (int) (header.getInt(40) * 1000L / header.getInt(28));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's requests are answered. */
    protected static void idleUntil(BooleanSupplier condition) {
        // This is wall-clock time, because the backend answers on real threads the paused looper
        // does not run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything posted to the main thread, including responses handed over from
            // network threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test rather than hanging it when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives network threads time to answer before the looper is run again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A follow(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the activity and makes its window visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher as Android does and waits for the home tab's first row. */
    protected static MainActivity launch() {
        // The manifest's launcher entry decides which activity this starts.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("fm.pogo.app");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // "Hot" is the first row's title, so the home data has arrived.
        idleUntil(() -> texts(main).contains("Hot"));
        return main;
    }

    /** Taps the shown text, or the row or card holding it. */
    protected static void click(Activity activity, String text) {
        View view = find(activity, text);
        assertNotNull("no " + text + " in " + texts(activity), view);
        // A row's texts usually have no listener of their own; the row or card holding them does.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** A tap, and the frame after it: ButterKnife's click listeners take one tap a frame. */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "More" in the row titled so. */
    protected static void more(Activity activity, String title) {
        View view = find(activity, title);
        assertNotNull("no " + title + " in " + texts(activity), view);
        // The More button is looked up in the title's parent, so both must share a parent.
        tap(((View) view.getParent()).findViewById(R.id.title_more));
    }

    protected static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // The whole text must match. The first match in depth-first order wins.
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

    /** The texts the visible text views under a view show, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Skips the whole subtree for GONE and INVISIBLE alike, since hidden groups hide their
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out so the lists hold no blanks.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
