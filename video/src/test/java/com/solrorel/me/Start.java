package com.solrorel.me;

import com.solrorel.me.ui.activity.MainActivity;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The video app's start (see README): launches its launcher against the backend stand-in, lets the
 * loopers run until the home feed has loaded, prints the texts the screen shows and writes
 * target/video-start.png. Not part of the normal test run; run it with -Dtest=Start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends VideoAppTest {
    @Test
    public void start() throws IOException {
        // launch returns only after the home feed has loaded and its requests are settled, so the
        // texts and screenshot show the feed.
        MainActivity main = launch();
        System.out.println("Screen texts: " + texts(main));
        // The path is relative to the working directory. FileOutputStream throws if target/ does
        // not exist there.
        screenshot(main, "target/video-start.png");
        System.out.println("Screenshot: target/video-start.png");
    }
}
