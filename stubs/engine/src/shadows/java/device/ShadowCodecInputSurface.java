package device;

import android.media.MediaCodec;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Stand-in for a video encoder's input surface (MediaCodec.createInputSurface), which Robolectric's
 * codec lacks: a Surface that GL can draw into (ShadowGpuEGL14); each frame drawn into it reaches
 * the codec as one input buffer, which Robolectric's codec encodes as it does any other.
 */
@Implements(MediaCodec.class)
public class ShadowCodecInputSurface extends ShadowMediaCodec {
    private static final Map<Surface, MediaCodec> CODECS = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private MediaCodec mCodec;

    /**
     * Any codec state gets a surface here, unlike MediaCodec, which throws IllegalStateException
     * unless this is called between configure and start.
     */
    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface();
        CODECS.put(surface, mCodec);
        return surface;
    }

    /** Hands the codec of the input surface a frame of the given bytes; false when it takes none. */
    static boolean drawFrame(Surface surface, byte[] frame, long presentationTimeUs) {
        MediaCodec codec = CODECS.get(surface);
        if (codec == null) {
            return false;
        }
        try {
            int index = codec.dequeueInputBuffer(0);
            if (index < 0) {
                return false;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(frame);
            codec.queueInputBuffer(index, 0, frame.length, presentationTimeUs, 0);
            return true;
        } catch (IllegalStateException e) {
            // the codec was stopped or released: its surface is abandoned
            return false;
        }
    }
}
