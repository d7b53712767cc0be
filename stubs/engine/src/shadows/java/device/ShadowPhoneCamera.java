package device;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's cameras (android.hardware.Camera), a device that Robolectric gives no
 * frames: a back camera (id 0) and a front camera (id 1); while one previews into a SurfaceTexture,
 * it hands the texture a new frame 30 times a second, as the camera's driver does (the texture's
 * frame listener hears of it). No image is made.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    private static final int FRAMES_PER_SECOND = 30;
    private static final Set<Thread> PREVIEWS = Collections.synchronizedSet(new HashSet<>());

    private SurfaceTexture mTexture;
    private Thread mPreview;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        // Any id is taken here, so 2 or more becomes an unknown facing, unlike Camera, which
        // throws a RuntimeException for an id it lacks.
        info.facing = cameraId;
        info.orientation = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) {
        mTexture = texture;
    }

    @Implementation
    protected synchronized void startPreview() {
        super.startPreview();
        if (mPreview == null && mTexture != null) {
            WeakReference<SurfaceTexture> texture = new WeakReference<>(mTexture);
            mPreview = new Thread(() -> {
                try {
                    while (!Thread.interrupted()) {
                        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                                ReflectionHelpers.ClassParameter.from(WeakReference.class, texture));
                        Thread.sleep(1000 / FRAMES_PER_SECOND);
                    }
                } catch (InterruptedException | RuntimeException e) {
                    // the preview stopped, or the texture's looper is gone with its test
                } finally {
                    PREVIEWS.remove(Thread.currentThread());
                }
            }, "CameraPreview");
            mPreview.setDaemon(true);
            PREVIEWS.add(mPreview);
            mPreview.start();
        }
    }

    @Implementation
    protected synchronized void stopPreview() {
        super.stopPreview();
        if (mPreview != null) {
            mPreview.interrupt();
            mPreview = null;
        }
    }

    @Implementation
    protected void release() {
        stopPreview();
        super.release();
    }

    @Resetter
    public static void stopPreviews() {
        new ArrayList<>(PREVIEWS).forEach(Thread::interrupt);
    }
}
