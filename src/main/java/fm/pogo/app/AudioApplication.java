package fm.pogo.app;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import fm.pogo.app.module.common.config.AppConfig;

/**
 * Sets up the app's settings and the image library before any screen starts.
 */
public class AudioApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Settings load first, because the presenters and PlayManager read the host and the
        // context from AppConfig.
        AppConfig.init(this);
        Fresco.initialize(this);
    }
}
