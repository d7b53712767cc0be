package device;

import android.opengl.GLES20;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the GPU behind GLES20, beside Robolectric's own (which counts the objects it
 * makes): it names the extension a camera preview needs, external textures; it draws nothing.
 */
@Implements(GLES20.class)
public class ShadowGpuGLES20 extends ShadowGLES20 {
    @Implementation
    protected static String glGetString(int name) {
        // Other names give an empty string here, not the driver's vendor, renderer or version
        // text.
        return name == GLES20.GL_EXTENSIONS ? "GL_OES_EGL_image_external" : "";
    }
}
