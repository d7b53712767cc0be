package fm.pogo.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import fm.pogo.app.module.main.MainActivity;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The audio app's start (see README): launches its launcher against the backend stand-in, lets the
 * loopers run until the home tab has loaded, prints the texts the screen shows and writes
 * target/audio-start.png. Not part of the normal test run; run it with -Dtest=Start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AudioAppTest {
    @Test
    public void start() throws IOException {
        MainActivity main = launch();
        System.out.println("Screen texts: " + texts(main));

        View root = main.getWindow().getDecorView();
        // Drawing real pixels needs the NATIVE graphics mode set on this class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or this throws.
        try (FileOutputStream out = new FileOutputStream("target/audio-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/audio-start.png");
    }
}
