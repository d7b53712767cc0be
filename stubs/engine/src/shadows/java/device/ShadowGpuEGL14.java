package device;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for what the GPU does with EGL14 window surfaces, beside Robolectric's own EGL14: a
 * window surface on a Surface keeps it, and each swap of it puts the frame drawn into that Surface;
 * for an encoder's input surface (ShadowCodecInputSurface) that is one frame for the codec. What
 * is drawn is not computed: a frame is FRAME_SIZE blank bytes.
 */
@Implements(EGL14.class)
public class ShadowGpuEGL14 extends ShadowEGL14 {
    private static final int FRAME_SIZE = 256;
    private static final AtomicLong HANDLES = new AtomicLong(1000);
    private static final Map<Long, Surface> WINDOWS = new ConcurrentHashMap<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
        long handle = HANDLES.getAndIncrement();
        if (window instanceof Surface) {
            WINDOWS.put(handle, (Surface) window);
        }
        return ReflectionHelpers.callConstructor(EGLSurface.class, ReflectionHelpers.ClassParameter.from(long.class, handle));
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Surface window = WINDOWS.get(surface.getNativeHandle());
        // A handle never made here still swaps with true, unlike EGL, which fails with
        // EGL_BAD_SURFACE for an unknown surface.
        return window == null || ShadowCodecInputSurface.drawFrame(window, new byte[FRAME_SIZE], System.nanoTime() / 1000);
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        WINDOWS.remove(surface.getNativeHandle());
        return true;
    }
}
