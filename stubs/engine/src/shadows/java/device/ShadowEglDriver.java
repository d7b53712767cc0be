package device;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU's EGL driver behind GLSurfaceView's GL thread (its EglHelper), a device
 * that Robolectric has none of: the context and the window surface are always there and draw
 * nothing, the renderer gets no GL object, and a swap waits for the display's next refresh
 * (60 Hz), so the GL thread draws at a phone's pace.
 */
@Implements(className = "android.opengl.GLSurfaceView$EglHelper")
public class ShadowEglDriver {
    /**
     * Integer division gives 16 ms, so swaps run near 62 a second, not 60.
     */
    private static final long REFRESH_MS = 1000 / 60;

    @Implementation
    protected void start() {
    }

    @Implementation
    protected boolean createSurface() {
        return true;
    }

    @Implementation
    protected GL createGL() {
        return null;
    }

    @Implementation
    protected int swap() {
        try {
            Thread.sleep(REFRESH_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return EGL10.EGL_SUCCESS;
    }

    @Implementation
    protected void destroySurface() {
    }

    @Implementation
    protected void finish() {
    }
}
