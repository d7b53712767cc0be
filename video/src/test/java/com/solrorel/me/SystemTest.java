package com.solrorel.me;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrorel.me.network.NetworkManagerBase;
import com.solrorel.me.tools.AppSettings;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests of the system jobs (push, broadcasts, account, crash screen). Each test has a new
 * application, as a new process would: AppSettings, which keeps the application it was made with,
 * is made again with this one, so that it and the services read the same preferences.
 */
public abstract class SystemTest extends VideoAppTest {

    @Before
    public void settingsOfThisApplication() {
        // Runs before each test. Without it, AppSettings would keep the previous test's
        // application and its preferences.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }

    /** How many entries of a list in the backend stand-in's "video" state match (read under its lock). */
    protected static long stored(String list, Predicate<JsonObject> match) {
        Backend backend;
        try {
            backend = TestBackend.get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The backend's state is guarded by the backend's own monitor, so reading it without the
        // lock may see a list part-way through a change.
        synchronized (backend) {
            JsonElement entries = backend.state().getAsJsonObject("video").get(list);
            // A list the state does not have counts as 0 matches.
            return entries == null ? 0 : StreamSupport.stream(entries.getAsJsonArray().spliterator(), false)
                    .map(JsonElement::getAsJsonObject).filter(match).count();
        }
    }

    /** The value of an entry's field as text. */
    protected static String field(JsonObject entry, String name) {
        // A JSON null becomes null. A field the entry lacks makes get return null, and this throws
        // NullPointerException.
        return entry.get(name).isJsonNull() ? null : entry.get(name).getAsString();
    }

    /** Runs the main looper until the app's requests have been answered and their answers handled. */
    protected static void settleRequests() {
        // The first idle sends requests that are queued on the main thread. The second handles the
        // answers posted back. Unlike settle, it makes only one round.
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> NetworkManagerBase.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
