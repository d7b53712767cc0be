package fm.pogo.app.module.common.config;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

/**
 * The app's settings under their ConfigKeys: the application context, and what the asset
 * app.properties gives by key name (API_HOST, the server's address). A system property of the
 * same name overrides the file, so a start or a test can point the app at a server on this
 * machine.
 */
public final class AppConfig {
    /**
     * Filled by init. get returns null for a key never set, and its cast is unchecked.
     */
    private static final Map<ConfigKeys, Object> CONFIGS = new EnumMap<>(ConfigKeys.class);

    private AppConfig() {
    }

    public static void init(Application application) {
        CONFIGS.put(ConfigKeys.APPLICATION_CONTEXT, application);
        Properties properties = new Properties();
        try (InputStream in = application.getAssets().open("app.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A missing file stops start-up here, instead of failing later at the first request.
            throw new IllegalStateException("app.properties is missing", e);
        }
        for (String name : properties.stringPropertyNames()) {
            // Every key name must match a ConfigKeys constant exactly, or valueOf throws
            // IllegalArgumentException.
            CONFIGS.put(ConfigKeys.valueOf(name), System.getProperty(name, properties.getProperty(name)));
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(ConfigKeys key) {
        return (T) CONFIGS.get(key);
    }
}
