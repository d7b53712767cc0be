package device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the phone's display, which Robolectric does not compose: a GLSurfaceView shown in a
 * window gets its surface, at its laid-out size, once it is attached (its holder's listeners hear
 * surfaceCreated and surfaceChanged on the main thread), and loses it when detached. Its GL thread
 * then draws as on a phone (see ShadowEglDriver).
 */
@Implements(GLSurfaceView.class)
public class ShadowDisplaySurface extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView mView;
    private boolean mHasSurface;
    /** Set while GLSurfaceView's own onAttachedToWindow runs: its call of SurfaceView's comes here too. */
    private boolean mAttaching;

    private List<SurfaceHolder.Callback> listeners() {
        return new ArrayList<>(getFakeSurfaceHolder().getCallbacks());
    }

    @Implementation
    protected void onAttachedToWindow() {
        if (mAttaching) {
            return;
        }
        mAttaching = true;
        try {
            reflector(GLSurfaceViewReflector.class, mView).onAttachedToWindow();
        } finally {
            mAttaching = false;
        }
        mView.post(() -> {
            if (mView.isAttachedToWindow() && !mHasSurface) {
                mHasSurface = true;
                listeners().forEach(listener -> listener.surfaceCreated(mView.getHolder()));
                // This stub always reports RGBA_8888, unlike SurfaceView, which passes the format
                // set on its holder.
                listeners().forEach(listener -> listener.surfaceChanged(mView.getHolder(), PixelFormat.RGBA_8888,
                        mView.getWidth(), mView.getHeight()));
            }
        });
    }

    @Implementation
    protected void onDetachedFromWindow() {
        reflector(GLSurfaceViewReflector.class, mView).onDetachedFromWindow();
        if (mHasSurface) {
            mHasSurface = false;
            listeners().forEach(listener -> listener.surfaceDestroyed(mView.getHolder()));
        }
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void onAttachedToWindow();

        @Direct
        void onDetachedFromWindow();
    }
}
