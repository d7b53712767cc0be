package device;

import android.media.AudioFormat;
import android.media.AudioTrack;
import java.util.concurrent.locks.LockSupport;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the phone's speaker behind android.media.AudioTrack, whose writes Robolectric takes
 * at once: a blocking write returns after the time its samples take to play at the track's sample
 * rate and channel count, as the speaker drains the track on a phone. No sound is made.
 */
@Implements(AudioTrack.class)
public class ShadowPhoneSpeaker extends ShadowAudioTrack {
    @RealObject
    private AudioTrack mTrack;

    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
        int written = super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking);
        if (isBlocking && written > 0) {
            int bytesPerSample = format == AudioFormat.ENCODING_PCM_8BIT ? 1 : format == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
            long bytesPerSecond = (long) mTrack.getSampleRate() * mTrack.getChannelCount() * bytesPerSample;
            LockSupport.parkNanos(written * 1_000_000_000L / bytesPerSecond);
        }
        return written;
    }
}
