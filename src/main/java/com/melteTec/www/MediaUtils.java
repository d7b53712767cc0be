package com.melteTec.www;

/**
 * Helpers shared by the recorder and the audio track.
 */
class MediaUtils {
    /** The recording speeds MagicRecorder.setSpeed accepts, slowest first; 1.0 is normal speed. */
    static final float[] RECORD_SPEEDS = {1 / 3f, 0.5f, 1.0f, 2.0f, 3.0f};

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so a thread told to stop still sees it after the sleep
            // ends early.
            Thread.currentThread().interrupt();
        }
    }

    static void exitThread(Thread thread) {
        PublishUtils.stopThread(thread);
    }
}
